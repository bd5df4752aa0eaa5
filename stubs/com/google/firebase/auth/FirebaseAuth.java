// Stand-in for Firebase Auth (not served here): a sign-in service with accounts in memory (email and
// password, anonymous, Facebook token). It never calls out; tasks complete and listeners run on the main thread.
package com.google.firebase.auth;

import com.google.firebase.MainThread;

import android.text.TextUtils;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the accounts and the signed-in user only in this process's memory, so all of them are lost
 * when the process ends, while real Firebase Auth stores accounts on its servers and keeps the
 * user signed in across app restarts. Each task runs its work on the main thread and fails with a
 * plain FirebaseException, where the real service uses subclasses such as
 * FirebaseAuthInvalidCredentialsException.
 */
public class FirebaseAuth {
    static final String PASSWORD_PROVIDER = "password";
    static final String FACEBOOK_PROVIDER = "facebook.com";
    private static final int MIN_PASSWORD_LENGTH = 6;
    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static FirebaseAuth instance;

    private final SecureRandom random = new SecureRandom();
    private final List<Account> accounts = new ArrayList<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private volatile FirebaseUser currentUser;

    /** Auth-state listener: called once when added, then on every sign-in and sign-out. */
    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    /** One account of the service. */
    static final class Account {
        final FirebaseAuth auth;
        final String uid;
        final boolean anonymous;
        final String provider;
        final String email;
        final String facebookToken;
        String password;
        String idToken;
        boolean deleted;

        Account(FirebaseAuth auth, String uid, boolean anonymous, String provider, String email,
                String password, String facebookToken) {
            this.auth = auth;
            this.uid = uid;
            this.anonymous = anonymous;
            this.provider = provider;
            this.email = email;
            this.password = password;
            this.facebookToken = facebookToken;
        }
    }

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** The current user's uid, or null when signed out. */
    public String getUid() {
        FirebaseUser user = currentUser;
        return user == null ? null : user.getUid();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        MainThread.post(() -> listener.onAuthStateChanged(this));
    }

    /** The sign-in methods of the account with this email (empty when there is none). */
    public Task<SignInMethodQueryResult> fetchSignInMethodsForEmail(String email) {
        return MainThread.run(() -> {
            checkEmail(email);
            List<String> methods = new ArrayList<>();
            synchronized (this) {
                Account account = findByEmail(email);
                if (account != null) {
                    methods.add(account.provider);
                }
            }
            return new SignInMethodQueryResult(methods);
        });
    }

    /** Creates an email-and-password account and signs it in. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        return MainThread.run(() -> {
            checkEmail(email);
            checkPassword(password);
            Account account;
            synchronized (this) {
                if (findByEmail(email) != null) {
                    throw new FirebaseException("The email address is already used by another account.");
                }
                account = newAccount(false, PASSWORD_PROVIDER, email.trim(), password, null);
            }
            return signIn(account);
        });
    }

    /** Signs in with email and password. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return MainThread.run(() -> signIn(checkPasswordAccount(email, password)));
    }

    /** Password reset mail: nothing is sent; fails for an unknown email. */
    public Task<Void> sendPasswordResetEmail(String email) {
        return MainThread.run(() -> {
            checkEmail(email);
            synchronized (this) {
                if (findByEmail(email) == null) {
                    throw new FirebaseException("There is no user record for this email.");
                }
            }
            return null;
        });
    }

    /** Anonymous sign-in; an anonymous user already signed in stays. */
    public Task<AuthResult> signInAnonymously() {
        return MainThread.run(() -> {
            FirebaseUser user = currentUser;
            if (user != null && user.isAnonymous()) {
                return new AuthResult(user);
            }
            Account account;
            synchronized (this) {
                account = newAccount(true, null, null, null, null);
            }
            return signIn(account);
        });
    }

    /** Signs out. */
    public void signOut() {
        setCurrentUser(null);
    }

