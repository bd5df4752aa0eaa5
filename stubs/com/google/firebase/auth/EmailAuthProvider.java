// Stand-in for Firebase Auth's EmailAuthProvider (not served here).
package com.google.firebase.auth;

public class EmailAuthProvider {
    private EmailAuthProvider() {
    }

    /** A credential for the email-and-password account. */
    public static AuthCredential getCredential(String email, String password) {
        return new AuthCredential(FirebaseAuth.PASSWORD_PROVIDER, email, password, null);
    }
}
