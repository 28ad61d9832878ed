/*
 * Wraps a Category to produce display text; its one derived value joins the names of the
 * sub-categories.
 */
package com.zenlerex.presenters;

import android.text.TextUtils;

import com.zenlerex.model.firebase.Category;

import java.util.LinkedList;
import java.util.List;

public class CategoryPresenter {
    private final Category category;

    private CategoryPresenter(Category category) {
        this.category = category;
    }

    public static CategoryPresenter of(Category category) {
        return new CategoryPresenter(category);
    }

    /**
     * The sub-categories' names joined by commas; empty when there are none.
     */
    public String subCategoriesString() {
        // A null sub-category list leaves names empty, so TextUtils.join returns "". Children
        // named Fiqh and Tafsir give "Fiqh, Tafsir".
        List<String> names = new LinkedList<>();
        if (category.getSubCategories() != null) {
            for (Category subCategory : category.getSubCategories()) {
                names.add(subCategory.getName());
            }
        }
        return TextUtils.join(", ", names);
    }
}
