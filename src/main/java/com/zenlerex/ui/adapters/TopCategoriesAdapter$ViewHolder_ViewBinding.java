/*
 * Connects a TopCategoriesAdapter.ViewHolder to its layout: the constructor finds the name and
 * sub_title TextViews in the source view and stores them on the holder, and unbind clears those
 * two fields again.
 */
package com.zenlerex.ui.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlerex.R;

public class TopCategoriesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private TopCategoriesAdapter.ViewHolder target;

  public TopCategoriesAdapter$ViewHolder_ViewBinding(TopCategoriesAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.sub_title, "field 'subTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    TopCategoriesAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.subTitle = null;
  }
}
