// Stand-in for Firestore's QueryDocumentSnapshot: a document a query found, with its id.
package com.google.firebase.firestore;

import java.util.Map;

public class j extends c {
    j(String id, Map<String, Object> data) {
        super(id, data);
    }

    public String f() {
        return id;
    }
}
