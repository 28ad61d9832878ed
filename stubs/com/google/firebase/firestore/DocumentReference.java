/* Stand-in for the Cloud Firestore client (see FirebaseFirestore). */
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    /** The document's stored fields, with its subcollections under "__collections__"; null if absent. */
    final Map<String, Object> fields;

    DocumentReference(Map<String, Object> fields) {
        this.fields = fields;
    }

    @SuppressWarnings("unchecked")
    public CollectionReference collection(String collectionId) {
        Map<String, Object> collections = fields == null ? null : (Map<String, Object>) fields.get(FirebaseFirestore.COLLECTIONS);
        Object documents = collections == null ? null : collections.get(collectionId);
        return new CollectionReference(documents instanceof Map ? (Map<String, Object>) documents : new LinkedHashMap<String, Object>());
    }
}
