/*
 * Binds EntityPresenter entries to the horizontal post cards, reusing PostsHorizonalAdapter's view
 * holder and card layout. Title, subtitle and image come from the presenter, and the type icon
 * comes from the entry's post.
 */
package com.zenlerex.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenlerex.R;
import com.zenlerex.presenters.EntityPresenter;
import com.zenlerex.presenters.Helper;

import java.util.List;

/**
 * Horizontal cards of liked or history entries: the entry's title, its post's title for an item,
 * and the post type icon, on the same cards as PostsHorizonalAdapter.
 */
public class EntityHorizontalAdapter extends RecyclerView.Adapter<PostsHorizonalAdapter.ViewHolder> {
    /**
     * Held by reference, so binding and getItemCount read whatever the list holds at that moment.
     */
    private final List<EntityPresenter> entities;

    public EntityHorizontalAdapter(List<EntityPresenter> entities) {
        this.entities = entities;
    }

    @Override
    public PostsHorizonalAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_horizontal_card_layout, parent, false);
        return new PostsHorizonalAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PostsHorizonalAdapter.ViewHolder viewHolder, int position) {
        EntityPresenter entity = entities.get(position);
        viewHolder.title.setText(entity.title());
        // subTitle is null for whole-post entries, which leaves the text view empty on a recycled
        // card.
        viewHolder.text.setText(entity.subTitle());
        // Uses the post's type even for an item entry, so an item card shows its post's icon.
        viewHolder.postType.setImageResource(Helper.postTypeImage(entity.getPost()));
        // imageUrl falls back to the post cover. Glide loads it into the card with a center crop
        // and a cross-fade.
        Glide.with(viewHolder.image.getContext()).load(entity.imageUrl())
                .centerCrop()
                .crossFade()
                .into(viewHolder.image);
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }
}
