/* Stand-in for the Cloud Firestore client (see FirebaseFirestore). */
package com.google.firebase.firestore;

import java.util.Collections;
import java.util.Map;

public class CollectionReference extends Query {
    private final Map<String, Object> documents;

    CollectionReference(Map<String, Object> documents) {
        super(documents, Collections.<Query.Filter>emptyList(), Collections.<Query.Order>emptyList(), null, -1);
        this.documents = documents;
    }

    @SuppressWarnings("unchecked")
    public DocumentReference document(String id) {
        // Unlike Firestore, an absent document here can hold no subcollections.
        return new DocumentReference((Map<String, Object>) documents.get(id));
    }
}
