/*
 * Binds CategoryFragment's lists, containers and empty-state view from the layout, and wires the
 * more_posts view to call more(v). unbind() nulls those fields and removes the listener, and
 * throws if it has already run.
 */
package com.zenlerex;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.aotasoft.taggroup.TagGroup;

public class CategoryFragment_ViewBinding implements Unbinder {
    private CategoryFragment target;

    /**
     * view2131296416 keeps the more_posts view so its listener can be removed in unbind().
     */
    private View view2131296416;

    public CategoryFragment_ViewBinding(CategoryFragment target, View source) {
        this.target = target;

        View view;
        target.recentPostsList = Utils.findRequiredViewAsType(source, R.id.recent_posts_list, "field 'recentPostsList'", RecyclerView.class);
        target.subCategoriesView = Utils.findRequiredViewAsType(source, R.id.sub_topics, "field 'subCategoriesView'", TagGroup.class);
        target.subCategoriesContainer = Utils.findRequiredView(source, R.id.sub_categories_container, "field 'subCategoriesContainer'");
        target.recentPostsContainer = Utils.findRequiredView(source, R.id.recent_posts_container, "field 'recentPostsContainer'");
        target.lectureTypesList = Utils.findRequiredViewAsType(source, R.id.lecture_types_list, "field 'lectureTypesList'", RecyclerView.class);
        target.empty = Utils.findRequiredView(source, R.id.empty, "field 'empty'");
        view = Utils.findRequiredView(source, R.id.more_posts, "method 'more'");
        view2131296416 = view;
        // The debouncing listener drops repeat clicks in the same frame, so a double tap opens the
        // posts list once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.more(v);
            }
        });
    }

    @Override
    public void unbind() {
        CategoryFragment target = this.target;
        // Clearing target first makes any later call fail fast instead of touching stale views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recentPostsList = null;
        target.subCategoriesView = null;
        target.subCategoriesContainer = null;
        target.recentPostsContainer = null;
        target.lectureTypesList = null;
        target.empty = null;

        view2131296416.setOnClickListener(null);
        view2131296416 = null;
    }
}
