// Stand-in for Google Sign-In's GoogleSignIn: not signed in at start; a sign-in result with data signs in a local player,
// one without data (cancelled) fails with status 12501 and keeps no account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static GoogleSignInAccount lastAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null)
            return Tasks.forException(new ApiException(12501));
        lastAccount = new GoogleSignInAccount();
        return Tasks.forResult(lastAccount);
    }
}
