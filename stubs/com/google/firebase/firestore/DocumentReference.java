// Stand-in for Firestore's DocumentReference: set, get and delete of one document.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore store;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore store, String collection, String id) {
        this.store = store;
        this.collection = collection;
        this.id = id;
    }

    /** Replaces the document with a map of fields. */
    public Task<Void> s(Object data) {
        // Only a Map is accepted here, while Firestore's set also takes a plain Java object and
        // stores its properties as fields.
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object>, but it was "
                    + (data == null ? "null" : data.getClass().getName()));
        }
        Object fields = FirebaseFirestore.plain(data);
        return Task.call(() -> {
            store.collection(collection).put(id, fields);
            return null;
        });
    }

    public Task<Void> k() {
        return Task.call(() -> {
            store.collection(collection).remove(id);
            return null;
        });
    }

    @SuppressWarnings("unchecked")
    public Task<c> m() {
        return Task.call(() -> {
            Object fields = store.collection(collection).get(id);
            return new c(id, fields == null ? null : new HashMap<>((Map<String, Object>) fields));
        });
    }
}
