// Stand-in for Google Sign-In (sign-in service, not rebuilt): an account.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
