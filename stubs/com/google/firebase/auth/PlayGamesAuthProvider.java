// Stand-in for Firebase Auth's PlayGamesAuthProvider.
package com.google.firebase.auth;

public final class PlayGamesAuthProvider {
    private PlayGamesAuthProvider() {
    }

    /**
     * Ignores the auth code here; Firebase's credential carries it.
     */
    public static AuthCredential getCredential(String serverAuthCode) {
        return new AuthCredential() {
        };
    }
}
