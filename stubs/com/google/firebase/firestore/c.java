// Stand-in for Firestore's DocumentSnapshot: whether a document exists, and its fields.
package com.google.firebase.firestore;

import java.util.Map;

public class c {
    final String id;
    private final Map<String, Object> data;

    c(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public boolean a() {
        return data != null;
    }

    public Map<String, Object> d() {
        return data;
    }
}
