/*
 * Maps one realtime-database child snapshot to a Category. The node's key becomes the id, and
 * name, parent and order are read from its children. The sub-category list is not filled here;
 * callers attach it later through setSubCategories.
 */
package com.zenlerex.model.firebase;

import com.google.firebase.database.DataSnapshot;

import java.util.LinkedList;

/**
 * A category from tamil/content/categories/<id>. A sub-category names its parent's id.
 */
public class Category {
    private String categoryId;
    private String name;
    private String parent;
    private long order;
    /**
     * Stays null until setSubCategories is called, because from never sets it.
     */
    private LinkedList<Category> subCategories;

    public static Category from(DataSnapshot snapshot) {
        Category category = new Category();
        category.categoryId = snapshot.getKey();
        category.name = (String) snapshot.child("name").getValue();
        category.parent = (String) snapshot.child("parent").getValue();
        Number order = (Number) snapshot.child("order").getValue();
        // A missing order child reads as 0.
        category.order = order == null ? 0 : order.longValue();
        return category;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public String getParent() {
        return parent;
    }

    public LinkedList<Category> getSubCategories() {
        return subCategories;
    }

    public void setSubCategories(LinkedList<Category> subCategories) {
        this.subCategories = subCategories;
    }
}
