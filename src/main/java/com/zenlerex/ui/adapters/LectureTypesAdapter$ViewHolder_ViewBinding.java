/*
 * Binds the single button of a LectureTypesAdapter.ViewHolder from its row and nulls it on unbind;
 * the first unbind clears the target, so a second one throws.
 */
package com.zenlerex.ui.adapters;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlerex.R;

public class LectureTypesAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LectureTypesAdapter.ViewHolder target;

  public LectureTypesAdapter$ViewHolder_ViewBinding(LectureTypesAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", Button.class);
  }

  @Override
  public void unbind() {
    LectureTypesAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.button = null;
  }
}
