// Stand-in for Cloud Firestore: one in-memory store per process, documents by path.
package com.google.firebase.firestore;

import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    /**
     * Memory only and lost with the process, while real Firestore keeps documents on the server.
     */
    static final Map<String, Map<String, Object>> documents = new TreeMap<>();
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();

    private FirebaseFirestore() {
    }

    public static void m(boolean loggingEnabled) {
    }

    public static FirebaseFirestore g() {
        return INSTANCE;
    }

    public void l(m_2 settings) {
    }

    public l0_2 a() {
        return new l0_2();
    }

    public CollectionReference b(String collectionPath) {
        return new CollectionReference(collectionPath);
    }
}
