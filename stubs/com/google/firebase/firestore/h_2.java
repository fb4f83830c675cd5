// Stand-in for Cloud Firestore's DocumentSnapshot: a copy of a document's fields, or none.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class h_2 {
    private final Map<String, Object> data;

    h_2(Map<String, Object> data) {
        this.data = data == null ? null : new HashMap<>(data);
    }

    public boolean a() {
        return data != null;
    }

    public Map<String, Object> d() {
        return data;
    }
}
