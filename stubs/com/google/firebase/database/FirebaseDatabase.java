/*
 * Stand-in for com.google.firebase.database, which no registry here serves: one database held in
 * memory as a tree of ordered maps. Only the members the app calls, and getValue to read it back.
 */
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    final Map<String, Object> root = new LinkedHashMap<>();

    /**
     * Needs no initialized FirebaseApp here, unlike Firebase, which throws without one.
     */
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }
}
