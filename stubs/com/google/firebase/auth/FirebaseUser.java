// Stand-in for Firebase Auth's FirebaseUser (not served here): one account of the
// in-memory sign-in service of FirebaseAuth.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;

public class FirebaseUser {
    final FirebaseAuth.Account account;

    FirebaseUser(FirebaseAuth.Account account) {
        this.account = account;
    }

    public String getUid() {
        return account.uid;
    }

    /** Whether this is an anonymous account. */
    public boolean isAnonymous() {
        return account.anonymous;
    }

    /** The account's email, or null (anonymous and Facebook accounts). */
    public String getEmail() {
        return account.email;
    }

    /** Deletes the account; the user is signed out if it is the current one. */
    public Task<Void> delete() {
        return account.auth.delete(account);
    }

    /** Reauthenticates: succeeds if the credential is this account's own. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        return account.auth.reauthenticate(account, credential);
    }

    /** Sets a new password (at least 6 characters). */
    public Task<Void> updatePassword(String password) {
        return account.auth.updatePassword(account, password);
    }
}
