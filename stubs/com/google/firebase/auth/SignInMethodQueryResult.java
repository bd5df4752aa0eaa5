// Stand-in for Firebase Auth's sign-in-methods query result (not served here).
package com.google.firebase.auth;

import java.util.List;

public class SignInMethodQueryResult {
    private final List<String> methods;

    SignInMethodQueryResult(List<String> methods) {
        this.methods = methods;
    }

    /** The sign-in methods ("password", ...) of the email asked about. */
    public List<String> getSignInMethods() {
        return methods;
    }
}