    /** The current user's id token, renewed when forceRefresh is true. */
    public Task<GetTokenResult> getAccessToken(boolean forceRefresh) {
        return MainThread.run(() -> {
            FirebaseUser user = currentUser;
            if (user == null) {
                throw new FirebaseException("No user is signed in.");
            }
            synchronized (this) {
                if (forceRefresh || user.account.idToken == null) {
                    // Any random 40-character string serves as the token here, whereas the real
                    // service issues a signed JWT that a server can verify.
                    user.account.idToken = randomString(40);
                }
                return new GetTokenResult(user.account.idToken);
            }
        });
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return MainThread.run(() -> {
            if (PASSWORD_PROVIDER.equals(credential.provider)) {
                return signIn(checkPasswordAccount(credential.email, credential.password));
            }
            // Any non-empty token is accepted without asking Facebook, and an account is matched
            // by the exact token string rather than by the Facebook user it belongs to. The real
            // service verifies the token with Facebook and maps it to that Facebook user.
            if (TextUtils.isEmpty(credential.token)) {
                throw new FirebaseException("The Facebook access token is empty.");
            }
            Account account;
            synchronized (this) {
                account = findByFacebookToken(credential.token);
                if (account == null) {
                    account = newAccount(false, FACEBOOK_PROVIDER, null, null, credential.token);
                }
            }
            return signIn(account);
        });
    }

    Task<Void> delete(Account account) {
        return MainThread.run(() -> {
            synchronized (this) {
                // No recent sign-in is required here or in updatePassword. In the real service,
                // both calls can fail with FirebaseAuthRecentLoginRequiredException when the last
                // sign-in is too old.
                checkLive(account);
                account.deleted = true;
                accounts.remove(account);
            }
            FirebaseUser user = currentUser;
            if (user != null && user.account == account) {
                setCurrentUser(null);
            }
            return null;
        });
    }

    Task<Void> reauthenticate(Account account, AuthCredential credential) {
        return MainThread.run(() -> {
            synchronized (this) {
                checkLive(account);
                boolean matches;
                if (PASSWORD_PROVIDER.equals(credential.provider)) {
                    matches = PASSWORD_PROVIDER.equals(account.provider)
                            && account.email.equalsIgnoreCase(String.valueOf(credential.email).trim())
                            && account.password.equals(credential.password);
                } else {
                    matches = account.facebookToken != null && account.facebookToken.equals(credential.token);
                }
                if (!matches) {
                    throw new FirebaseException("The credential does not match the signed-in user.");
                }
            }
            return null;
        });
    }

    Task<Void> updatePassword(Account account, String password) {
        return MainThread.run(() -> {
            checkPassword(password);
            synchronized (this) {
                checkLive(account);
                if (!PASSWORD_PROVIDER.equals(account.provider)) {
                    throw new FirebaseException("This account has no password.");
                }
                account.password = password;
            }
            return null;
        });
    }

    private synchronized Account checkPasswordAccount(String email, String password) throws FirebaseException {
        checkEmail(email);
        Account account = findByEmail(email);
        if (account == null) {
            throw new FirebaseException("There is no user record for this email.");
        }
        if (password == null || !password.equals(account.password)) {
            throw new FirebaseException("The password is invalid.");
        }
        return account;
    }

    private AuthResult signIn(Account account) {
        FirebaseUser user = new FirebaseUser(account);
        setCurrentUser(user);
        return new AuthResult(user);
    }

    private void setCurrentUser(FirebaseUser user) {
        FirebaseUser previous = currentUser;
        currentUser = user;
        boolean changed = previous == null ? user != null : user == null || previous.account != user.account;
        if (changed) {
            for (AuthStateListener listener : listeners) {
                MainThread.post(() -> listener.onAuthStateChanged(this));
            }
        }
    }

    private Account newAccount(boolean anonymous, String provider, String email, String password, String token) {
        Account account = new Account(this, randomString(28), anonymous, provider, email, password, token);
        accounts.add(account);
        return account;
    }

    private Account findByEmail(String email) {
        String wanted = email.trim();
        for (Account account : accounts) {
            if (account.email != null && account.email.equalsIgnoreCase(wanted)) {
                return account;
            }
        }
        return null;
    }

    private Account findByFacebookToken(String token) {
        for (Account account : accounts) {
            if (token.equals(account.facebookToken)) {
                return account;
            }
        }
        return null;
    }

    private static void checkLive(Account account) throws FirebaseException {
        if (account.deleted) {
            throw new FirebaseException("The user account no longer exists.");
        }
    }

    private static void checkEmail(String email) throws FirebaseException {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            throw new FirebaseException("The email address is badly formatted.");
        }
    }

    private static void checkPassword(String password) throws FirebaseException {
        if (password == null || password.length() < MIN_PASSWORD_LENGTH) {
            throw new FirebaseException("The password must be at least " + MIN_PASSWORD_LENGTH + " characters long.");
        }
    }

    private String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            builder.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
        }
        return builder.toString();
    }
}
