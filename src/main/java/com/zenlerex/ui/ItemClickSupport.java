/*
 * Attaches to a RecyclerView once and stores itself under the item_click_support tag, so later
 * addTo calls return the same instance. As each row view is attached to the window it gets the
 * shared click listener. That listener looks up the row's view holder and reports its adapter
 * position to whichever listener is currently set.
 */
package com.zenlerex.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row taps of a RecyclerView, reported with the row's adapter position. One instance per
 * RecyclerView, kept in the view's tags.
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;

    /**
     * One listener object is shared by all rows. It reads onItemClickListener at click time, so a
     * replacement listener also applies to rows already on screen.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // With no listener set, taps on rows do nothing.
            if (onItemClickListener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
                onItemClickListener.onItemClicked(recyclerView, holder.getAdapterPosition(), v);
            }
        }
    };

    private final RecyclerView.OnChildAttachStateChangeListener attachListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    view.setOnClickListener(onClickListener);
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // Tagging the view lets addTo find this instance on every later call, so no second attach
        // listener is registered.
        recyclerView.setTag(com.zenlerex.R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(attachListener);
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(com.zenlerex.R.id.item_click_support);
        if (support == null) {
            support = new ItemClickSupport(view);
        }
        return support;
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        return this;
    }
}
