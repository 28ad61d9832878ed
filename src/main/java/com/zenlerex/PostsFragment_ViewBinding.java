/*
 * Assigns PostsFragment's list, progress indicator and loading text fields from an inflated
 * layout, failing on a missing or mistyped view. unbind clears those fields again.
 */
package com.zenlerex;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.wang.avi.AVLoadingIndicatorView;

public class PostsFragment_ViewBinding implements Unbinder {
  private PostsFragment target;

  @UiThread
  public PostsFragment_ViewBinding(PostsFragment target, View source) {
    this.target = target;

    target.postsView = Utils.findRequiredViewAsType(source, R.id.posts, "field 'postsView'", RecyclerView.class);
    target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading_message, "field 'loading'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PostsFragment target = this.target;
    // Calling unbind twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.postsView = null;
    target.avi = null;
    target.loading = null;
  }
}
