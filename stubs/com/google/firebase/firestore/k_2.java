// Stand-in for Cloud Firestore's FieldValue: the server-timestamp marker.
package com.google.firebase.firestore;

public class k_2 {
    private static final k_2 SERVER_TIMESTAMP = new k_2();

    private k_2() {
    }

    public static k_2 b() {
        return SERVER_TIMESTAMP;
    }
}
