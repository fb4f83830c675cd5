// Stand-in for Cloud Firestore's CollectionReference: a collection path in the in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionReference {
    private final String path;

    CollectionReference(String path) {
        this.path = path;
    }

    public g_2 l(String documentPath) {
        return new g_2(path + "/" + documentPath);
    }

    /**
     * Lists direct children from memory and never fails, unlike the real query, which can fail.
     */
    public Task<d0_2> e() {
        String prefix = path + "/";
        List<c0_2> list = new ArrayList<>();
        for (Map.Entry<String, Map<String, Object>> entry : FirebaseFirestore.documents.entrySet()) {
            String rest = entry.getKey().substring(Math.min(prefix.length(), entry.getKey().length()));
            if (entry.getKey().startsWith(prefix) && !rest.contains("/"))
                list.add(new c0_2(rest, entry.getValue()));
        }
        return Tasks.forResult(new d0_2(list));
    }
}
