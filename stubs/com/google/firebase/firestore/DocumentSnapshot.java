/* Stand-in for the Cloud Firestore client (see FirebaseFirestore). */
package com.google.firebase.firestore;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> stored) {
        this.id = id;
        this.data = new LinkedHashMap<>(stored);
        this.data.remove(FirebaseFirestore.COLLECTIONS);
    }

    public String getId() {
        return id;
    }

    /** The document's fields, without its subcollections. */
    public Map<String, Object> getData() {
        return new LinkedHashMap<>(data);
    }

    public Object get(String field) {
        return data.get(field);
    }
}
