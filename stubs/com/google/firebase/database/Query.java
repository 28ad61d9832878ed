/* Stand-in for the Firebase Realtime Database client (see DataStore). */
package com.google.firebase.database;

public class Query {
    final String path;
    /** null: by key; "": by value; otherwise by that child. */
    final String orderBy;
    final int limitToLast;

    Query(String path, String orderBy, int limitToLast) {
        this.path = path;
        this.orderBy = orderBy;
        this.limitToLast = limitToLast;
    }

    public Query orderByValue() {
        return new Query(path, "", limitToLast);
    }

    public Query orderByChild(String child) {
        return new Query(path, child, limitToLast);
    }

    /**
     * A limit of zero or less means no limit here, while the real client rejects it.
     */
    public Query limitToLast(int limit) {
        return new Query(path, orderBy, limit);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        DataStore.get().addListener(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        DataStore.get().addListener(this, listener, true);
    }

    public void removeEventListener(ValueEventListener listener) {
        DataStore.get().removeListener(this, listener);
    }

    DataSnapshot snapshot() {
        return new DataSnapshot(new DatabaseReference(path), DataSnapshot.copy(DataStore.get().read(path)), orderBy, limitToLast);
    }
}
