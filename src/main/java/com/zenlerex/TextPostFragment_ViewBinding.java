/*
 * Assigns TextPostFragment's annotated fields from views looked up by id in the given root, and
 * routes clicks on the share button to share(). unbind undoes each of these steps. A required
 * lookup fails when the id is absent or the view has another type. The DebouncingOnClickListener
 * ignores clicks that follow too soon after a previous one.
 */
package com.zenlerex;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.rd.PageIndicatorView;
import com.wang.avi.AVLoadingIndicatorView;

public class TextPostFragment_ViewBinding implements Unbinder {
  private TextPostFragment target;

  private View shareFabView;

  public TextPostFragment_ViewBinding(final TextPostFragment target, View source) {
    this.target = target;

    View view;
    target.content = Utils.findRequiredView(source, R.id.content, "field 'content'");
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.avi = Utils.findRequiredViewAsType(source, R.id.avi, "field 'avi'", AVLoadingIndicatorView.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.pager_indicator, "field 'indicator'", PageIndicatorView.class);
    view = Utils.findRequiredView(source, R.id.share_fab, "field 'shareFab' and method 'share'");
    target.shareFab = Utils.castView(view, R.id.share_fab, "field 'shareFab'", FloatingActionButton.class);
    shareFabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.share();
      }
    });
  }

  @Override
  public void unbind() {
    TextPostFragment target = this.target;
    // target is cleared on the first call, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.content = null;
    target.pager = null;
    target.avi = null;
    target.indicator = null;
    target.shareFab = null;

    // Removing the listener also drops its reference to the fragment.
    shareFabView.setOnClickListener(null);
    shareFabView = null;
  }
}
