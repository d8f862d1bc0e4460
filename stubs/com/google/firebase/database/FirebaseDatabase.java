/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database is not served here): a small
 * in-memory tree in this process. Objects are stored as their fields by name; child listeners get every
 * existing child, then later adds, changes and removals; callbacks come on the main thread, as Firebase's do.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;
    private final Map<String, Object> root = new LinkedHashMap<>();
    private final List<Object[]> childListeners = new ArrayList<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    /**
     * Does nothing here, unlike Firebase, where this turns on disk caching of data and pending
     * writes.
     */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, new ArrayList<>()).child(path);
    }

    void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Objects become maps of their fields by name; strings, numbers and booleans stay as they are. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> node = new LinkedHashMap<>();
        try {
            // Stores every non-static declared field, private ones too, and uses no getters;
            // Firebase maps public fields and public getters instead.
            for (Field field : value.getClass().getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                    field.setAccessible(true);
                    Object fieldValue = toTree(field.get(value));
                    if (fieldValue != null) {
                        node.put(field.getName(), fieldValue);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalArgumentException(e);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> node = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
            node.put(entry.getKey(), copy(entry.getValue()));
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<String, Object>) node).get(key);
        }
        return copy(node);
    }

    private Map<?, ?> children(List<String> path) {
        Object node = read(path);
        return node instanceof Map ? (Map<?, ?>) node : new LinkedHashMap<>();
    }

    synchronized DataSnapshot snapshot(List<String> path, String onlyKey) {
        Object value = read(path);
        if (onlyKey != null && value instanceof Map) {
            Map<String, Object> narrowed = new LinkedHashMap<>();
            Object child = ((Map<?, ?>) value).get(onlyKey);
            if (child != null) {
                narrowed.put(onlyKey, child);
            }
            value = narrowed;
        }
        return new DataSnapshot(new DatabaseReference(this, path), value);
    }

    synchronized void addChildListener(List<String> path, ChildEventListener listener) {
        childListeners.add(new Object[]{path, listener});
        DatabaseReference ref = new DatabaseReference(this, path);
        for (Map.Entry<?, ?> entry : children(path).entrySet()) {
            DataSnapshot child = new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue());
            // Always passes null as the previous child name, unlike Firebase, which gives the key
            // of the sibling before; onChildMoved is never called here.
            post(() -> listener.onChildAdded(child, null));
        }
    }

    synchronized void removeChildListener(ChildEventListener listener) {
        childListeners.removeIf(entry -> entry[1] == listener);
    }

    @SuppressWarnings("unchecked")
    synchronized void write(List<String> path, Object value) {
        List<Map<?, ?>> before = new ArrayList<>();
        for (Object[] entry : childListeners) {
            before.add(children((List<String>) entry[0]));
        }
        Map<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            Object next = node.get(path.get(i));
            if (!(next instanceof Map)) {
                if (value == null) {
                    return;
                }
                next = new LinkedHashMap<String, Object>();
                node.put(path.get(i), next);
            }
            node = (Map<String, Object>) next;
        }
        String key = path.get(path.size() - 1);
        if (value == null) {
            // Removing the last child leaves an empty map behind, while Firebase keeps no empty
            // nodes and drops the emptied parents.
            node.remove(key);
        } else {
            node.put(key, copy(value));
        }
        for (int i = 0; i < childListeners.size(); i++) {
            List<String> listenerPath = (List<String>) childListeners.get(i)[0];
            notifyChanges(listenerPath, (ChildEventListener) childListeners.get(i)[1], before.get(i),
                    children(listenerPath));
        }
    }

    private void notifyChanges(List<String> path, ChildEventListener listener, Map<?, ?> before, Map<?, ?> after) {
        DatabaseReference ref = new DatabaseReference(this, path);
        for (Map.Entry<?, ?> entry : before.entrySet()) {
            if (!after.containsKey(entry.getKey())) {
                DataSnapshot removed = new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue());
                post(() -> listener.onChildRemoved(removed));
            }
        }
        for (Map.Entry<?, ?> entry : after.entrySet()) {
            DataSnapshot child = new DataSnapshot(ref.child((String) entry.getKey()), entry.getValue());
            if (!before.containsKey(entry.getKey())) {
                post(() -> listener.onChildAdded(child, null));
            } else if (!before.get(entry.getKey()).equals(entry.getValue())) {
                post(() -> listener.onChildChanged(child, null));
            }
        }
    }
}
