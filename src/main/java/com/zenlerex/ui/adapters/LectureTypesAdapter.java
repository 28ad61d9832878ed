/*
 * Shows five lecture-type buttons, each labelled and given a top icon from parallel arrays by
 * position, with its width set from the screen width. A tap maps the button's position to a
 * lecture-type code, asks the hosting MainActivity to open a CategoryPostsFragment for the
 * category and that code, and logs a "lecture_type" analytics event. The category is copied into
 * each ViewHolder when it is created. With no category, the first button shows the feed instead.
 */
package com.zenlerex.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlerex.App;
import com.zenlerex.CategoryPostsFragment;
import com.zenlerex.MainActivity;
import com.zenlerex.R;
import com.zenlerex.model.firebase.Category;
import com.google.firebase.analytics.FirebaseAnalytics;

public class LectureTypesAdapter extends RecyclerView.Adapter<LectureTypesAdapter.ViewHolder> {
    private Context context;
    private Category category;

    /**
     * titles and images are indexed by adapter position, so both must have as many entries as
     * getItemCount returns (5), or onBindViewHolder reads out of bounds.
     */
    private static final int[] titles = {
            R.string.all,
            R.string.kitab_classes,
            R.string.articles,
            R.string.public_lectures,
            R.string.qa
    };
    private static final int[] images = {
            R.drawable.ic_all_inclusive_24dp,
            R.drawable.ic_book_24dp,
            R.drawable.ic_article_24dp,
            R.drawable.ic_mic_24dp,
            R.drawable.ic_question_answer_24dp
    };

    public LectureTypesAdapter(Context context) {
        this.context = context;
    }

    /**
     * With the one-argument constructor, category stays null, and then the first button calls
     * showFeed instead of opening a fragment.
     */
    public LectureTypesAdapter(Context context, Category category) {
        this(context);
        this.category = category;
    }

    static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.button)
        Button button;

        Context context;
        Category category;

        ViewHolder(View itemView, Category category) {
            super(itemView);
            context = itemView.getContext();
            this.category = category;
            ButterKnife.bind(this, itemView);

            button.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The row's context must be a MainActivity; any other context type makes this cast
            // throw ClassCastException.
            MainActivity activity = (MainActivity) context;
            String lectureType = null;
            // Positions map to codes as 1→"1", 2→"3", 3→"0", 4→"2". Position 0 with a category, or
            // NO_POSITION, leaves lectureType null, and that null is passed on and logged.
            switch (getAdapterPosition()) {
                case 0:
                    if (category == null) {
                        activity.showFeed();
                        return;
                    }
                    break;
                case 1:
                    lectureType = "1";
                    break;
                case 2:
                    lectureType = "3";
                    break;
                case 3:
                    lectureType = "0";
                    break;
                case 4:
                    lectureType = "2";
                    break;
            }
            if (activity != null) {
                activity.showSecondaryFragment(CategoryPostsFragment.get(category, lectureType));
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                Bundle eventValues = new Bundle();
                eventValues.putString("lecture_type", lectureType);
                mFirebaseAnalytics.logEvent("lecture_type", eventValues);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lecture_type_item_layout, parent, false);
        return new ViewHolder(view, category);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        viewHolder.button.setText(App.get().getResources().getString(titles[position]));
        viewHolder.button.setCompoundDrawablesWithIntrinsicBounds(0, images[position], 0, 0);

        int width;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // This uses the adapter's context field, not the holder's.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // The division runs first and truncates, so the result is a little over 25% of the width.
        // For 1080 px: 1080/100 = 10, 10*75 = 750, so width = 330. For 1440 px: 14*75 = 1050, so
        // width = 390.
        width = displayMetrics.widthPixels - (displayMetrics.widthPixels / 100) * 75;
        ViewGroup.LayoutParams params = viewHolder.button.getLayoutParams();
        params.width = width;
        viewHolder.button.setLayoutParams(params);
    }

    @Override
    public int getItemCount() {
        // Fixed to match the five entries in titles and images.
        return 5;
    }
}
