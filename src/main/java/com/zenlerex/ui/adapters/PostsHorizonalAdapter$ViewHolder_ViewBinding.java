/*
 * Binds the card, cover image, title, text and type icon of a PostsHorizonalAdapter.ViewHolder
 * from its inflated card layout, and clears them on unbind. Each required lookup fails at once if
 * an id is missing or has the wrong view type. The holder reference is cleared on the first
 * unbind, so calling unbind a second time throws IllegalStateException.
 */
package com.zenlerex.ui.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.zenlerex.R;

public class PostsHorizonalAdapter$ViewHolder_ViewBinding implements Unbinder {
  private PostsHorizonalAdapter.ViewHolder target;

  public PostsHorizonalAdapter$ViewHolder_ViewBinding(PostsHorizonalAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.card = Utils.findRequiredViewAsType(source, R.id.card, "field 'card'", CardView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.postType = Utils.findRequiredViewAsType(source, R.id.post_type, "field 'postType'", ImageView.class);
  }

  @Override
  public void unbind() {
    PostsHorizonalAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.card = null;
    target.image = null;
    target.title = null;
    target.text = null;
    target.postType = null;
  }
}
