/*
 * Shows posts as cards in a horizontal list, each with a title, a type icon, a page or part count
 * and a Glide-loaded image. Each card is widened to about 80% of the screen. onCreateViewHolder
 * stores the parent's context in a field that onBindViewHolder then uses to reach the
 * WindowManager. This works because RecyclerView always creates a holder before binding it. The
 * post list is held by reference and swapped without notifying.
 */
package com.zenlerex.ui.adapters;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zenlerex.App;
import com.zenlerex.R;
import com.zenlerex.model.firebase.Post;

import java.util.List;

public class PostsHorizonalAdapter extends RecyclerView.Adapter<PostsHorizonalAdapter.ViewHolder> {
    private List<Post> posts;

    /**
     * Null until the first onCreateViewHolder; a bind before that would throw on
     * context.getSystemService.
     */
    private Context context;

    public PostsHorizonalAdapter(List<Post> posts) {
        setPosts(posts);
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.card)
        CardView card;
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.text)
        TextView text;
        @BindView(R.id.post_type)
        ImageView postType;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_horizontal_card_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        Post post = posts.get(position);

        viewHolder.title.setText(post.getTitle());

        // The same type order as PostsAdapter: text and image use the pages plural, video and the
        // fallback use the parts plural.
        if (post.isText()) {
            viewHolder.postType.setImageResource(R.drawable.ic_page_12dp);
            viewHolder.text.setText(App.get().getResources().getQuantityString(R.plurals.pages, post.getCount(), post.getCount()));
        } else if (post.isImage()) {
            viewHolder.postType.setImageResource(R.drawable.ic_image_12dp);
            viewHolder.text.setText(App.get().getResources().getQuantityString(R.plurals.pages, post.getCount(), post.getCount()));
        } else if (post.isVideo()) {
            viewHolder.postType.setImageResource(R.drawable.ic_youtube);
            viewHolder.text.setText(App.get().getResources().getQuantityString(R.plurals.parts, post.getCount(), post.getCount()));
        } else {
            viewHolder.postType.setImageResource(R.drawable.ic_mic_12dp);
            viewHolder.text.setText(App.get().getResources().getQuantityString(R.plurals.parts, post.getCount(), post.getCount()));
        }


        int width;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displayMetrics);
        // The division truncates before the 20% is taken off. For 1080 px: 1080/100 = 10, 10*20 =
        // 200, so width = 880. For 720 px: 7*20 = 140, so width = 580, about 80.5%.
        width = displayMetrics.widthPixels - (displayMetrics.widthPixels / 100) * 20;
        // The params object from the inflated card is changed in place, then set again so the card
        // lays out with the new width.
        ViewGroup.LayoutParams params = viewHolder.card.getLayoutParams();
        params.width = width;
        viewHolder.card.setLayoutParams(params);

        // Loading into the same ImageView replaces the request that the recycled card had before.
        Glide.with(viewHolder.image.getContext()).load(post.coverImageUrl())
                .centerCrop()
                .crossFade()
                .into(viewHolder.image);
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }
}
