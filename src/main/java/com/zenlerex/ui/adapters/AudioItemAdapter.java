/*
 * Lists the audio items of one post, showing the post title and item title in each row, with a
 * pause icon on the row whose item id matches the current media id and a play icon on every other
 * row. A tap on a row's button goes to its ViewHolder, which passes the row's adapter position to
 * the ButtonListener given at construction. The item list and media id are held by reference and
 * swapped through setters. Neither setter calls a notify method, so rows redraw only when the
 * caller notifies the adapter.
 */
package com.zenlerex.ui.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenlerex.R;
import com.zenlerex.model.firebase.Item;
import com.zenlerex.model.firebase.Post;

import java.util.List;

public class AudioItemAdapter extends RecyclerView.Adapter<AudioItemAdapter.ViewHolder> {

    public interface ButtonListener {
        void onClick(int position);
    }

    private List<Item> items;
    private Post post;
    /**
     * Compared with Item.getItemid() in onBindViewHolder; null or empty means no row shows the
     * pause icon.
     */
    private String currentMediaId;
    private ButtonListener playPauseButtonListener;

    public AudioItemAdapter(Post post, List<Item> items, String currentMediaId, ButtonListener buttonListener) {
        this.post = post;
        this.currentMediaId = currentMediaId;
        this.playPauseButtonListener = buttonListener;

        setItems(items);
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public void setCurrentMediaId(String currentMediaId) {
        this.currentMediaId = currentMediaId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the row gets layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view, playPauseButtonListener);
        // The click listener is set once per holder, not on every bind; the holder reads its
        // position at click time, so recycled rows report the right index.
        viewHolder.playPauseButton.setOnClickListener(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final Item item = items.get(position);
        viewHolder.itemtitle.setText(item.getTitle());
        viewHolder.posttitle.setText(post.getTitle());
        // Only the last row hides its divider; with 3 items, position 2 gets GONE and positions 0
        // and 1 stay VISIBLE.
        viewHolder.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
        // The isEmpty check comes first so a null currentMediaId never reaches equals.
        if (!TextUtils.isEmpty(currentMediaId) && currentMediaId.equals(item.getItemid())) {
            viewHolder.playPauseButton.setImageResource(R.drawable.ic_pause_36dp);
        } else {
            viewHolder.playPauseButton.setImageResource(R.drawable.ic_play_arrow_36dp);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.post_title)
        TextView posttitle;
        @BindView(R.id.item_title)
        TextView itemtitle;
        @BindView(R.id.play_pause)
        AppCompatImageButton playPauseButton;
        @BindView(R.id.divider)
        View divider;

        private ButtonListener playPauseButtonListener;

        public ViewHolder(View itemView, ButtonListener buttonListener) {
            super(itemView);

            ButterKnife.bind(this, itemView);

            this.playPauseButtonListener = buttonListener;
        }

        @Override
        public void onClick(View v) {
            // This can be RecyclerView.NO_POSITION (-1) while the row is being removed, and it is
            // passed on unchanged.
            int position = getAdapterPosition();
            playPauseButtonListener.onClick(position);
        }
    }
}
