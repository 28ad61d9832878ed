/*
 * Stand-in for the Cloud Firestore client (not served by any registry here). Collections and
 * documents come from the "firestore" part of the stand-in data file (see StubData): a collection
 * is an object of documents by id, and a document's subcollections sit under its
 * "__collections__" key. Queries filter, order, page and limit as the service does, and their
 * tasks complete on the main thread.
 */
package com.google.firebase.firestore;

import com.google.firebase.stub.StubData;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {
    static final String COLLECTIONS = "__collections__";
    private static FirebaseFirestore instance;

    private final Map<String, Object> root = new LinkedHashMap<>();

    private FirebaseFirestore(Map<String, Object> collections) {
        root.put(COLLECTIONS, collections);
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore(StubData.section("firestore"));
        }
        return instance;
    }

    public CollectionReference collection(String id) {
        return new DocumentReference(root).collection(id);
    }
}
