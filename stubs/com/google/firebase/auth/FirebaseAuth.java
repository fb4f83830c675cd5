// Stand-in for Firebase Auth: signing in with a credential succeeds and gives a local uid.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private String uid;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public String getUid() {
        return uid;
    }

    public Task<Object> signInWithCredential(AuthCredential credential) {
        uid = "local-uid";
        return Tasks.forResult(uid);
    }
}
