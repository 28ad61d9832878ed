/*
 * Fills an AudioItemAdapter.ViewHolder's view fields from an inflated row, and clears them again
 * on unbind. The constructor looks up each view by id in the source view and writes it straight
 * into the holder. unbind nulls those same fields and drops the holder reference, so each binding
 * can be released only once.
 */
package com.zenlerex.ui.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlerex.R;

public class AudioItemAdapter$ViewHolder_ViewBinding implements Unbinder {
  private AudioItemAdapter.ViewHolder target;

  public AudioItemAdapter$ViewHolder_ViewBinding(AudioItemAdapter.ViewHolder target, View source) {
    this.target = target;

    // Each lookup is "required": if the id is absent from the row, or the view has another type,
    // it fails at once, and the quoted text names the field in the error.
    target.posttitle = Utils.findRequiredViewAsType(source, R.id.post_title, "field 'posttitle'", TextView.class);
    target.itemtitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemtitle'", TextView.class);
    target.playPauseButton = Utils.findRequiredViewAsType(source, R.id.play_pause, "field 'playPauseButton'", AppCompatImageButton.class);
    target.divider = Utils.findRequiredView(source, R.id.divider, "field 'divider'");
  }

  @Override
  public void unbind() {
    AudioItemAdapter.ViewHolder target = this.target;
    // The first call clears target, so a second unbind lands here and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.posttitle = null;
    target.itemtitle = null;
    target.playPauseButton = null;
    target.divider = null;
  }
}
