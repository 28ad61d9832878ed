/*
 * Reads the ids of a post's categories from the realtime database once and delivers them through a
 * jdeferred promise. The promise resolves with the list or rejects with the DatabaseError.
 */
package com.zenlerex.services.firebase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.zenlerex.config.FirebaseConfig;
import com.zenlerex.utils.FirebaseHelper;

import org.jdeferred.Promise;
import org.jdeferred.impl.DeferredObject;

import java.util.LinkedList;
import java.util.List;

public class PostService {
    private static final PostService INSTANCE = new PostService();

    public static PostService get() {
        return INSTANCE;
    }

    /**
     * The ids of the post's categories: the keys under posts_categories/<postId>.
     */
    public Promise<List<String>, DatabaseError, Integer> postCategories(String postId) {
        // Each call makes a fresh deferred, so lookups for different posts share no state.
        final DeferredObject<List<String>, DatabaseError, Integer> deferred = new DeferredObject<>();
        // Only the keys under the post's node are used; the values stored there are ignored.
        FirebaseHelper.db().getReference(FirebaseConfig.Posts.Categories.REF).child(postId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        List<String> categoryIds = new LinkedList<>();
                        // A post with no node, or with no children, resolves with an empty list
                        // rather than a rejection.
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            categoryIds.add(snapshot.getKey());
                        }
                        deferred.resolve(categoryIds);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        deferred.reject(databaseError);
                    }
                });
        return deferred.promise();
    }
}
