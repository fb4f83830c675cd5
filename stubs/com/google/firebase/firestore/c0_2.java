// Stand-in for Cloud Firestore's QueryDocumentSnapshot: a document of a collection, with its id.
package com.google.firebase.firestore;

import java.util.Map;

public class c0_2 extends h_2 {
    private final String id;

    c0_2(String id, Map<String, Object> data) {
        super(data);
        this.id = id;
    }

    public String f() {
        return id;
    }
}
