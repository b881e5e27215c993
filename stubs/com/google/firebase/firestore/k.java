// Stand-in for Firestore's QuerySnapshot: the documents a query found, in order.
package com.google.firebase.firestore;

import java.util.Iterator;
import java.util.List;

public class k implements Iterable<j> {
    private final List<j> documents;

    k(List<j> documents) {
        this.documents = documents;
    }

    @Override
    public Iterator<j> iterator() {
        return documents.iterator();
    }
}
