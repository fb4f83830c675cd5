// Stand-in for Google Sign-In's GoogleSignInAccount: the local player's account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    GoogleSignInAccount() {
    }

    public String getServerAuthCode() {
        return "local-auth-code";
    }
}
