/*
 * Looks up AudioPostFragment's views in the inflated layout, stores them on the fragment, and
 * attaches click handlers that call toggleLike() and share(). unbind() undoes all of this, and may
 * be called only once.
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
import com.wang.avi.AVLoadingIndicatorView;

public class AudioPostFragment_ViewBinding implements Unbinder {
    private AudioPostFragment target;

    /**
     * view2131296400 keeps the like button so unbind() can detach its click listener.
     */
    private View view2131296400;

    /**
     * view2131296535 keeps the share view for the same reason.
     */
    private View view2131296535;

    /**
     * Each required lookup fails with an exception naming the quoted field or method if the view
     * is missing or has the wrong type.
     */
    public AudioPostFragment_ViewBinding(AudioPostFragment target, View source) {
        this.target = target;

        View view;
        target.cover = Utils.findRequiredViewAsType(source, R.id.cover_image, "field 'cover'", SimpleDraweeView.class);
        target.tracks = Utils.findRequiredViewAsType(source, R.id.tracks, "field 'tracks'", TextView.class);
        target.author = Utils.findRequiredViewAsType(source, R.id.author, "field 'author'", TextView.class);
        target.postCategoriesView = Utils.findRequiredViewAsType(source, R.id.topics, "field 'postCategoriesView'", TagGroup.class);
        target.itemsView = Utils.findRequiredViewAsType(source, R.id.items, "field 'itemsView'", RecyclerView.class);
        target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
        // One view serves both as the likeButton field and as the toggleLike click target, so it
        // is found once and then cast.
        view = Utils.findRequiredView(source, R.id.like, "field 'likeButton' and method 'toggleLike'");
        target.likeButton = Utils.castView(view, R.id.like, "field 'likeButton'", AppCompatImageButton.class);
        view2131296400 = view;
        // DebouncingOnClickListener drops repeat clicks that arrive in the same frame, so one tap
        // toggles the like once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.toggleLike();
            }
        });
        view = Utils.findRequiredView(source, R.id.share, "method 'share'");
        view2131296535 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.share();
            }
        });
    }

    @Override
    public void unbind() {
        AudioPostFragment target = this.target;
        // A second unbind() throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.cover = null;
        target.tracks = null;
        target.author = null;
        target.postCategoriesView = null;
        target.itemsView = null;
        target.avi = null;
        target.likeButton = null;

        // Removing the listeners stops the views from holding the anonymous listeners, which
        // reference the fragment.
        view2131296400.setOnClickListener(null);
        view2131296400 = null;
        view2131296535.setOnClickListener(null);
        view2131296535 = null;
    }
}
