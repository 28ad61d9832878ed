/*
 * Binds a SearchResultsAdapter.ViewHolder to its row: the clickable main container, the title, the
 * type icon and the LinearLayout that holds sub-results. The lookups happen once per holder, and
 * each fails at once if its id is missing or mistyped. unbind nulls these fields and the target; a
 * second unbind finds the target null and throws.
 */
package com.zenlerex.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlerex.R;

public class SearchResultsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SearchResultsAdapter.ViewHolder target;

  public SearchResultsAdapter$ViewHolder_ViewBinding(SearchResultsAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Typed as a plain View because the holder only needs it for clicks.
    target.mainResultContainer = Utils.findRequiredView(source, R.id.main_result_container, "field 'mainResultContainer'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.type = Utils.findRequiredViewAsType(source, R.id.type, "field 'type'", ImageView.class);
    target.subResults = Utils.findRequiredViewAsType(source, R.id.sub_results, "field 'subResults'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    SearchResultsAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainResultContainer = null;
    target.title = null;
    target.type = null;
    target.subResults = null;
  }
}
