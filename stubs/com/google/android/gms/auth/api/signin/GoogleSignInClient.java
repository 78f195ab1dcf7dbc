// Stand-in for Google sign-in's client (a sign-in service, not rebuilt here). The account chooser
// is the host's part: it answers the sign-in intent with the chosen e-mail under
// GoogleSignIn.EXTRA_EMAIL.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }
}
