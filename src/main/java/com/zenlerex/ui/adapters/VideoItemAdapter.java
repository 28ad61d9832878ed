/*
 * Lists the items of one post in a RecyclerView. Each row shows the item title, the owning post's
 * title and a thumbnail that Glide loads. The post is fixed at construction, while setItems can
 * replace the item list without notifying the adapter. A divider view separates the rows, and
 * binding hides it on the last row.
 */
package com.zenlerex.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.zenlerex.R;
import com.zenlerex.model.firebase.Item;
import com.zenlerex.model.firebase.Post;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class VideoItemAdapter extends RecyclerView.Adapter<VideoItemAdapter.ViewHolder> {

    private Post post;
    private List<Item> items;

    public VideoItemAdapter(Post post, List<Item> items) {
        this.post = post;
        setItems(items);
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.video_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Item item = items.get(position);
        holder.itemtitle.setText(item.getTitle());
        holder.posttitle.setText(post.getTitle());
        // Hides the divider only under the last row: with 3 items, position 2 gets GONE while
        // positions 0 and 1 get VISIBLE. A row bound as last keeps GONE until it is bound again,
        // so after items are appended the former last row needs rebinding.
        holder.divider.setVisibility((position == getItemCount() - 1) ? View.GONE : View.VISIBLE);

        // The request is tied to the thumbnail's context. Glide cross-fades the image in,
        // center-crops it, then rounds its corners with radius 10 and margin 0. Loading into the
        // same ImageView replaces any request still pending from a recycled row.
        Glide.with(holder.thumbnail.getContext())
                .load(item.getThumbnail())
                .crossFade()
                .bitmapTransform(new CenterCrop(holder.thumbnail.getContext()),
                        new RoundedCornersTransformation(holder.thumbnail.getContext(), 10, 0))
                .into(holder.thumbnail);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.post_title) TextView posttitle;
        @BindView(R.id.item_title) TextView itemtitle;
        @BindView(R.id.thumbnail) ImageView thumbnail;
        @BindView(R.id.divider) View divider;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
