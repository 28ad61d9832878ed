/*
 * Finds CategoryPostsFragment's post list, loading indicator and loading message, failing if any
 * is missing or of the wrong type. unbind() nulls them so the fragment holds no views after its
 * view is destroyed.
 */
package com.zenlerex;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wang.avi.AVLoadingIndicatorView;

public class CategoryPostsFragment_ViewBinding implements Unbinder {
    private CategoryPostsFragment target;

    public CategoryPostsFragment_ViewBinding(CategoryPostsFragment target, View source) {
        this.target = target;

        target.postsView = Utils.findRequiredViewAsType(source, R.id.posts, "field 'postsView'", RecyclerView.class);
        target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
        target.loading = Utils.findRequiredViewAsType(source, R.id.loading_message, "field 'loading'", AppCompatTextView.class);
    }

    @Override
    public void unbind() {
        CategoryPostsFragment target = this.target;
        // A second unbind() throws rather than nulling fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.postsView = null;
        target.avi = null;
        target.loading = null;
    }
}
