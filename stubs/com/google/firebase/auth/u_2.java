// Stand-in for Firebase Auth's PlayGamesAuthProvider.
package com.google.firebase.auth;

public final class u_2 {
    private u_2() {
    }

    public static AuthCredential a(String serverAuthCode) {
        return new AuthCredential() {
        };
    }
}
