/*
 * Connects the five view fields of a PostsAdapter.ViewHolder to the views found by id in an
 * inflated post row, and nulls them on unbind. The lookups run when the holder is built, so a
 * missing or mistyped id fails on row creation rather than on bind. unbind may run once; the
 * target is cleared on the first call, so a second call throws.
 */
package com.zenlerex.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlerex.R;

public class PostsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PostsAdapter.ViewHolder target;

  public PostsAdapter$ViewHolder_ViewBinding(PostsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.parts = Utils.findRequiredViewAsType(source, R.id.parts, "field 'parts'", TextView.class);
    target.postType = Utils.findRequiredViewAsType(source, R.id.post_type, "field 'postType'", ImageView.class);
  }

  @Override
  public void unbind() {
    PostsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.title = null;
    target.time = null;
    target.parts = null;
    target.postType = null;
  }
}
