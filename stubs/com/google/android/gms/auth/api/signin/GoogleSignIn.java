// Stand-in for Google Sign-In (sign-in service, not rebuilt): no one is signed in here.
package com.google.android.gms.auth.api.signin;

import android.content.Context;

public class GoogleSignIn {
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return null;
    }
}
