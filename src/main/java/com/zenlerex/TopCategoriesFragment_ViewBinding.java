/*
 * Looks up the three RecyclerViews and the featured container in an inflated view by id and stores
 * them in the matching fields of a TopCategoriesFragment. unbind clears those fields and can only
 * succeed once, because it nulls its own target first and a second call throws.
 */
package com.zenlerex;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class TopCategoriesFragment_ViewBinding implements Unbinder {

    private TopCategoriesFragment target;

    public TopCategoriesFragment_ViewBinding(TopCategoriesFragment target, View source) {
        this.target = target;

        target.categoriesList = Utils.findRequiredViewAsType(
                source, R.id.categories_list, "field 'categoriesList'",
                RecyclerView.class
        );
        target.lectureTypesList = Utils.findRequiredViewAsType(
                source, R.id.lecture_types_list, "field 'lectureTypesList'",
                RecyclerView.class
        );
        target.featuredList = Utils.findRequiredViewAsType(
                source, R.id.featured_list, "field 'featuredList'",
                RecyclerView.class
        );
        // The container is fetched as a plain View with no type check, while a missing id still
        // fails at construction with the quoted field name in the exception message.
        target.featuredContainer = Utils.findRequiredView(source, R.id.featured_container, "field 'featuredContainer'");
    }

    @Override
    public void unbind() {
        TopCategoriesFragment target = this.target;

        // A target of null means unbind already ran for this binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.categoriesList = null;
        target.lectureTypesList = null;
        target.featuredList = null;
        target.featuredContainer = null;
    }
}
