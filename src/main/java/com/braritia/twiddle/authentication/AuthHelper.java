/*
 * Handles Firebase-backed sign-up, sign-out, and lookups in the userPublicInfo collection. signUp
 * creates the email/password account and writes a User document under the new uid in users. It
 * then uploads the optional profile photo through TwiddleUploader and rewrites the document with
 * the photo URL before reporting to the result callback. signOut asks for confirmation, then
 * removes the stored notification token, signs out of Firebase and the Facebook LoginManager, and
 * restarts at SplashScreen. The two check methods query userPublicInfo by a lowercased field and
 * report true through a DataCallback when a matching document exists.
 */
package com.braritia.twiddle.authentication;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.facebook.login.LoginManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.firestore.QuerySnapshot;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.activities.SplashScreen;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.backend.TwiddleUploader;
import com.braritia.twiddle.database.FirestoreSetup;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;

public class AuthHelper {

    public static boolean signUpInProgress = false;

    /**
     * Reads email, password, birthday, firstname, lastname, username, gender and profilepic from
     * extras. On failure, resultCallback gets onDataAvailable(false) and then onDataError with a
     * message. On success it gets only onDataAvailable(true). progressCallback may be null; it is
     * passed to the uploader and is sent 100 just before the final write.
     */
    public static void signUp(final Bundle extras,
                              final DataCallback<Integer> progressCallback,
                              final DataCallback<Boolean> resultCallback) {


        final String email = extras.getString("email");
        String password = extras.getString("password");

        // The success and failure listeners are exclusive, so an account-creation error only
        // reaches the failure listener further down.
        TwiddleApp.getAuth().createUserWithEmailAndPassword(email, password).addOnSuccessListener(new OnSuccessListener<AuthResult>() {
            @Override
            public void onSuccess(final AuthResult taskResult) {

                final User user = new User();

                user.birthday = extras.getString("birthday");
                user.firstname = extras.getString("firstname");
                user.lastname = extras.getString("lastname");
                user.username = extras.getString("username");
                user.gender = extras.getString("gender");
                // createdAt is the device clock in milliseconds since the epoch, not a server
                // timestamp.
                user.createdAt = System.currentTimeMillis();
                user.email = email;

                // This first write stores the profile without a photo URL as soon as the account
                // exists. Its result is not awaited before the upload starts.
                FirestoreSetup.getFirestore().collection("users").document(taskResult.getUser().getUid()).set(user);

                String profilePicUri = extras.getString("profilepic");

                Bitmap profileImage = null;

                // A null or empty path leaves profileImage null, and the uploader receives it as
                // null. The callback below treats a null Uri as the no-photo case.
                if (!TextUtils.isEmpty(profilePicUri)) {
                    profileImage = BitmapFactory.decodeFile(profilePicUri);
                }

                TwiddleUploader.uploadProfilePhoto(taskResult.getUser().getUid(),
                        profileImage,
                        progressCallback,
                        new DataCallback<Uri>() {
                    @Override
                    public void onDataAvailable(Uri uri) {

                        if (uri != null) {//if has profile pic
                            user.profilePhotoUrl = uri.toString();
                        }

                        if (progressCallback != null)
                            progressCallback.onDataAvailable(100);

                        // This second write replaces the whole document at the same uid, now
                        // including profilePhotoUrl when one was set. Only this write's outcome
                        // decides what resultCallback reports.
                        FirestoreSetup.getFirestore()
                                .collection("users")
                                .document(taskResult.getUser().getUid())
                                .set(user)
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(Task<Void> task) {
                                        // onDataAvailable is called first on both outcomes, so a
                                        // failure arrives as false followed by onDataError.
                                        resultCallback.onDataAvailable(task.isSuccessful());
                                        if (!task.isSuccessful()) {
                                            if (task.getException() != null) {
                                                resultCallback.onDataError(task.getException().toString());
                                                Crashlytics.logException(task.getException());
                                            } else {
                                                resultCallback.onDataError("Unknown error");
                                                Crashlytics.logException(new Exception("Unknown error during sign up"));
                                            }
                                        }
                                    }
                                });
                    }

                    @Override
                    public void onDataError(String errorMessage) {
                        // A failed upload undoes the account: the client is signed out and the new
                        // auth user is deleted. Completion of the delete is ignored.
                        resultCallback.onDataAvailable(false);
                        resultCallback.onDataError(errorMessage);
                        TwiddleApp.getAuth().signOut();
                        taskResult.getUser().delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {

                            }
                        });
                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                resultCallback.onDataAvailable(false);
                resultCallback.onDataError(e.getMessage());
            }
        });
    }

    /**
     * Nothing happens unless the warning dialog returns true; its error callback is ignored.
     */
    public static void signOut(final Activity activity) {

                UiUtils.showWarningDialog(activity,
                        activity.getString(R.string.sign_out_warning),
                        new DataCallback<Boolean>() {
                    @Override
                    public void onDataAvailable(Boolean result) {
                        if (!result) return;

                        // The token is removed only if one was stored in preferences. Removal uses
                        // the current uid, so it has to run before the Firebase sign-out below
                        // clears the current user.
                        String notificationToken = AppUtils.getPreferenceOrEmpty(activity, "notificationToken");

                        if (!TextUtils.isEmpty(notificationToken)) {
                            DatabaseUtilities.removeNotificationToken(TwiddleApp.getAuth().getCurrentUser().getUid(),
                                    notificationToken);
                        }


                        TwiddleApp.getAuth().signOut();

                        try {
                            // A Facebook logout failure is logged and swallowed, so it never
                            // blocks the restart below.
                            LoginManager.getInstance().logOut();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.log("Not important probably");
                            Crashlytics.logException(e);
                        }

                        // finishAffinity closes this activity and the ones below it in the same
                        // task. The splash screen is then started from the application context,
                        // which needs FLAG_ACTIVITY_NEW_TASK.
                        androidx.core.app.ActivityCompat.finishAffinity(activity);

                        Intent intent = new Intent(activity.getApplicationContext(), SplashScreen.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        activity.getApplication().startActivity(intent);
                    }

                    @Override
                    public void onDataError(String errorMessage) {

                    }
                });

    }

    /**
     * The email is lowercased before matching, so lookups only hit documents whose stored email is
     * lowercase. A successful query with a null result goes to the error branch.
     */
    public static void checkEmailExists(String email, final DataCallback<Boolean> callback) {
        FirestoreSetup.getFirestore()
                .collection("userPublicInfo")
                .whereEqualTo("email", email.toLowerCase())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful() && task.getResult() != null) {
                            callback.onDataAvailable(!task.getResult().isEmpty());
                        } else {
                            if (task.getException() != null) {
                                callback.onDataError(task.getException().toString());
                                Crashlytics.logException(task.getException());
                            } else {
                                callback.onDataError("Unknown error");
                                Crashlytics.logException(new Exception("Unknown error during sign up"));
                            }
                        }
                    }
                });
    }

    public static void checkUsernameAvailable(String username,
                                              String originalUsername,
                                              final DataCallback<Boolean> callback) {

        // Only one leading @ is removed, so "@@bob" keeps one.
        if (username.startsWith("@")) {
            username = username.substring(1);
        }

        // This comparison runs before lowercasing and is case-sensitive. A match returns false
        // without querying; a null originalUsername never matches.
        if (username.equals(originalUsername)) {
            callback.onDataAvailable(false); //your own username
            return;
        }

        FirestoreSetup.getFirestore()
                .collection("userPublicInfo")
                .whereEqualTo("username", username.toLowerCase())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            // A null result on success counts as no match and reports false,
                            // whereas checkEmailExists sends that case to onDataError.
                            callback.onDataAvailable(!(task.getResult() == null || task.getResult().isEmpty()));
                        } else {
                            if (task.getException() != null) {
                                callback.onDataError(task.getException().toString());
                                Crashlytics.logException(task.getException());
                            } else {
                                callback.onDataError("Unknown error");
                                Crashlytics.logException(new Exception("Unknown error during sign up"));
                            }
                        }
                    }
                });
    }
}
