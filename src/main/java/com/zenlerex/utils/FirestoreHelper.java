/*
 * Gives one short way to reach the shared Firestore instance.
 */
package com.zenlerex.utils;

import com.google.firebase.firestore.FirebaseFirestore;

public class FirestoreHelper {

    public static FirebaseFirestore db() {
        return FirebaseFirestore.getInstance();
    }
}
