// Stand-in for Firebase Auth's FacebookAuthProvider (not served here).
package com.google.firebase.auth;

public class FacebookAuthProvider {
    private FacebookAuthProvider() {
    }

    /** A credential for the account tied to this Facebook access token. */
    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential(FirebaseAuth.FACEBOOK_PROVIDER, null, null, accessToken);
    }
}
