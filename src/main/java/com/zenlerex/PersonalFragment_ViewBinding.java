/*
 * Connects PersonalFragment's four view fields to views in an inflated layout, then clears them
 * again. The constructor looks up each id under the given root and fails if a required view is
 * absent or of the wrong type. unbind sets the fields back to null.
 */
package com.zenlerex;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PersonalFragment_ViewBinding implements Unbinder {
  private PersonalFragment target;

  @UiThread
  public PersonalFragment_ViewBinding(PersonalFragment target, View source) {
    this.target = target;

    target.likedList = Utils.findRequiredViewAsType(source, R.id.liked_list, "field 'likedList'", RecyclerView.class);
    target.emptyLikedList = Utils.findRequiredViewAsType(source, R.id.empty_liked_list, "field 'emptyLikedList'", TextView.class);
    target.historyList = Utils.findRequiredViewAsType(source, R.id.history_list, "field 'historyList'", RecyclerView.class);
    target.historyContainer = Utils.findRequiredView(source, R.id.history_container, "field 'historyContainer'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PersonalFragment target = this.target;
    // A second call throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.likedList = null;
    target.emptyLikedList = null;
    target.historyList = null;
    target.historyContainer = null;
  }
}
