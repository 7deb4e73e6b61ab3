/* Stand-in for com.google.firebase.database's reference to one path (see FirebaseDatabase). */
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference {
    private static long lastPushTime;

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path.isEmpty() ? name : path + "/" + name);
    }

    /** A child under a new key; keys sort in the order they were made, as the real push keys do. */
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            lastPushTime = Math.max(lastPushTime + 1, System.currentTimeMillis());
            return child(String.format("-%015d", lastPushTime));
        }
    }

    /**
     * Stores the object itself in memory at once and returns nothing, unlike Firebase, whose
     * setValue returns a Task and converts the object before writing.
     */
    public void setValue(Object value) {
        synchronized (database) {
            Map<String, Object> node = database.root;
            String[] names = path.split("/");
            for (int i = 0; i < names.length - 1; i++) node = childNode(node, names[i]);
            node.put(names[names.length - 1], value);
        }
    }

    /** What is stored at this path: the value set there, a map of its children, or null. */
    public Object getValue() {
        synchronized (database) {
            Object node = database.root;
            for (String name : path.split("/")) {
                if (name.isEmpty()) continue;
                if (!(node instanceof Map)) return null;
                node = ((Map<?, ?>) node).get(name);
            }
            return node;
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> childNode(Map<String, Object> node, String name) {
        Object child = node.get(name);
        if (!(child instanceof Map)) {
            child = new LinkedHashMap<String, Object>();
            node.put(name, child);
        }
        return (Map<String, Object>) child;
    }
}
