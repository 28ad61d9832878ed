/*
 * Connects ImagePostFragment to its inflated layout and later undoes that. The constructor looks
 * up each required view by id, casts it and assigns it to the fragment's field, then attaches
 * debounced click listeners that call toggleLike and share. The clicked views are kept so that
 * unbind can remove their listeners after it has nulled the fragment's fields.
 */
package com.zenlerex;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.AppCompatImageButton;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zenlerex.lib.ui.ExtendedViewPager;
import com.wang.avi.AVLoadingIndicatorView;

public class ImagePostFragment_ViewBinding implements Unbinder {
  private ImagePostFragment target;

  /**
   * Kept only so that unbind can detach the listener from this view.
   */
  private View likeView;

  private View shareView;

  public ImagePostFragment_ViewBinding(final ImagePostFragment target, View source) {
    this.target = target;

    target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'viewPager'", ExtendedViewPager.class);
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    View view;
    // A single lookup of the like view supplies both the likeButton field and the toggleLike click
    // target.
    view = Utils.findRequiredView(source, R.id.like, "field 'likeButton' and method 'toggleLike'");
    target.likeButton = Utils.castView(view, R.id.like, "field 'likeButton'", AppCompatImageButton.class);
    likeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleLike();
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "method 'share'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ImagePostFragment target = this.target;
    // A null target means unbind has already run, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avi = null;
    target.viewPager = null;
    target.itemTitle = null;
    target.likeButton = null;

    likeView.setOnClickListener(null);
    likeView = null;
    shareView.setOnClickListener(null);
    shareView = null;
  }
}
