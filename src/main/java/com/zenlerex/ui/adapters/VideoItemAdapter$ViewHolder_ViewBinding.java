/*
 * Connects a VideoItemAdapter.ViewHolder to the video_item layout. The constructor finds the post
 * title, item title, thumbnail and divider views in the source view and assigns them to the
 * holder, and unbind sets all four back to null.
 */
package com.zenlerex.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlerex.R;

public class VideoItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VideoItemAdapter.ViewHolder target;

  public VideoItemAdapter$ViewHolder_ViewBinding(VideoItemAdapter.ViewHolder target, View source) {
    this.target = target;

    target.posttitle = Utils.findRequiredViewAsType(source, R.id.post_title, "field 'posttitle'", TextView.class);
    target.itemtitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemtitle'", TextView.class);
    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    // The divider is kept as a plain View because the adapter only changes its visibility.
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  public void unbind() {
    VideoItemAdapter.ViewHolder target = this.target;
    // Calling unbind twice throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.posttitle = null;
    target.itemtitle = null;
    target.thumbnail = null;
    target.divider = null;
  }
}
