// Stand-in for Cloud Firestore's DocumentReference: a document path in the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.HashMap;
import java.util.Map;

public class g_2 {
    final String path;

    g_2(String path) {
        this.path = path;
    }

    public CollectionReference f(String collectionPath) {
        return new CollectionReference(path + "/" + collectionPath);
    }

    public Task<h_2> h() {
        return Tasks.forResult(new h_2(FirebaseFirestore.documents.get(path)));
    }

    // Merges the fields into the document (the only option is merge).
    @SuppressWarnings("unchecked")
    public Task<Void> q(Object data, f0_2 options) {
        Map<String, Object> document = FirebaseFirestore.documents.computeIfAbsent(path, key -> new HashMap<>());
        document.putAll((Map<String, Object>) stored(data));
        return Tasks.forResult(null);
    }

    // Values as the server keeps them: whole numbers as Long, the server timestamp as the current time.
    @SuppressWarnings("unchecked")
    private static Object stored(Object value) {
        if (value instanceof k_2)
            return Timestamp.h();
        if (value instanceof Integer || value instanceof Short || value instanceof Byte)
            return ((Number) value).longValue();
        if (value instanceof Float)
            return ((Float) value).doubleValue();
        if (value instanceof Map) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet())
                map.put(entry.getKey(), stored(entry.getValue()));
            return map;
        }
        return value;
    }
}
