/*
 * Builds Firestore references under one fixed app document in the apps collection, so posts live
 * at apps/APP/posts and their items at apps/APP/posts/postId/items.
 */
package com.zenlerex.config;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

public class FirestoreConfig {
  private static final String APP = "tamil";

  /**
   * This is the shared starting point that keeps both references under the same app document.
   */
  private static DocumentReference appReference(FirebaseFirestore db) {
    return db.collection("apps").document(APP);
  }

  public static CollectionReference postsRef(FirebaseFirestore db) {
    return appReference(db).collection("posts");
  }

  public static CollectionReference itemsRef(FirebaseFirestore db, String postId) {
    return appReference(db).collection("posts").document(postId).collection("items");
  }
}
