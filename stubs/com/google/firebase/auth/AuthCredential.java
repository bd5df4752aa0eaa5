// Stand-in for Firebase Auth's AuthCredential (not served here): what a sign-in presents, either an
// email with its password or a Facebook access token.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String email;
    final String password;
    final String token;

    AuthCredential(String provider, String email, String password, String token) {
        this.provider = provider;
        this.email = email;
        this.password = password;
        this.token = token;
    }
}
