/*
 * Stand-in for Firebase Realtime Database's query (not served here): a path in the in-memory tree of
 * FirebaseDatabase, optionally narrowed to one key by orderByKey().equalTo(key).
 */
package com.google.firebase.database;

import java.util.List;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;
    final String equalToKey;

    Query(FirebaseDatabase database, List<String> path, String equalToKey) {
        this.database = database;
        this.path = path;
        this.equalToKey = equalToKey;
    }

    /**
     * Children stay in insertion order here; Firebase sorts them by key.
     */
    public Query orderByKey() {
        return this;
    }

    public Query equalTo(String key) {
        return new Query(database, path, key);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.post(() -> listener.onDataChange(database.snapshot(path, equalToKey)));
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(path, listener);
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.removeChildListener(listener);
    }

    public void keepSynced(boolean keepSynced) {
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }
}
