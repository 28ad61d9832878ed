/*
 * Loads every category once from the realtime database, ordered by the order child, and sorts them
 * into a CategoriesData that resolves the returned jdeferred promise. A read error rejects the
 * promise with the DatabaseError. The singleton holds no state, so each call issues a new
 * single-value read.
 */
package com.zenlerex.services.firebase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zenlerex.config.FirebaseConfig;
import com.zenlerex.model.firebase.Category;
import com.zenlerex.utils.FirebaseHelper;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CategoryService {

    /**
     * All categories, grouped: the top ones (no parent) in order, the children of each parent
     * keyed by the parent's id, and every category by its own id.
     */
    public static class CategoriesData {
        /**
         * Filled in snapshot order, so the top categories keep the query's ordering by the order
         * child.
         */
        public List<Category> topCategories = new LinkedList<>();
        /**
         * Each child list keeps the same ordering, because children are appended as the loop meets
         * them.
         */
        public HashMap<String, LinkedList<Category>> subCategoriesMap = new HashMap<>();
        public HashMap<String, Category> categoriesMap = new HashMap<>();
    }

    private static final CategoryService INSTANCE = new CategoryService();

    public static CategoryService get() {
        return INSTANCE;
    }

    public Promise<CategoriesData, DatabaseError, Integer> categories() {
        final DeferredObject<CategoriesData, DatabaseError, Integer> deferred = new DeferredObject<>();
        // A single-value listener fires once and is then removed, so later database changes do not
        // touch an already resolved promise.
        FirebaseHelper.db().getReference(FirebaseConfig.Categories.REF)
                .orderByChild(FirebaseConfig.Categories.ORDER)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        CategoriesData data = new CategoriesData();
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            Category category = Category.from(snapshot);
                            data.categoriesMap.put(category.getCategoryId(), category);
                            // A null parent marks a top category. Any non-null parent goes into
                            // the sub-category map, even one whose id is absent from
                            // categoriesMap.
                            if (category.getParent() == null) {
                                data.topCategories.add(category);
                            } else {
                                LinkedList<Category> children = data.subCategoriesMap.get(category.getParent());
                                // The list is created on the first child of each parent. Children
                                // a and b of parent p give subCategoriesMap p -> [a, b].
                                if (children == null) {
                                    children = new LinkedList<>();
                                    data.subCategoriesMap.put(category.getParent(), children);
                                }
                                children.add(category);
                            }
                        }
                        // Sub-category lists are not attached to their parent Category objects
                        // here; callers combine the maps themselves.
                        deferred.resolve(data);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        deferred.reject(databaseError);
                    }
                });
        return deferred.promise();
    }
}
