/*
 * Binds a VideoPostFragment's five display views and its like button by id, and connects debounced
 * click listeners on the like and share views to toggleLike and share. The clicked views are kept
 * in fields so unbind can detach their listeners after it clears every bound field. A second
 * unbind throws because the target is already null.
 */
package com.zenlerex;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aotasoft.taggroup.TagGroup;
import com.facebook.drawee.view.SimpleDraweeView;

public class VideoPostFragment_ViewBinding implements Unbinder {

    private VideoPostFragment target;

    private View likeView;
    private View shareView;

    public VideoPostFragment_ViewBinding(VideoPostFragment target, View source) {
        this.target = target;

        target.cover = Utils.findRequiredViewAsType(
                source, R.id.cover_image, "field 'cover'",
                SimpleDraweeView.class
        );
        target.tracks = Utils.findRequiredViewAsType(
                source, R.id.tracks, "field 'tracks'",
                TextView.class
        );
        target.author = Utils.findRequiredViewAsType(
                source, R.id.author, "field 'author'",
                TextView.class
        );
        target.itemsView = Utils.findRequiredViewAsType(
                source, R.id.items, "field 'itemsView'",
                RecyclerView.class
        );
        target.postCategoriesView = Utils.findRequiredViewAsType(
                source, R.id.topics, "field 'postCategoriesView'",
                TagGroup.class
        );
        View view;
        // The like view is both a field and a click target, so it is found once, then cast, and
        // the lookup message names both uses.
        view = Utils.findRequiredView(source, R.id.like, "field 'likeButton' and method 'toggleLike'");
        target.likeButton = Utils.castView(
                view, R.id.like, "field 'likeButton'",
                AppCompatImageButton.class
        );
        likeView = view;
        // The debouncing listener ignores repeat clicks that come in quick succession before
        // calling toggleLike.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.toggleLike();
            }
        });
        // Share has no field of its own; the view is kept only so unbind can detach its listener.
        view = Utils.findRequiredView(source, R.id.share, "method 'share'");
        shareView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View source) {
                target.share();
            }
        });
    }

    @Override
    public void unbind() {
        VideoPostFragment target = this.target;

        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.cover = null;
        target.tracks = null;
        target.author = null;
        target.itemsView = null;
        target.postCategoriesView = null;
        target.likeButton = null;

        // Clearing the listeners drops the references to the fragment that the views held through
        // them.
        likeView.setOnClickListener(null);
        likeView = null;

        shareView.setOnClickListener(null);
        shareView = null;
    }
}
