/* Stand-in for the Cloud Firestore client (see FirebaseFirestore). */
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String id, Map<String, Object> stored) {
        super(id, stored);
    }
}
