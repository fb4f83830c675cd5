// Stand-in for Cloud Firestore's QuerySnapshot: the documents of a collection.
package com.google.firebase.firestore;

import java.util.Iterator;
import java.util.List;

public class d0_2 implements Iterable<c0_2> {
    private final List<c0_2> documents;

    d0_2(List<c0_2> documents) {
        this.documents = documents;
    }

    @Override
    public Iterator<c0_2> iterator() {
        return documents.iterator();
    }
}
