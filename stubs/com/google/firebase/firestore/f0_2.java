// Stand-in for Cloud Firestore's SetOptions; merge is the only option.
package com.google.firebase.firestore;

public class f0_2 {
    private static final f0_2 MERGE = new f0_2();

    private f0_2() {
    }

    public static f0_2 c() {
        return MERGE;
    }
}
