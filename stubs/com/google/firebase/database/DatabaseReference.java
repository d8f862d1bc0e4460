/*
 * Stand-in for Firebase Realtime Database's reference (not served here): a path in the in-memory tree of
 * FirebaseDatabase that can be written and removed.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path, null);
    }

    public DatabaseReference child(String key) {
        List<String> childPath = new ArrayList<>(path);
        for (String part : key.split("/")) {
            childPath.add(part);
        }
        return new DatabaseReference(database, childPath);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    public void setValue(Object value) {
        database.write(path, FirebaseDatabase.toTree(value));
    }

    public void removeValue() {
        database.write(path, null);
    }
}
