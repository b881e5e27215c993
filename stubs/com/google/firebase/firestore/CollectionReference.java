// Stand-in for Firestore's CollectionReference: a query over all of a collection's documents.
package com.google.firebase.firestore;

public class CollectionReference extends i {
    CollectionReference(FirebaseFirestore store, String path) {
        super(store, path, null, a.ASCENDING, Long.MAX_VALUE);
    }

    public DocumentReference p(String id) {
        return new DocumentReference(store, path, id);
    }
}
