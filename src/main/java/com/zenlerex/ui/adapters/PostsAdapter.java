/*
 * Renders posts as list rows: a title with a background colour span, a relative publish time, a
 * type icon, a page or part count and a cover image loaded by Glide. onBindViewHolder picks the
 * icon and the plural resource from the post's type checks. The list is held by reference, and
 * setPosts does not notify the RecyclerView.
 */
package com.zenlerex.ui.adapters;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.zenlerex.App;
import com.zenlerex.R;
import com.zenlerex.model.firebase.Post;
import com.zenlerex.utils.UIHelper;

import java.util.List;

public class PostsAdapter extends RecyclerView.Adapter<PostsAdapter.ViewHolder> {
    private List<Post> posts;

    public PostsAdapter(List<Post> posts) {
        setPosts(posts);
    }

    public void setPosts(List<Post> posts) {
        this.posts = posts;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.cover)
        ImageView cover;
        @BindView(R.id.title)
        TextView title;
        @BindView(R.id.time)
        TextView time;
        @BindView(R.id.parts)
        TextView parts;
        @BindView(R.id.post_type)
        ImageView postType;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.post_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {
        final Post post = posts.get(position);

        // The colour resource is read and the span is rebuilt on every bind.
        viewHolder.title.setText(UIHelper.backgroundColorSpannable(post.getTitle(), App.get().getResources().getColor(R.color.primary_dark_transparent_80)));
        // getPublished is treated as epoch milliseconds. false leaves out a preposition, so an
        // older date shows as the plain date rather than "on" plus the date.
        viewHolder.time.setText(DateUtils.getRelativeTimeSpanString(App.get(), post.getPublished(), false));

        // Checks run in the order text, image, video, and the first match wins. Text and image
        // posts count "pages"; video posts and every other post count "parts", and those other
        // posts get the mic icon.
        if (post.isText()) {
            viewHolder.postType.setImageResource(R.drawable.ic_page_12dp);
            // The count goes in twice: the first picks the plural form, the second fills the
            // format argument. For example, 1 picks the singular form and 3 the plural one.
            viewHolder.parts.setText(App.get().getResources().getQuantityString(R.plurals.pages, post.getCount(), post.getCount()));
        } else if (post.isImage()) {
            viewHolder.postType.setImageResource(R.drawable.ic_image_12dp);
            viewHolder.parts.setText(App.get().getResources().getQuantityString(R.plurals.pages, post.getCount(), post.getCount()));
        } else if (post.isVideo()) {
            viewHolder.postType.setImageResource(R.drawable.ic_youtube);
            viewHolder.parts.setText(App.get().getResources().getQuantityString(R.plurals.parts, post.getCount(), post.getCount()));
        } else {
            viewHolder.postType.setImageResource(R.drawable.ic_mic_12dp);
            viewHolder.parts.setText(App.get().getResources().getQuantityString(R.plurals.parts, post.getCount(), post.getCount()));
        }


        // A recycled row starts a new request into the same ImageView, and Glide replaces that
        // view's earlier request, so an old cover does not overwrite the new one.
        Glide.with(viewHolder.cover.getContext()).load(post.coverImageUrl())
                .centerCrop()
                .crossFade()
                .into(viewHolder.cover);
    }

    @Override
    public int getItemCount() {
        // posts must not be null; a null list throws here.
        return posts.size();
    }
}
