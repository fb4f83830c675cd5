// Stand-in for Cloud Firestore's WriteBatch: deletes applied together on commit.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class l0_2 {
    private final List<String> deletes = new ArrayList<>();

    l0_2() {
    }

    public l0_2 b(g_2 document) {
        deletes.add(document.path);
        return this;
    }

    /**
     * Can run again, while a real batch throws if it is committed twice.
     */
    public Task<Void> a() {
        for (String path : deletes)
            FirebaseFirestore.documents.remove(path);
        return Tasks.forResult(null);
    }
}
