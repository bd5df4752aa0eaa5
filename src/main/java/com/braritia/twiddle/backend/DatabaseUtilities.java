/*
 * Wraps the app's reads and writes to Cloud Firestore, the Firebase Realtime Database, the chat
 * push service and local preferences in static methods that answer through DataCallback.
 * Collection references are made lazily and kept in static fields that all methods share. Many
 * loads are one-shot queries: the completion listener maps snapshots to model objects, skips
 * documents that fail to map or are rejected as invalid, and logs failures to Crashlytics. Paging
 * often works by raising the query limit to (page + 1) * pageSize, so each call returns every item
 * up to that page. Follow, like and view user lists all go through loadUsersByIds, whose "new"
 * error makes the caller reload one page further.
 */
package com.braritia.twiddle.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import com.sendbird.android.SendBird;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.SignInMethodQueryResult;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.authentication.AuthHelper;
import com.braritia.twiddle.database.FirestoreSetup;
import com.braritia.twiddle.messaging.TokenRefresh;
import com.braritia.twiddle.model.AnonymousShareRecord;
import com.braritia.twiddle.model.HashtagInfo;
import com.braritia.twiddle.model.ModelConfig;
import com.braritia.twiddle.model.Notification2;
import com.braritia.twiddle.model.PostDraft;
import com.braritia.twiddle.model.Sound;
import com.braritia.twiddle.model.SoundCategory;
import com.braritia.twiddle.model.TimeSharedRecord;
import com.braritia.twiddle.model.Twiddle;
import com.braritia.twiddle.model.Twiddle2;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.PendingList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Does database operations, conversions and loads
 */
@SuppressWarnings("ALL")
public class DatabaseUtilities {

    /**
     * Lazily created Firestore collection references. Each stays null until its accessor below
     * first runs, and from then on that accessor returns the same stored reference.
     */
    private static CollectionReference twiddlesRef = null, usersRef = null, hashtagsRef = null,
            commentsRef = null, notificationsRef = null, privateFeedRef = null, soundMasksRef = null,
            viewsRef = null, likesRef = null, soundCategoriesRef = null, soundsRef = null,
            videoTagsRef = null, userPublicInfoRef = null;

    /**
     * Shared cache of favourite sound ids. It stays null until loadFavouriteSoundFlag first runs,
     * and is null again after a failed load.
     * After that, addFavouriteSound and removeFavouriteSound edit its items directly, so lookups
     * see a change before the server confirms it.
     */
    static PendingList<String> favouriteSoundIds = null;


    /**
     * Returns the cached "comments" collection and creates it on first use. Each accessor below
     * uses the same check-then-assign pattern for its own collection name.
     */
    private static CollectionReference commentsCollection() {
        if (commentsRef != null) {
            return commentsRef;
        }
        commentsRef = FirestoreSetup.getFirestore().collection("comments");
        return commentsRef;
    }

    /**
     * Asks Firebase Auth for the sign-in methods of listId, passed as an email address, and
     * answers true only when the returned list contains userId and does not contain omitUserId.
     */
    public static void isUserInList(final String listId, final String userId,
                                    final String omitUserId, final DataCallback<Boolean> callback) {
        TwiddleApp.getAuth().fetchSignInMethodsForEmail(listId).addOnCompleteListener(new OnCompleteListener<SignInMethodQueryResult>() {

            @Override
            public void onComplete(@NonNull Task<SignInMethodQueryResult> task) {

                // A successful task whose method list is null answers false rather than reporting
                // an error.
                if (task.getException() == null && task.getResult() != null) {
                    List<String> memberList = task.getResult().getSignInMethods();
                    boolean inList = false;
                    if (memberList != null) {
                        // Both conditions must hold. For a list [a, b] with userId a, omitUserId c
                        // gives true, but omitUserId b gives false.
                        inList = memberList.contains(userId) && !memberList.contains(omitUserId);
                    }
                    callback.onDataAvailable(inList);
                } else if (task.getException() != null) {
                    // A failed task with an exception is logged and its message passed on. A task
                    // with neither a result nor an exception falls through to "Unknown error".
                    Crashlytics.logException(task.getException());
                    callback.onDataError(task.getException().getMessage());
                } else {
                    callback.onDataError("Unknown error");
                }
            }
        });
    }


    /**
     * Cached "hashtags" collection, read by loadTrendingHashtags and searchHashtags.
     */
    private static CollectionReference hashtagsCollection() {
        if (hashtagsRef != null) {
            return hashtagsRef;
        }
        hashtagsRef = FirestoreSetup.getFirestore().collection("hashtags");
        return hashtagsRef;
    }


    private static CollectionReference likesCollection() {
        if (likesRef != null) {
            return likesRef;
        }
        likesRef = FirestoreSetup.getFirestore().collection("likes");
        return likesRef;
    }


    private static CollectionReference notificationsCollection() {
        if (notificationsRef != null) {
            return notificationsRef;
        }
        notificationsRef = FirestoreSetup.getFirestore().collection("notifications");

        return notificationsRef;
    }

    private static CollectionReference privateFeedCollection() {
        if (privateFeedRef != null) {
            return privateFeedRef;
        }
        privateFeedRef = FirestoreSetup.getFirestore().collection("privateFeed");

        return privateFeedRef;
    }

    private static CollectionReference soundCategoriesCollection() {
        if (soundCategoriesRef != null) {
            return soundCategoriesRef;
        }
        soundCategoriesRef = FirestoreSetup.getFirestore().collection("soundCategories");

        return soundCategoriesRef;
    }

    private static CollectionReference soundMasksCollection() {
        if (soundMasksRef != null) {
            return soundMasksRef;
        }
        soundMasksRef = FirestoreSetup.getFirestore().collection("soundMasks");

        return soundMasksRef;
    }

    private static CollectionReference soundsCollection() {
        if (soundsRef != null) {
            return soundsRef;
        }
        soundsRef = FirestoreSetup.getFirestore().collection("sounds");

        return soundsRef;
    }

    private static CollectionReference videoTagsCollection() {
        if (videoTagsRef != null) {
            return videoTagsRef;
        }
        videoTagsRef = FirestoreSetup.getFirestore().collection("videoTags");

        return videoTagsRef;
    }

    private static CollectionReference twiddlesCollection() {
        if (twiddlesRef != null) {
            return twiddlesRef;
        }
        twiddlesRef = FirestoreSetup.getFirestore().collection("twiddles");

        return twiddlesRef;
    }


    /**
     * Public, unlike the other accessors, so other classes can query "users". It is cached the
     * same way.
     */
    public static CollectionReference usersCollection() {
        if (usersRef != null) {
            return usersRef;
        }
        usersRef = FirestoreSetup.getFirestore().collection("users");
        return usersRef;
    }

    private static CollectionReference userPublicInfoCollection() {
        if (userPublicInfoRef != null) {
            return userPublicInfoRef;
        }
        userPublicInfoRef = FirestoreSetup.getFirestore().collection("userPublicInfo");

        return userPublicInfoRef;
    }


    /**
     * Cached "views" collection. markTwiddleSeen writes view records under views/{twiddleId}/data,
     * and loadViewsLikesUsers reads them.
     */
    private static CollectionReference viewsCollection() {
        if (viewsRef != null) {
            return viewsRef;
        }

        viewsRef = FirestoreSetup.getFirestore().collection("views");

        return viewsRef;
    }


    /**
     * Stores the current epoch milliseconds in lastOnline on the signed-in user's document. A
     * signed-in user is required, because getCurrentUser() is dereferenced without a check.
     */
    public static void updateLastOnline() {
        usersCollection().document(TwiddleApp.getAuth().getCurrentUser().getUid()).update("lastOnline", System.currentTimeMillis());
    }

    /**
     * Loads the newest twiddles by createdAt. Each page is fetched again from the top: page 2 with
     * pageSize 10 asks for 30 documents, and the callback receives all 30, not only items 21 to
     * 30.
     */
    public static void loadRecentTwiddles(Context context, final DataCallback<List<Twiddle2>> callback,
                                          Location currentLocation, int page, int pageSize) {


        // Sorting on createdAt in descending order puts the newest twiddle first, and the later
        // loop keeps that order.
        twiddlesCollection().orderBy("createdAt", Query.Direction.DESCENDING).limit(pageSize * (page + 1)).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                // When the task failed with an exception, the callback gets the exception's text.
                // When it failed without one, only a generic FirebaseException is logged.
                if (!task.isSuccessful()) {
                    if (task.getException() != null) {
                        callback.onDataError(task.getException().toString());
                        Crashlytics.logException(task.getException());
                    } else {
                        Crashlytics.logException(new com.google.firebase.FirebaseException("Twiddles listener failed for unknown reason"));
                    }
                    return;
                }

                getPreferences(context);
                ArrayList<Twiddle2> twiddles = new ArrayList<>();

                // Each document is handled on its own. One that throws while mapping, or that
                // AppUtils.isInvalidTwiddle rejects, is dropped without affecting the rest.
                for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                    try {


                        Twiddle2 twiddle = snapshot.toObject(Twiddle2.class);
                        if (AppUtils.isInvalidTwiddle(twiddle)) {
                            continue;
                        }
                        // The document id comes from the snapshot key and is set on the model
                        // here, so callers can refer back to the document.
                        twiddle.setId(snapshot.getId());
                        twiddles.add(twiddle);

                    } catch (Exception e) {

                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }

                // The list may be shorter than the limit when documents were skipped above.
                callback.onDataAvailable(twiddles);
            }
        });
    }


    /**
     * Registers the token for the current chat user. When its callback reports ERROR, a TokenRefresh job is queued
     * to try again later.
     */
    public static void scheduleTokenRefresh(String token) {

        try {
            // The registration result arrives in this lambda asynchronously. Only the ERROR status
            // queues a retry; every other status is left alone.
            SendBird.registerPushTokenForCurrentUser(token, (status, exception) -> {


                //schedule a new token refresh since registering this one failed
                if (status == SendBird.PushTokenRegistrationStatus.ERROR) {

                    //retry getting token with a job

                    Data.Builder dataBuilder = new Data.Builder();
                    // The token that failed to register is handed to the job as input data under
                    // the key "token".
                    dataBuilder.putString("token", token);

                    // A one-time request, so the job runs once per failed registration rather than
                    // on a schedule.
                    WorkRequest.Builder<OneTimeWorkRequest.Builder, OneTimeWorkRequest> builder = new OneTimeWorkRequest.Builder(TokenRefresh.class);
                    builder.setInputData(dataBuilder.build());
                    Constraints.Builder constraint = new Constraints.Builder();
                    // The job is held back until the device reports a connected network.
                    constraint.setRequiredNetworkType(NetworkType.CONNECTED);
                    OneTimeWorkRequest.Builder requestBuilder = builder
                            .setConstraints(constraint.build());


                    // Uses the default WorkManager instance, which needs no Context here.
                    WorkManager.getInstance().enqueue(requestBuilder.build());

                }
            });
        } catch (Exception e) {

            // Exceptions thrown by the registration call itself are logged and swallowed, and no retry job is queued
            // for them.
            Crashlytics.logException(e);
        }
    }


    /**
     * Loads one twiddle by id and wraps it in a list, so it suits callers that take
     * List<Twiddle2>.
     */
    public static void loadTwiddleById(String twiddleId, final DataCallback<List<Twiddle2>> callback) {
        // Null or empty ids are rejected before any query, because document("") is not a valid
        // path.
        if (twiddleId == null || twiddleId.equals("")) {
            callback.onDataError("empty id");
            return;
        }

        twiddlesCollection().document(twiddleId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {

            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                if (!task.isSuccessful()) {
                    if (task.getException() != null) {
                        callback.onDataError(task.getException().toString());
                        Crashlytics.logException(task.getException());
                    } else {
                        Crashlytics.logException(new com.google.firebase.FirebaseException("Twiddles listener failed for unknown reason"));
                    }
                    return;
                }

                // A successful read of a missing document is logged and reported as a likely
                // removal, not as a database error.
                if (!task.getResult().exists()) {
                    Crashlytics.logException(new Exception("Twiddle with id:" + twiddleId + " does not exist"));
                    callback.onDataError("Twiddle might have been removed");
                    return;

                }
                ArrayList<Twiddle2> twiddles = new ArrayList<>();
                // Unlike the list loaders, this document is not passed through
                // AppUtils.isInvalidTwiddle before it is returned.
                twiddles.add(task.getResult().toObject(Twiddle2.class).setId(twiddleId));
                callback.onDataAvailable(twiddles);
            }
        });
    }


    /**
     * Writes false on both sides instead of removing the entries. loadUsersFromIdMap skips
     * false values, so unfollowed users drop out of follow lists.
     */
    public static void unfollowUser(String otherUserId) {
        //unfollow other user
        TwiddleApp.getDatabase().getReference().child("follows").child(TwiddleApp.getAuth().getCurrentUser().getUid()).child(otherUserId).setValue(false);
        //remove current user from follower list

        TwiddleApp.getDatabase().getReference().child("followed").child(otherUserId).child(TwiddleApp.getAuth().getCurrentUser().getUid()).setValue(false);
    }


    /**
     * Answers whether the current user likes twiddleId by checking that
     * likes/{twiddleId}/data/{uid} exists in Firestore, the document setLiked writes.
     */
    public static void isTwiddleLiked(String twiddleId, final DataCallback<Boolean> callback) {
        // Anonymous users return here at once, and the callback is never invoked.
        if (TwiddleApp.isAnonymous()) {
            return;
        }
        // The current user's uid is the document id, so each user has at most one like document
        // per twiddle.
        likesCollection().document(twiddleId).collection("data").document(TwiddleApp.getAuth().getCurrentUser().getUid()).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                // The document's existence alone is the answer; its fields are not read.
                if (task.isSuccessful() && task.getResult() != null) {
                    callback.onDataAvailable(task.getResult().exists());
                    return;
                }
                if (task.getException() != null) {
                    Crashlytics.logException(task.getException());
                    callback.onDataError("Load failed");
                }
                callback.onDataAvailable(false);
            }
        });

    }


    /**
     * Stores the username on the current user's document, with one leading "@" removed.
     */
    public static void setUsername(String username) {
        String preferredUsername = username;
        // Only the first character is checked: "@abc" is stored as "abc", and "@@abc" as "@abc".
        // The text is neither trimmed nor lowercased.
        if (preferredUsername.startsWith("@")) {
            preferredUsername = username.substring(1);
        }

        // Needs a signed-in user, because getCurrentUser() is dereferenced directly.
        usersCollection().document(TwiddleApp.getAuth().getCurrentUser().getUid()).update("username", preferredUsername);

    }

    /**
     * A twiddle can name up to three sounds in sound1, sound2 and sound3, so three equality
     * queries run in parallel and their results are merged.
     */
    public static void loadTwiddlesBySound(final String soundId,
                                           final DataCallback<ArrayList<Twiddle2>> callback,
                                           int page, int pageSize) {

        final ArrayList<Twiddle2> twiddles = new ArrayList<>();

        // Each query gets its own limit of pageSize * (page + 1). With page 0 and pageSize 10, the
        // merge can return up to 30 twiddles.
        Task<QuerySnapshot> sound1Task = twiddlesCollection().whereEqualTo("sound1", soundId)
                .limit(pageSize * (page + 1)).get();

        Task<QuerySnapshot> sound2Task = twiddlesCollection().whereEqualTo("sound2", soundId)
                .limit(pageSize * (page + 1)).get();

        Task<QuerySnapshot> sound3Task = twiddlesCollection().whereEqualTo("sound3", soundId)
                .limit(pageSize * (page + 1)).get();


        // whenAll fires once all three tasks have finished. Each task's success is checked on its
        // own, so a failed query only removes its own results.
        Tasks.whenAll(sound1Task, sound2Task, sound3Task).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                // Keyed by document id, so a twiddle that uses the sound in two fields appears
                // only once. The first occurrence wins, in the order sound1, sound2, sound3.
                Map<String, Twiddle2> twiddleMap = new LinkedHashMap<>();
                if (sound1Task.isSuccessful()) {
                    for (DocumentSnapshot result : sound1Task.getResult().getDocuments()) {
                        // The duplicate check runs before mapping, so a document already taken
                        // from an earlier field is not mapped again.
                        if (!twiddleMap.containsKey(result.getId())) {
                            Twiddle2 twiddle = result.toObject(Twiddle2.class);
                            if (AppUtils.isInvalidTwiddle(twiddle)) {
                                continue;
                            }
                            twiddleMap.put(result.getId(), twiddle.setId(result.getId()));
                        }
                    }
                }

                if (sound2Task.isSuccessful()) {
                    for (DocumentSnapshot result : sound2Task.getResult().getDocuments()) {
                        if (!twiddleMap.containsKey(result.getId())) {
                            Twiddle2 twiddle = result.toObject(Twiddle2.class);
                            if (AppUtils.isInvalidTwiddle(twiddle)) {
                                continue;
                            }
                            twiddleMap.put(result.getId(), twiddle.setId(result.getId()));
                        }
                    }
                }

                if (sound3Task.isSuccessful()) {
                    for (DocumentSnapshot result : sound3Task.getResult().getDocuments()) {
                        if (!twiddleMap.containsKey(result.getId())) {
                            Twiddle2 twiddle = result.toObject(Twiddle2.class);
                            if (AppUtils.isInvalidTwiddle(twiddle)) {
                                continue;
                            }
                            twiddleMap.put(result.getId(), twiddle.setId(result.getId()));
                        }
                    }
                }

                // Copied out in map insertion order before the sort.
                twiddles.addAll(twiddleMap.values());
                // The three queries are unordered and limited separately, so the merged list is
                // sorted here, newest first by createdAt.
                Collections.sort(twiddles, byCreatedAtDescending());

                callback.onDataAvailable(twiddles);
            }
        });

    }

    /**
     * Works like loadTwiddlesBySound, but matches categoryId against the sound1_category,
     * sound2_category and sound3_category fields.
     */
    public static void loadTwiddlesBySoundCategory(String categoryId, final DataCallback<ArrayList<Twiddle2>> callback,
                                                   int page, int pageSize) {


        final ArrayList<Twiddle2> twiddles = new ArrayList<>();

        // Each category query uses the growing limit pageSize * (page + 1) on its own.
        Task<QuerySnapshot> cat1Task = twiddlesCollection().whereEqualTo("sound1_category", categoryId)
                .limit(pageSize * (page + 1)).get();

        Task<QuerySnapshot> cat2Task = twiddlesCollection().whereEqualTo("sound2_category", categoryId)
                .limit(pageSize * (page + 1)).get();


        Task<QuerySnapshot> cat3Task = twiddlesCollection().whereEqualTo("sound3_category", categoryId)
                .limit(pageSize * (page + 1)).get();


        Tasks.whenAll(cat1Task, cat2Task, cat3Task).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                // Merging by document id removes twiddles whose sounds share the category in more
                // than one slot.
                Map<String, Twiddle2> twiddleMap = new LinkedHashMap<>();
                if (cat1Task.isSuccessful()) {
                    for (DocumentSnapshot result : cat1Task.getResult().getDocuments()) {

                        if (!twiddleMap.containsKey(result.getId())) {
                            Twiddle2 twiddle = result.toObject(Twiddle2.class);
                            if (AppUtils.isInvalidTwiddle(twiddle)) {
                                continue;
                            }
                            twiddleMap.put(result.getId(), twiddle.setId(result.getId()));
                        }
                    }
                }

                if (cat2Task.isSuccessful()) {
                    for (DocumentSnapshot result : cat2Task.getResult().getDocuments()) {

                        if (!twiddleMap.containsKey(result.getId())) {
                            Twiddle2 twiddle = result.toObject(Twiddle2.class);
                            if (AppUtils.isInvalidTwiddle(twiddle)) {
                                continue;
                            }
                            twiddleMap.put(result.getId(), twiddle.setId(result.getId()));
                        }
                    }
                }

                if (cat3Task.isSuccessful()) {
                    for (DocumentSnapshot result : cat3Task.getResult().getDocuments()) {

                        if (!twiddleMap.containsKey(result.getId())) {
                            Twiddle2 twiddle = result.toObject(Twiddle2.class);
                            if (AppUtils.isInvalidTwiddle(twiddle)) {
                                continue;
                            }
                            twiddleMap.put(result.getId(), twiddle.setId(result.getId()));
                        }
                    }
                }

                twiddles.addAll(twiddleMap.values());
                // Sorted newest first, because the three query results arrive in no common order.
                Collections.sort(twiddles, byCreatedAtDescending());

                callback.onDataAvailable(twiddles);
            }
        });
    }

    /**
     * Maps users/{id} to a User whose id is set from the document. A missing document is reported
     * as "User does not exist".
     */
    public static void loadUser(String otherUserId, final DataCallback<User> callback) {
        // Null and empty ids are rejected before a document path is built.
        if (otherUserId == null || otherUserId.equals("")) {
            callback.onDataError("empty id");
            return;
        }

        usersCollection().document(otherUserId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                if (task.isSuccessful()) {

                    try {
                        // An exception while mapping is caught below, and its message is passed to
                        // the callback.
                        if (task.getResult().exists()) {
                            callback.onDataAvailable(task.getResult().toObject(User.class).setId(task.getResult().getId()));
                        }
                        else{
                            callback.onDataError("User does not exist");
                        }
                    } catch (Exception e) {

                        // Mapping errors are logged and passed on, so the callback hears about
                        // every successful read.
                        Crashlytics.logException(e);
                        callback.onDataError(e.getMessage());
                    }


                } else if (task.getException() != null) {
                    callback.onDataError(task.getException().toString());
                    // The id is logged first, so it appears in the log that goes with the
                    // exception report.
                    Crashlytics.log("User id to examine:" + otherUserId);
                    Crashlytics.logException(task.getException());
                } else {
                    Crashlytics.logException(new com.google.firebase.FirebaseException("User listener failed for unknown reason"));
                }
            }
        });
    }

    /**
     * Stores the description with leading and trailing whitespace trimmed. A null description
     * throws before any write.
     */
    public static void setDescription(String description) {

        usersCollection().document(TwiddleApp.getAuth().getCurrentUser().getUid()).update("description", description.trim());
    }


    /**
     * Answers whether users/{uid} exists.
     */
    public static void checkUserExists(String uid, final DataCallback<Boolean> callback) {
        usersCollection().document(uid).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                // A failed read is answered as false, the same as a missing document, so callers
                // cannot tell the two apart.
                if (!task.isSuccessful()) {
                    callback.onDataAvailable(false);
                    return;
                }

                callback.onDataAvailable(task.getResult().exists());
            }
        });
    }

    /**
     * Newest-first comparator shared by the sound and sound-category merges.
     */
    private static Comparator<Twiddle2> byCreatedAtDescending() {
        return new Comparator<Twiddle2>() {
            @Override
            public int compare(Twiddle2 a, Twiddle2 b) {
                // Comparing b with a reverses the natural order. createdAt must be non-null on
                // both twiddles, or compareTo throws.
                return b.createdAt.compareTo(a.createdAt);
            }
        };
    }

    /**
     * Records a like in two stores: a boolean at likes/{twiddleId}/{uid} in the Realtime Database,
     * and in Firestore either a TimeSharedRecord with the current time or a deleted document.
     */
    public static void setLiked(String twiddleId, boolean liked) {
        // Signed-out callers change nothing.
        if (TwiddleApp.getAuth().getCurrentUser() == null) {
            return;
        }
        String currentUserId = TwiddleApp.getAuth().getCurrentUser().getUid();
        // Unliking writes false here rather than removing the entry.
        TwiddleApp.getDatabase().getReference().child("likes").child(twiddleId).child(currentUserId).setValue(liked);
        if (liked) {
            // The record's time is what loadViewsLikesUsers sorts on when it builds the likes
            // list, newest first.
            likesCollection().document(twiddleId).collection("data").document(currentUserId).set(new TimeSharedRecord(System.currentTimeMillis()));
        } else {
            // Only a failed delete is logged. No result goes back to the caller.
            likesCollection().document(twiddleId).collection("data").document(currentUserId).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (task.getException() != null) {
                        Crashlytics.logException(task.getException());
                    }
                }
            });

        }
    }


    /**
     * Reads soundCategories from the Realtime Database, not Firestore, and answers the key of the
     * first child whose name equals categoryName.
     */
    public static void findSoundCategoryId(String categoryName, final DataCallback<String> callback) {
        // A single-value listener reads once and then detaches, so later changes are not
        // delivered.
        TwiddleApp.getDatabase().getReference("soundCategories").orderByChild("name").equalTo(categoryName).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // With no match, onDataChange does nothing further.
                if (dataSnapshot.getChildrenCount() > 0) {
                    // When several categories share the name, the first child in the query's order
                    // is used.
                    DataSnapshot firstChild = dataSnapshot.getChildren().iterator().next();
                    callback.onDataAvailable(firstChild.getKey());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled read is reported as "Category not found", whatever the DatabaseError
                // holds.
                callback.onDataError("Category not found");
            }
        });
    }


    /**
     * Writes false on the hashtag-twiddle link rather than deleting it, the opposite of
     * addHashtagTwiddle.
     */
    public static void removeHashtagTwiddle(String hashtag, String twiddleId) {
        TwiddleApp.getDatabase().getReference("hashtagsTwiddles").child(hashtag).child(twiddleId).setValue(false);
    }

    /**
     * Answers whether soundId is one of the current user's favourites, using the shared
     * favouriteSoundIds list. That list is filled by a single query the first time it is needed.
     */
    public static void loadFavouriteSoundFlag(final String soundId, final DataCallback<Boolean> callback) {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. Answers are posted back to that thread.
        final Handler handler = new Handler();
        // Only the first call, or the first after a failed load, starts the load. Later calls
        // share the same PendingList.
        if (favouriteSoundIds == null) {
            // The list is created before the load starts, so calls made while it is loading find
            // it non-null and queue on it without starting a second load.
            favouriteSoundIds = new PendingList<>();

            // false: a membership check does not need the ids in time order.
            loadFavouriteSoundIds(new DataCallback<List<String>>() {
                @Override
                public void onDataAvailable(List<String> data) {
                    // Hands the loaded ids to the shared list that every pending and later request
                    // reads from.
                    favouriteSoundIds.setItems(data);
                }

                @Override
                public void onDataError(String error) {
                    // The requests waiting on a failed load get no answer. The list is dropped
                    // after this call has queued on it, so the next request starts a new load.
                    handler.post(() -> favouriteSoundIds = null);
                }
            }, false);


        }
        // Every call, including the first, asks the shared list for its items.
        favouriteSoundIds.whenLoaded(new DataCallback<List<String>>() {
            @Override
            public void onDataAvailable(final List<String> data) {
                // The answer is posted rather than given directly, so the callback runs on the
                // thread that called this method.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Tests the loaded list for soundId. addFavouriteSound and
                        // removeFavouriteSound edit the cached items, so this reflects local
                        // changes.
                        callback.onDataAvailable(data.contains(soundId));
                    }
                });
            }
        });

    }

    /**
     * Loads every twiddle posted by ownerId, newest first, and drops those
     * AppUtils.isInvalidTwiddle rejects.
     */
    public static void loadPostedTwiddles(String ownerId, final DataCallback<ArrayList<Twiddle2>> callback,
                                          int page, int pageSize) {


        if (ownerId == null || ownerId.equals("")) {
            callback.onDataError("empty id");
            return;
        }


        // Filters on postedById and sorts on createdAt in one query, with no limit.
        twiddlesCollection().whereEqualTo("postedById", ownerId).orderBy("createdAt", Query.Direction.DESCENDING).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                if (!task.isSuccessful()) {
                    if (task.getException() != null) {
                        callback.onDataError(task.getException().toString());
                        Crashlytics.logException(task.getException());
                    } else {
                        Crashlytics.logException(new com.google.firebase.FirebaseException("Twiddles listener (other user) failed for unknown reason"));
                    }
                    return;
                }


                ArrayList<Twiddle2> twiddles = new ArrayList<>();

                for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                    try {
                        // setId is chained on the mapped object. A document that fails to map
                        // throws here and is skipped by the catch below.
                        final Twiddle2 twiddle = snapshot.toObject(Twiddle2.class).setId(snapshot.getId());
                        if (AppUtils.isInvalidTwiddle(twiddle)) {
                            continue;
                        }
                        twiddles.add(twiddle);

                    } catch (Exception e) {
                        // Mapping failures are printed only, not sent to Crashlytics as the other
                        // loaders do.
                        e.printStackTrace();
                    }
                }
                callback.onDataAvailable(twiddles);

            }
        });
    }

    /**
     * Stores the token as a key of the notificationTokens map with the value true, then registers
     * it with the chat service.
     */
    public static void addNotificationToken(String token, String userId) {
        // The dotted field path updates only this token's entry, so other stored tokens are kept.
        usersCollection().document(userId).update("notificationTokens." + token, true);
        // If chat registration reports an error, scheduleTokenRefresh queues a retry job.
        scheduleTokenRefresh(token);
    }

    /**
     * Writes the same "notificationTokens.<token>" entry as addNotificationToken, but registers
     * nothing with the chat service (used while social media is off).
     */
    public static void updateNotificationToken(String userId, String token) {
        usersCollection().document(userId).update("notificationTokens." + token, true);
    }

    /**
     * Removes the token from the user's notificationTokens map and unregisters it from the chat
     * service.
     */
    public static void removeNotificationToken(String userId, String token) {
        // FieldValue.delete() removes only this key from the map and leaves the rest of the
        // document alone.
        usersCollection().document(userId).update("notificationTokens." +
                token, FieldValue.delete());
        // Errors reported by the chat unregistration are only logged.
        SendBird.unregisterPushTokenForCurrentUser(token, exception -> {
            if (exception != null) {
                Crashlytics.logException(exception);
            }
        });
    }

    /**
     * Finds the favouriteSounds document whose soundId matches and deletes it. The shared cache is
     * edited at once, without waiting for the server.
     */
    public static void removeFavouriteSound(final String soundId) {

        // Signed-out users change neither the server nor the cache.
        if (TwiddleApp.isSignedOut()) {
            return;
        }
        usersCollection().document(TwiddleApp.getAuth().getCurrentUser().getUid()).collection("favouriteSounds")
                .whereEqualTo("soundId", soundId).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                if (!task.isSuccessful()) {
                    Crashlytics.logException(task.getException());
                    return;
                }
                // No match means nothing to delete on the server. The cache below is still edited.
                if (task.getResult() == null || task.getResult().isEmpty() || task.getResult().getDocuments().size() == 0) {
                    return;
                }

                // Only the first match is deleted. If the sound was added twice, the other copies
                // stay.
                usersCollection().document(TwiddleApp.getAuth().getCurrentUser().getUid()).collection("favouriteSounds")
                        .document(task.getResult().getDocuments().get(0).getId()).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) {
                            Crashlytics.logException(task.getException());
                        }
                    }
                });
            }
        });


        // Runs straight after the query starts, not after it finishes, so loadFavouriteSoundFlag
        // stops reporting the sound at once. A null list or null items, meaning no load yet, is
        // left alone.
        if (favouriteSoundIds != null && favouriteSoundIds.items != null) {
            favouriteSoundIds.items.remove(soundId);
        }
    }

    public static void addComment(String text, String originalTwiddleId) {
        if (originalTwiddleId == null || originalTwiddleId.equals("")) {
            return;
        }
        // Comments reuse the Twiddle model, so observeComments maps them back to Twiddle.
        Twiddle comment = new Twiddle();
        comment.text = text;
        comment.postedById = TwiddleApp.getAuth().getCurrentUser().getUid();
        // timeShared is the field observeComments sorts on, so a new comment shows first.
        comment.timeShared = System.currentTimeMillis();

        // add() creates a new document with a generated id, so posting the same text twice stores
        // two comments.
        commentsCollection().document(originalTwiddleId).collection("commentData").add(comment);
    }


    /**
     * Writes true on both sides, follows/{me}/{other} and followed/{other}/{me}.
     * loadFollowListUsers reads these paths and keeps only true entries.
     */
    public static void followUser(final String otherUserId) {
        //save other user in current user's followed list
        TwiddleApp.getDatabase().getReference().child("follows").child(TwiddleApp.getAuth().getCurrentUser().getUid()).child(otherUserId).setValue(true);

        //add current user to the other user's follower list
        TwiddleApp.getDatabase().getReference().child("followed").child(otherUserId).child(TwiddleApp.getAuth().getCurrentUser().getUid()).setValue(true);
    }

    /**
     * The hashtag becomes a Realtime Database key. Both callers here check it with
     * AppUtils.isValidDatabaseKey first.
     */
    public static void addHashtagTwiddle(String hashtagName, String twiddleId) {
        TwiddleApp.getDatabase().getReference("hashtagsTwiddles").child(hashtagName).child(twiddleId).setValue(true);

    }

    /**
     * Reads follows/{me}/{other}. A missing entry and a false entry both answer false. A null
     * otherUserId returns without calling back.
     */
    public static void isFollowing(String otherUserId, final DataCallback<Boolean> callback) {
        if (otherUserId == null) {
            return;
        }
        // Needs a signed-in user, because the path is built from getCurrentUser().getUid().
        DatabaseReference mRef = TwiddleApp.getDatabase().getReference().child("follows").child(TwiddleApp.getAuth().getCurrentUser().getUid());
        // keepSynced keeps the current user's whole follows list synced locally, so this read and
        // later ones can be served from that copy.
        mRef.keepSynced(true);
        mRef.child(otherUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                Object value = dataSnapshot.getValue();

                // The cast expects a boolean, which is what followUser and unfollowUser write.
                callback.onDataAvailable(value != null && (Boolean) value);

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Cancellation passes the DatabaseError message to the callback.
                callback.onDataError(databaseError.getMessage());

            }
        });
    }

    /**
     * Deletes twiddles/{id}; the callback gets whether the delete went through.
     */
    public static void deleteTwiddle(String twiddleId, final DataCallback<Boolean> callback) {
        // Only the twiddle document is deleted. Its hashtag links, likes, views and comments are
        // not touched here.
        twiddlesCollection().document(twiddleId).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                callback.onDataAvailable(task.isSuccessful());
            }
        });
    }

    /**
     * Opens a private preferences file whose name comes from the package name. markTwiddleSeen
     * keeps its set of seen ids here.
     */
    static SharedPreferences getPreferences(Context context) {
        // MODE_PRIVATE limits access to this app.
        return context.getSharedPreferences("preferences_" + context.getPackageName()+".xml", Context.MODE_PRIVATE);
    }


    /**
     * Records a view locally first. For a signed-in user it then records it in three remote
     * places: a timestamped AnonymousShareRecord under views, a true flag under views in the
     * Realtime Database, and seen = true on the user's privateFeed entry.
     */
    public static void markTwiddleSeen(Context context, String twiddleId) {
        SharedPreferences sharedPreferences = getPreferences(context);
        // copy the stored set, the instance returned by SharedPreferences must not be modified
        Set<String> seenTwiddles = new HashSet<>(sharedPreferences.getStringSet("SEEN_TWIDDLES", new HashSet<String>()));
        // The set is written back only when the id is new, which avoids an extra write on repeat
        // views.
        if (!seenTwiddles.contains(twiddleId)) {
            seenTwiddles.add(twiddleId);
            sharedPreferences.edit().putStringSet("SEEN_TWIDDLES", seenTwiddles).apply();
        }

        // Signed-out users stop after the local record.
        if (TwiddleApp.isSignedOut()) {
            return;
        }

        // One uid is read and reused for the Firestore paths that follow.
        String myUserId = TwiddleApp.getAuth().getCurrentUser().getUid();
        //only if I am logged in do I need to complete the below steps

        // store the user and the time of watching to latest views
        viewsCollection().document(twiddleId).collection("data").document(myUserId).
                set(new AnonymousShareRecord(TwiddleApp.isAnonymous(), System.currentTimeMillis()));

        //mark the twiddle as viewed by the current user
        TwiddleApp.getDatabase().getReference().child("views").child(twiddleId).child(TwiddleApp.getAuth().getCurrentUser().getUid()).setValue(true);

        // Update seen status in my feed

        privateFeedCollection().document(myUserId).collection("twiddles").document(twiddleId).update("seen", true);


    }

    /**
     * Turns a Realtime Database map of user id to boolean into the ids whose value is true, then
     * loads those users through loadUsersByIds.
     */
    static void loadUsersFromIdMap(DataSnapshot idMapSnapshot, int page, int pageSize,
                                   DataCallback<ArrayList<User>> callback) {

        // A missing snapshot, meaning an empty follow list, answers an empty list without querying
        // users.
        if (!idMapSnapshot.exists()) {
            callback.onDataAvailable(new ArrayList<User>());
            return;
        }

        // GenericTypeIndicator keeps the Map<String, Boolean> type at runtime, so values come back
        // as Booleans.
        Map<String, Boolean> userIdMap = idMapSnapshot.getValue(new GenericTypeIndicator<Map<String, Boolean>>() {
        });

        Iterator<String> iterator = userIdMap.keySet().iterator();

        String userId = null;
        ArrayList<String> userIds = new ArrayList<>();
        while (iterator.hasNext()) {
            userId = iterator.next();
            // Entries set to false by unfollowUser are skipped, so unfollowed users do not appear.
            if (userId == null || userIdMap.get(userId) == false) {
                continue;
            }
            userIds.add(userId);
        }
        // The id list keeps the map's iteration order, and loadUsersByIds keeps that order in its
        // result.
        loadUsersByIds(userIds, page, pageSize, callback);
    }


    /**
     * Type 2 reads the views data of twiddleId and leaves out anonymous entries. Type 1 reads
     * the likes data. Any other type reports "invalid type". Document ids found are then loaded as
     * users.
     */
    @SuppressWarnings("WeakerAccess")
    public static void loadViewsLikesUsers(final Fragment fragment, final String twiddleId,
                                           int type, final int pageSize,
                                           final int page, final DataCallback<ArrayList<User>> callback) {


        // Null or empty twiddle ids are rejected before any query path is built.
        if (twiddleId == null || twiddleId.equals("")) {
            callback.onDataError("empty id");
            return;
        }

        Query query;
        // type picks the gallery. The switch never falls through, because each case ends in break
        // and the default returns.
        switch (type) {
            // views gallery
            case 2:
                // Only non-anonymous viewers are kept. The limit grows with the page, so page 1
                // with pageSize 20 reads the 40 newest views.
                query = viewsCollection().document(twiddleId).collection("data")
                        .orderBy("timeShared", Query.Direction.DESCENDING).whereEqualTo("isAnonymous", false).limit((page + 1) * pageSize);
                break;

            // likes gallery
            case 1:
                // Likes are read newest first by the timeShared that setLiked records.
                query = likesCollection().document(twiddleId).collection("data").orderBy("timeShared",
                        Query.Direction.DESCENDING).limit((page + 1) * pageSize);
                break;

            // Any type other than 1 or 2 is reported as "invalid type" before a query is made.
            default:
                callback.onDataError("invalid type");
                return;
        }


        // Created on the calling thread, so successful results can be posted back to it.
        final Handler mainHandler = new Handler();


        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                // Every failure, whatever its exception, is reported as "Database error".
                if (!task.isSuccessful()) {
                    //log the error
                    Crashlytics.logException(task.getException());
                    callback.onDataError("Database error");
                    return;
                }

                ArrayList<String> userIds = new ArrayList<>();

                // Each data document is keyed by a user's uid, as setLiked and markTwiddleSeen
                // write them, so the document id is the user id.
                for (DocumentSnapshot data : task.getResult().getDocuments()) {
                    userIds.add(data.getId());
                }


                // loadUsersByIds answers "new" when half a page or more of the current page failed
                // to load.
                loadUsersByIds(userIds, page, pageSize, new DataCallback<ArrayList<User>>() {
                    @Override
                    public void onDataAvailable(final ArrayList<User> data) {

                        // Successes are posted to the caller's thread. Errors are passed on from
                        // whatever thread runs this callback.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onDataAvailable(data);
                            }
                        });
                    }

                    @Override
                    public void onDataError(String error) {
                        //retry with the next page
                        if (error.equals("new")) {
                            // "new" restarts the whole load one page further, and this repeats for
                            // as long as loadUsersByIds keeps answering "new".
                            loadViewsLikesUsers(fragment, twiddleId, type, pageSize, page + 1, callback);
                        } else {
                            callback.onDataError(error);
                        }
                    }
                });
            }
        });


    }


    /**
     * Replaces a post's description and hashtags. Old hashtag links are marked false first, the
     * new tags are taken from the full text and written with the description in one update, and
     * the new links are written true once the update completes.
     */
    public static void editPost(String fullPostText, String oldHashTagsAsString, final String twiddleId, final DataCallback<Boolean> callback) {


        // The twiddle document is updated in place; its id does not change.
        DocumentReference docRef = twiddlesCollection().document(twiddleId);


        //remove previous hashtag-twiddle relationships
        for (String oldTag : AppUtils.extractHashtags(oldHashTagsAsString)) {
            // Links are cleared before the new ones are added, so a tag found in both the old and
            // new text ends up true again.
            removeHashtagTwiddle(oldTag, twiddleId);
        }

        // Extracted once, so the Firestore field and the Realtime Database links use the same tag
        // list.
        final List<String> validHashtags = AppUtils.extractHashtags(fullPostText);

        // Description and hashtags change in one update call, so they are written together.
        docRef.update("description", fullPostText, "hashtags", validHashtags)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        if (!task.isSuccessful()) {
                            if (task.getException() != null) {
                                callback.onDataError(task.getException().toString());
                                Crashlytics.logException(task.getException());
                            } else {
                                Crashlytics.logException(new com.google.firebase.FirebaseException("Editing post failed for unknown reason"));
                            }
                        }


                        // Each new tag is linked only if it is a valid Realtime Database key.
                        for (String hashtag : validHashtags) {

                            //save hashtag-twiddle relationship
                            if (AppUtils.isValidDatabaseKey(hashtag)) {

                                // Sets hashtagsTwiddles/{tag}/{twiddleId} to true, the link the
                                // loop above cleared.
                                addHashtagTwiddle(hashtag, twiddleId);
                            }
                        }

                        callback.onDataAvailable(task.isSuccessful());
                    }
                });

    }

    /**
     * Cursor-based paging. bookmarkReference holds the last snapshot of the previous page; each
     * call starts after it and moves it to the last document returned.
     */
    public static void loadNotifications(final DataCallback<ArrayList<Notification2>> callback,
                                         final AtomicReference<DocumentSnapshot> bookmarkReference, int pageSize) {

        // Notifications live under notifications/{uid}/notificationData and are sorted newest
        // first by createdAt.
        Query query =
                notificationsCollection().document(TwiddleApp.getAuth().getCurrentUser().getUid()).
                        collection("notificationData").orderBy("createdAt", Query.Direction.DESCENDING);

        // A reference holding null starts from the newest notification. The same reference must be
        // passed to every later call for the pages to follow on.
        if (bookmarkReference.get() != null) {
            query = query.startAfter(bookmarkReference.get());
        }

        // pageSize is the page length itself here, not a growing total as in the limit-based
        // loaders.
        query.limit(pageSize).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                if (!task.isSuccessful()) {

                    if (task.getException() != null) {
                        callback.onDataError(task.getException().toString());
                        Crashlytics.logException(task.getException());
                    } else {
                        Crashlytics.logException(new com.google.firebase.FirebaseException("Notifications listener failed for unknown reason"));
                    }
                    return;
                }


                QuerySnapshot querySnapshot = task.getResult();
                // An empty page leaves the bookmark where it was, so calling again repeats the
                // same empty query.
                if (querySnapshot.getDocuments().size() > 0) {
                    bookmarkReference.set(querySnapshot.getDocuments().get(querySnapshot.getDocuments().size() - 1));
                }
                final ArrayList<Notification2> notifications = new ArrayList<>();
                // An empty page answers an empty list right away.
                if (querySnapshot.isEmpty()) {
                    callback.onDataAvailable(notifications);
                    return;
                }

                for (DocumentSnapshot data : querySnapshot.getDocuments()) {
                    try {
                        // A document that fails to map is logged and skipped; the rest of the page
                        // is still returned.
                        notifications.add(data.toObject(Notification2.class).setId(data.getId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
                callback.onDataAvailable(notifications);


            }
        });


    }


    /**
     * Loads the visible sound categories and hands them over as an ArrayList for callers that need
     * that type.
     */
    public static void loadSoundCategoryList(Context context, final DataCallback<ArrayList<SoundCategory>> callback) {

        loadSoundCategories(new DataCallback<List<SoundCategory>>() {
            @Override
            public void onDataAvailable(List<SoundCategory> data) {
                // A copy is made, so the callback's list is separate from the one
                // loadSoundCategories built.
                callback.onDataAvailable(new ArrayList<>(data));
            }
        });
    }


    /**
     * Finds visible sounds whose tags array holds the lowercased key as one whole element. Sounds
     * that SoundCategory.shouldHideSound rejects are dropped, and collection stops at limit.
     */
    @SuppressWarnings("rawtypes")
    public static void searchSounds(Context context, String queryKey, int limit, final DataCallback<List<Sound>> callback) {

        // whereArrayContains matches whole elements, so "pi" does not match a tag "piano".
        soundsCollection().whereEqualTo("isHidden", false).whereArrayContains("tags", queryKey.toLowerCase()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                if (!task.isSuccessful()) {

                    if (task.getException() != null) {
                        callback.onDataError(task.getException().toString());
                        Crashlytics.logException(task.getException());
                    } else {
                        Crashlytics.logException(new com.google.firebase.FirebaseException("Sound search listener failed for unknown reason"));
                    }
                    return;
                }
                List<Sound> soundList = new ArrayList<Sound>();
                for (final DocumentSnapshot data : task.getResult().getDocuments()) {
                    final Sound sound = data.toObject(Sound.class);

                    if (sound != null) {

                        // The second, local filter runs on each mapped sound, after the
                        // server-side isHidden filter.
                        if (!SoundCategory.shouldHideSound(context, sound)) {
                            soundList.add(sound.setId(data.getId()));
                            // The check follows each add, so a limit of 0 or less never breaks and
                            // every match is returned.
                            if (soundList.size() == limit) {
                                break;
                            }
                        }
                    }
                }
                callback.onDataAvailable(soundList);
            }
        });
    }

    /**
     * Maps every soundMasks document to a ModelConfig, in the query's order. Document ids are not
     * set.
     */
    public static void loadSoundMasks(final DataCallback<List<ModelConfig>> callback) {


        soundMasksCollection().get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                if (!task.isSuccessful() && task.getException() != null) {

                    Crashlytics.logException(task.getException());
                    task.getException().printStackTrace();
                    callback.onDataError(task.getException().getMessage());
                    return;

                }
                List<ModelConfig> categories = new ArrayList<>();

                for (DocumentSnapshot doc : task.getResult().getDocuments()) {
                    // A document that fails to map throws out of the listener; there is no
                    // per-document catch here.
                    categories.add(doc.toObject(ModelConfig.class));
                }

                callback.onDataAvailable(categories);
            }
        });
    }


    /**
     * Sets the flag that loadRecentUsers and searchUsers filter on when only chat-enabled users
     * are wanted.
     */
    public static void setSendBirdEnabled(String userId, boolean sendBirdEnabled) {
        usersCollection().document(userId).update("sendBirdEnabled", sendBirdEnabled);
    }


    /**
     * Marks all of the current user's unseen notifications as seen, using one update per document.
     */
    public static void markNotificationsSeen(ArrayList<String> notificationIds) {
        final DocumentReference user = notificationsCollection().document(TwiddleApp.getAuth().getCurrentUser().getUid());
        // The query selects by isSeen false, the same filter observeUnseenNotificationCount
        // counts, so that live count drops as these updates land.
        user.collection("notificationData").whereEqualTo("isSeen", false).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                if (!task.isSuccessful()) {
                    return;
                }


                for (DocumentSnapshot data : task.getResult().getDocuments()) {
                    // Each update is sent on its own rather than as a batch, so a failure partway
                    // leaves some notifications seen and others not.
                    user.collection("notificationData").document(data.getId()).update("isSeen", true);
                }
            }
        });


    }


    /**
     * Ads and signed-out users are ignored. Otherwise reports/{twiddleId}/{uid} is set to true.
     */
    public static void reportTwiddle(Twiddle2 twiddle) {
        if (twiddle.isAd || TwiddleApp.getAuth().getCurrentUser() == null) {
            return;
        }


        // Keyed by uid, so reporting the same twiddle again overwrites one entry instead of adding
        // a new one.
        DatabaseReference reportRef = TwiddleApp.getDatabase().getReference().child("reports").child(twiddle.id).child(TwiddleApp.getAuth().getCurrentUser().getUid());

        reportRef.setValue(true);

    }

    /**
     * Reads each user document in parallel and answers, in the order of ids, every one that loads
     * and maps. ids cover pages 0 to page, and failures at index page * pageSize or later count
     * toward the current page. If at least pageSize / 2 of those fail, it answers
     * onDataError("new") instead, and the paging callers then reload one page further.
     */
    public static void loadUsersByIds(ArrayList<String> ids, final int page,
                                      final int pageSize, final DataCallback<ArrayList<User>> callback) {
        final ArrayList<User> users = new ArrayList<>();

        final AtomicInteger errorCount = new AtomicInteger(0);

        // The tasks list keeps the order of ids, and the loop below walks it by index, so results
        // follow that order.
        final ArrayList<Task<DocumentSnapshot>> tasks = new ArrayList<>();

        for (String id : ids) {
            tasks.add(usersCollection().document(id).get());
        }

        // whenAllComplete waits for every read whether it succeeds or fails, so one failure does
        // not stop the others from being counted.
        Tasks.whenAllComplete(tasks).addOnCompleteListener(new OnCompleteListener<List<Task<?>>>() {
            @Override
            public void onComplete(@NonNull Task<List<Task<?>>> task) {

                // Counts only failures inside the current page's index range, as opposed to
                // errorCount, which counts all of them.
                int errorCountBeforeSuccess = 0;


                // The index i matters: it decides whether a failure falls in the current page.
                for (int i = 0; i < tasks.size(); i++) {
                    Task<DocumentSnapshot> snapTask = tasks.get(i);
                    if (!snapTask.isSuccessful()) {
                        //log the error
                        if (i >= page * pageSize) {
                            // Example: page 1 with pageSize 10 counts failures at indexes 10 and
                            // up, and 5 of them reach the threshold 10 / 2 = 5.
                            errorCountBeforeSuccess++;
                        }
                        // Every failure adds to the total that is logged below.
                        errorCount.addAndGet(1);
                        if (snapTask.getException() != null) {
                            Crashlytics.logException(snapTask.getException());
                        }
                        continue;
                    }

                    //Safely parse user data
                    try {
                        // A missing user document maps to null, so setId throws and it is counted
                        // as a failure, the same as a failed read.
                        users.add(snapTask.getResult().toObject(User.class).setId(snapTask.getResult().getId()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Flags the id of the failing user as a custom key in crash reports.
                        Crashlytics.setBool(snapTask.getResult().getId(), false);
                        //increase the error count
                        errorCount.addAndGet(1);
                        //add to error count before success if we are just getting into a page range
                        if (i >= page * pageSize) {
                            errorCountBeforeSuccess++;
                        }
                    }
                }

                // One summary exception is logged per call, giving the total failure count.
                if (errorCount.get() > 0) {
                    //log the error
                    Crashlytics.logException(
                            new Exception(errorCount.get() + " documents failed when reading profile snapshots"));
                }
                // Integer division: pageSize 1 gives a threshold of 0, so every such call answers
                // "new", and pageSize 3 needs one failure.
                if (errorCountBeforeSuccess >= (pageSize / 2)) {
                    callback.onDataError("new");
                    return;
                }
                // The list holds successes from all pages, not only the current one.
                callback.onDataAvailable(users);
            }
        });
    }

    /**
     * Both name fields change in one update call, so they are written together.
     */
    public static void setName(String userId, String firstName, String lastName) {


        usersCollection().document(userId).update("firstname", firstName, "lastname", lastName);
    }


    /**
     * Type 4 lists the user's followers and type 3 the users they follow; any other type returns
     * without calling back. The listener is attached on each ON_RESUME and removed on each
     * ON_PAUSE, so changes to the list while the fragment is resumed deliver a new result.
     */
    public static void loadFollowListUsers(final Fragment fragment, final int type,
                                           final String userId, final int pageSize,
                                           final int page, final DataCallback<ArrayList<User>> callback) {

        com.google.firebase.database.Query ref;
        // Both cases read a map of user id to boolean, written by followUser and unfollowUser.
        switch (type) {

            // followers of the user
            case 4:
                ref = TwiddleApp.getDatabase().getReference().child("followed").child(userId);

                break;

            // users the user follows
            case 3:
                ref = TwiddleApp.getDatabase().getReference().child("follows").child(userId);

                break;

            // Unknown types leave the callback without an answer.
            default:
                return;
        }

        // orderByValue().equalTo(true) drops false entries on the server, so unfollowed users do
        // not use up the limit. page 0 with pageSize 15 reads the first 15, and page 1 reads 30.
        final com.google.firebase.database.Query paginatedQuery = ref.orderByValue().equalTo(true).limitToFirst((page + 1) * (pageSize));


        // PagedListener keeps these arguments, so a "new" result can reload the list one page
        // further through PagedCallback.
        final ValueEventListener listener = new PagedListener(page, pageSize, callback, fragment, type, userId);

        // Nothing is attached until the fragment reaches ON_RESUME. An observer added to a
        // fragment that is already resumed receives ON_RESUME at once.
        fragment.getLifecycle().addObserver(new LifecycleObserver() {

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            void attach() {
                // The same listener object is attached each time, so the removal below finds it.
                paginatedQuery.addValueEventListener(listener);
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            void detach() {

                // Detached on pause, so no updates arrive while the fragment is not resumed.
                paginatedQuery.removeEventListener(listener);
            }
        });
        // keepSynced on the unfiltered reference keeps the whole list synced locally, not only the
        // current page.
        ref.keepSynced(true);


    }


    /**
     * Stores the URL's string form on the current user's document. The callback gets only success
     * or failure.
     */
    public static void setProfilePhotoUrl(Uri downloadUrl, final DataCallback<Boolean> callback) {

        usersCollection().document(TwiddleApp.getAuth().getCurrentUser().getUid()).update("profilePhotoUrl", downloadUrl.toString())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                        callback.onDataAvailable(task.isSuccessful());
                    }
                });

    }

    /**
     * Builds a User from the bundle's profile fields and saves it under users/{uid} once a free
     * username is found.
     */
    public static void createUserFromFacebook(final String uid, final Bundle data,
                                              final int attempt, final DataCallback<Boolean> callback) {
        final User user = new User();
        user.email = data.getString("email");
        user.birthday = data.getString("birthday");
        user.firstname = data.getString("first_name");
        user.lastname = data.getString("last_name");
        // The username is first.last in lowercase, with attempt appended after the first try:
        // attempt 0 gives "ab.cd" and attempt 2 gives "ab.cd2". first_name and last_name must be
        // present, or toLowerCase throws.
        user.username = String.format("%s.%s", user.firstname.toLowerCase(), user.lastname.toLowerCase()) + (attempt == 0 ? "" : attempt);
        user.profilePhotoUrl = data.getString("profile_photo");
        // The small photo is optional and is set only when the bundle carries that key.
        if (data.containsKey("profile_photo_small")) {
            user.profilePhotoSmall = data.getString("profile_photo_small");
        }
        user.facebook_id = data.getString("facebook_id");

        // The second argument is passed as an empty string.
        AuthHelper.checkUsernameAvailable(user.username, "", new DataCallback<Boolean>() {
            @Override
            public void onDataAvailable(Boolean usernameTaken) {
                // A false answer saves the user. A true answer retries with attempt + 1, and this
                // repeats until a false answer arrives.
                if (!usernameTaken) {
                    usersCollection().
                            document(uid).set(user).addOnCompleteListener(new OnCompleteListener<Void>() {

                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            callback.onDataAvailable(task.isSuccessful());
                        }
                    });
                } else {
                    // username taken, retry with the attempt number appended
                    createUserFromFacebook(uid, data, attempt + 1, callback);
                }
            }
        });

    }

    /**
     * Reports the live number of unseen notifications. The snapshot listener is registered at
     * once, removed on each ON_PAUSE and added again on the next ON_RESUME.
     */
    public static void observeUnseenNotificationCount(androidx.appcompat.app.AppCompatActivity owner,
                                                      final DataCallback<Integer> callback) {
        // The unseen count is the size of the query result for isSeen false, which
        // markNotificationsSeen updates.
        Query query = notificationsCollection().document(TwiddleApp.getAuth().getCurrentUser().getUid()).
                collection("notificationData").whereEqualTo("isSeen", false);
        EventListener<QuerySnapshot> listener = new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot unseen, @Nullable FirebaseFirestoreException e) {
                // Errors are logged, and the call below still runs.
                if (e != null) {
                    Crashlytics.logException(e);
                }
                try {
                    // On an error the snapshot is null, so size() throws and the catch reports 0.
                    callback.onDataAvailable(unseen.size());
                } catch (Exception e2) {
                    e2.printStackTrace();
                    callback.onDataAvailable(0);
                }

            }
        };
        // Holds the live registration; null means no listener is attached. The observer methods
        // swap it through this reference.
        final AtomicReference<ListenerRegistration> registration =
                new AtomicReference<>(query.addSnapshotListener(listener));


        owner.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            public void attach() {
                // The first resume keeps the registration made above; later ones replace the one
                // detach removed.
                if (registration.get() == null) registration.set(query.addSnapshotListener(listener));
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            public void detach() {
                // Removing and clearing in one step leaves null, which the next attach takes as
                // the sign to register again.
                registration.getAndSet(null).remove();
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void release() {
                // Only drops the reference; the listener was already removed by the ON_PAUSE that
                // comes before ON_DESTROY.
                registration.set(null);
            }
        });
    }


    /**
     * Reads up to three sounds named by sound1 to sound3, skipping empty ids. Answers them in that
     * slot order, leaving out failed reads and missing documents.
     */
    public static void loadTwiddleSounds(Twiddle2 twiddle, final DataCallback<ArrayList<Sound>> callback) {
        List<Task<DocumentSnapshot>> tasks = new ArrayList<>();
        // TextUtils.isEmpty covers both null and "", so an unused slot makes no read.
        if (!TextUtils.isEmpty(twiddle.sound1)) {
            tasks.add(soundsCollection().document(twiddle.sound1).get());
        }
        if (!TextUtils.isEmpty(twiddle.sound2)) {
            tasks.add(soundsCollection().document(twiddle.sound2).get());
        }
        if (!TextUtils.isEmpty(twiddle.sound3)) {
            tasks.add(soundsCollection().document(twiddle.sound3).get());
        }

        // With no ids, an empty list is answered at once without waiting on any tasks.
        if (tasks.isEmpty()) {
            callback.onDataAvailable(new ArrayList<Sound>());
            return;
        }

        // whenAllComplete waits for every read, including failed ones, so each can be checked
        // below.
        Tasks.whenAllComplete(tasks).addOnCompleteListener(new OnCompleteListener<List<Task<?>>>() {
            @Override
            public void onComplete(@NonNull Task<List<Task<?>>> task) {

                ArrayList<Sound> sounds = new ArrayList<>();
                // Iterates the captured task list, whose order follows the sound1, sound2, sound3
                // slots.
                for (Task<DocumentSnapshot> snapTask : tasks) {
                    if (!snapTask.isSuccessful()) {
                        Crashlytics.logException(snapTask.getException());
                        continue;
                    }
                    // A missing document maps to null and is skipped by the check below.
                    Sound sound = snapTask.getResult().toObject(Sound.class);
                    if (sound != null) {
                        sounds.add(sound.setId(snapTask.getResult().getId()));
                    }
                }

                callback.onDataAvailable(sounds);
            }
        });
    }


    /**
     * Finds twiddles whose tags hold the tag with its first letter in upper case and the rest in
     * lower case. Results are sorted most viewed first and capped at pageSize.
     */
    public static void searchTwiddlesByTag(Context context, String tag, int pageSize, final DataCallback<List<Twiddle2>> callback) {
        // "hELLO" becomes "Hello". tag must have at least one character, or substring(0, 1)
        // throws.
        String preferredCase = tag.substring(0, 1).toUpperCase() + tag.substring(1).toLowerCase();
        // The whole element must match; "Hell" does not match "Hello".
        twiddlesCollection().whereArrayContains("tags", preferredCase).orderBy("viewsCount",
                Query.Direction.DESCENDING).limit(pageSize).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                // A null result is handled like a failure, as "db error".
                if (!task.isSuccessful() || task.getResult() == null) {
                    if (task.getException() != null) {

                        Crashlytics.logException(task.getException());

                    }
                    callback.onDataError("db error");
                    return;
                }
                List<Twiddle2> twiddles = new ArrayList<>();
                for (DocumentSnapshot data : task.getResult().getDocuments()) {
                    try {
                        // Mapping failures are logged and the document is skipped.
                        twiddles.add(data.toObject(Twiddle2.class).setId(data.getId()));
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
                callback.onDataAvailable(twiddles);
            }
        });
    }

    /**
     * Unlike searchTwiddlesByTag, the tag is matched exactly as given and no order is applied. The
     * limit grows with page: page 2 with pageSize 5 reads 15.
     */
    public static void loadTwiddlesByTagPage(String tag, int page, int pageSize, final DataCallback<List<Twiddle2>> callback) {
        // Without orderBy, the result order is the query's default order.
        twiddlesCollection().whereArrayContains("tags", tag).limit((page + 1) * pageSize).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                if (!task.isSuccessful()) {
                    if (task.getException() != null) {

                        Crashlytics.logException(task.getException());
                    }
                    callback.onDataError("db error");
                    return;
                }
                List<Twiddle2> twiddles = new ArrayList<>();
                for (DocumentSnapshot data : task.getResult().getDocuments()) {
                    try {
                        twiddles.add(data.toObject(Twiddle2.class).setId(data.getId()));
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
                callback.onDataAvailable(twiddles);
            }
        });
    }

    /**
     * Lists the most used video tags first by videoCount. Hidden tags are dropped after the query,
     * so a page can hold fewer items than its limit.
     */
    public static void loadVideoTags(int page, int pageSize, final DataCallback<List<HashtagInfo>> callback) {
        // page 1 with pageSize 20 reads the top 40 before hidden tags are dropped.
        videoTagsCollection().orderBy("videoCount",
                Query.Direction.DESCENDING).limit((page + 1) * pageSize).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                if (!task.isSuccessful()) {
                    if (task.getException() != null) {

                        Crashlytics.logException(task.getException());
                    }
                    callback.onDataError("db error");
                    return;
                }
                List<HashtagInfo> videoTags = new ArrayList<>();
                for (DocumentSnapshot data : task.getResult().getDocuments()) {
                    try {
                        HashtagInfo hashtagInfo = data.toObject(HashtagInfo.class);
                        // Filtered here, not in the query, so hidden tags still count toward the
                        // limit.
                        if (hashtagInfo.isHidden) {
                            continue;
                        }
                        videoTags.add(hashtagInfo);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
                callback.onDataAvailable(videoTags);
            }
        });
    }


    /**
     * Listens live to the newest pageSize * (page + 1) comments of a twiddle, newest first by
     * timeShared, and delivers the whole list on every change.
     */
    public static void observeComments(final Fragment fragment, String forTwiddleId, int pageSize,
                                       final int page, final DataCallback<List<Twiddle>> callback) {

        // addComment and updateComment both set timeShared, so a new or edited comment moves to
        // the top.
        final Query query = commentsCollection().document(forTwiddleId).collection("commentData").
                orderBy("timeShared", Query.Direction.DESCENDING).limit(pageSize * (page + 1));
        final EventListener<QuerySnapshot>
                listener = new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot commentSnaps, @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    //log the error
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }

                // On an error the snapshot is null and nothing is delivered for that event.
                if (commentSnaps == null) {
                    return;
                }

                // An empty snapshot delivers an empty list, so the caller can clear what it shows.
                if (commentSnaps.isEmpty()) {
                    callback.onDataAvailable(new ArrayList<Twiddle>());
                    return;
                }

                ArrayList<Twiddle> comments = new ArrayList<>();

                for (DocumentSnapshot snapshot : commentSnaps.getDocuments()) {
                    // setId gives callers the document id that updateComment and deleteComment
                    // take.
                    comments.add(snapshot.toObject(Twiddle.class).setId(snapshot.getId()));
                }
                callback.onDataAvailable(comments);
            }
        };

        // Registered at once, not on the first ON_RESUME.
        final AtomicReference<ListenerRegistration> registration = new AtomicReference<>(query.addSnapshotListener(listener));
        // Holds the listener, so ON_RESUME can register it again after a pause.
        final AtomicReference<EventListener<QuerySnapshot>> listenerReference = new AtomicReference<>(listener);
        fragment.getLifecycle().addObserver(new LifecycleObserver() {

            // Lets ON_RESUME register again only after a pause, because the first registration was
            // already made above.
            boolean paused = false;

            @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
            void removeListener() {
                // Removes the current registration; a later resume replaces it with a new one.
                registration.get().remove();
                paused = true;
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            void release() {
                // Drops the held listener when the fragment is destroyed.
                listenerReference.set(null);
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
            void addListener() {
                // Skips the first resume, which would otherwise add a second listener next to the
                // one made at once.
                if (paused) {
                    registration.set(query.addSnapshotListener(listenerReference.get()));
                    paused = false;
                }
            }

        });
    }

    /**
     * Matches the lowercased key against each twiddle's hashtags array, most viewed first, with
     * the growing limit pageSize * (page + 1).
     */
    public static void loadTwiddlesByHashtag(String hashtagKey,
                                             final DataCallback<ArrayList<Twiddle2>> callback,
                                             int page, int pageSize) {

        // Lowercasing lets "Music" and "music" find the same twiddles.
        twiddlesCollection().whereArrayContains("hashtags", hashtagKey.toLowerCase()).orderBy("viewsCount",
                Query.Direction.DESCENDING).limit(pageSize * (page + 1)).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                ArrayList<Twiddle2> list = new ArrayList<>();

                // Success with a result maps each document and drops those
                // AppUtils.isInvalidTwiddle rejects.
                if (task.isSuccessful() && task.getResult() != null) {
                    for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {

                        Twiddle2 twiddle = snapshot.toObject(Twiddle2.class);
                        if (AppUtils.isInvalidTwiddle(twiddle)) {
                            continue;
                        }
                        list.add(twiddle.setId(snapshot.getId()));


                    }
                    callback.onDataAvailable(list);
                    return;
                }
                // Reached for a failed task or a null result.
                Crashlytics.logException(task.getException());
                callback.onDataError("Failed to get data");
            }
        });
    }


    /**
     * Loads up to 60 users with the highest followedCount, optionally only chat-enabled ones. The
     * signed-in user is left out unless the session is anonymous.
     */
    public static void loadRecentUsers(final boolean sendBirdEnabledOnly,
                                       final DataCallback<ArrayList<User>> callback) {


        Query query = usersCollection().orderBy("followedCount",
                Query.Direction.DESCENDING);
        // The chat filter is added after orderBy and before the limit.
        if (sendBirdEnabledOnly) {
            query = query.whereEqualTo("sendBirdEnabled", true);
        }
        // A fixed limit of 60; this method has no paging.
        query.limit(60).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (!task.isSuccessful()) {
                    if (task.getException() != null) {
                        callback.onDataError(task.getException().toString());
                        Crashlytics.logException(task.getException());
                    } else {
                        Crashlytics.logException(new com.google.firebase.FirebaseException("User listener failed for unknown reason"));
                    }
                    callback.onDataError("failed to load");
                    return;
                }


                ArrayList<User> userList = new ArrayList<>();

                for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                    try {
                        // An anonymous session keeps every user. Otherwise the current user's own
                        // document is skipped.
                        if (TwiddleApp.isAnonymous() ||
                                !TwiddleApp.isAnonymous() && !snapshot.getId().equals(TwiddleApp.getAuth().getCurrentUser().getUid())) {
                            userList.add(snapshot.toObject(User.class).setId(snapshot.getId()));
                        }
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
                callback.onDataAvailable(userList);
            }
        });
    }


    /**
     * Maps the top pageSize hashtag documents, ordered by hashtagsCount with the highest first, to
     * PostDraft objects.
     */
    public static void loadTrendingHashtags(int pageSize, final DataCallback<List<PostDraft>> callback) {

        hashtagsCollection().orderBy("hashtagsCount",
                Query.Direction.DESCENDING).limit(pageSize).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (!task.isSuccessful()) {
                            if (task.getException() != null) {
                                callback.onDataError(task.getException().toString());
                                Crashlytics.logException(task.getException());
                            } else {
                                Crashlytics.logException(new com.google.firebase.FirebaseException("Hashtag listener failed for unknown reason"));
                            }
                            return;
                        }
                        // toObjects maps every document in order. Ids are not set here.
                        List<PostDraft> hashtags = task.getResult().toObjects(PostDraft.class);
                        callback.onDataAvailable(hashtags);
                    }
                });
    }


    /**
     * Range search over usernames in userPublicInfo. The matching ids are then read from users in
     * parallel and returned in the order of the range query, optionally only chat-enabled users.
     */
    public static void searchUsers(String queryValue, final boolean sendBirdEnabledOnly,
                                   int pageSize, final DataCallback<List<User>> callback) {

        // Lowercased, so the search compares against lowercase usernames.
        String lowerQuery = queryValue.toLowerCase();
        // The upper bound replaces the last character with "z": "abc" covers "abc" to "abz", and
        // "a" covers "a" to "az". An empty query makes substring(0, -1) throw.
        userPublicInfoCollection().whereGreaterThanOrEqualTo("username", lowerQuery)
                .whereLessThanOrEqualTo("username", lowerQuery.length() == 1 ? lowerQuery + "z" : lowerQuery.substring(0,
                        lowerQuery.length() - 1) + "z").limit(pageSize).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull final Task<QuerySnapshot> task) {
                if (!task.isSuccessful() || task.getResult() == null) {
                    if (task.getException() != null) {
                        callback.onDataError(task.getException().toString());
                        Crashlytics.logException(task.getException());
                    } else {
                        Crashlytics.logException(new com.google.firebase.FirebaseException("User listener failed for unknown reason"));
                    }
                    return;
                }
                // userPublicInfo ids are used as users document ids, so both collections share the
                // same keys.
                final List<Task<DocumentSnapshot>> userTasks = new ArrayList<>();

                for (final DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                    userTasks.add(usersCollection().document(snapshot.getId()).get());
                }

                // whenAllComplete waits for every profile read. A failed read throws from
                // getResult inside the try below and is logged and skipped.
                Tasks.whenAllComplete(userTasks).addOnCompleteListener(new OnCompleteListener<List<Task<?>>>() {
                    @Override
                    public void onComplete(@NonNull Task<List<Task<?>>> allUserProfile) {
                        List<User> userList = new ArrayList<>();
                        for (Task<DocumentSnapshot> snapTask : userTasks) {
                            if (!task.isSuccessful()) {
                                Crashlytics.logException(task.getException());
                                continue;
                            }

                            try {
                                final User mUser = snapTask.getResult().toObject(User.class).setId(snapTask.getResult().getId());
                                // With sendBirdEnabledOnly, users without the flag are dropped
                                // after loading, so fewer than pageSize may come back.
                                if (sendBirdEnabledOnly && !mUser.sendBirdEnabled) {
                                    continue;
                                }
                                userList.add(mUser);
                            } catch (Exception e) {
                                Crashlytics.logException(e);
                            }
                        }

                        callback.onDataAvailable(userList);
                    }
                });
            }
        });
    }

    /**
     * Loads only categories with isHidden false, and sets each one's document id.
     */
    public static void loadSoundCategories(final DataCallback<List<SoundCategory>> callback) {
        // The hidden filter runs on the server, so hidden categories are never downloaded.
        soundCategoriesCollection().whereEqualTo("isHidden", false).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (!task.isSuccessful() || task.getResult() == null) {
                    if (task.getException() != null) {
                        Crashlytics.logException(task.getException());
                    }
                    callback.onDataError("db error");
                    return;
                }

                List<SoundCategory> soundCategoryList = new ArrayList<>();
                for (DocumentSnapshot data : task.getResult().getDocuments()) {
                    try {

                        // A category that fails to map is logged and skipped.
                        soundCategoryList.add(data.toObject(SoundCategory.class).setId(data.getId()));
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
                callback.onDataAvailable(soundCategoryList);
            }
        });

    }


    /**
     * Returns every visible sound in the category. The server drops isHidden sounds, and
     * SoundCategory.shouldHideSound filters the rest locally.
     */
    public static void loadSoundsByCategory(final Context context, String categoryId,
                                            int page, int pageSize, final DataCallback<List<Sound>> callback) {


        // Two equality filters, category and isHidden; the query has no limit.
        soundsCollection().whereEqualTo("category", categoryId).whereEqualTo("isHidden", false).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (!task.isSuccessful() || task.getResult() == null) {
                    if (task.getException() != null) {
                        Crashlytics.logException(task.getException());
                    }
                    callback.onDataError("db error");
                    return;
                }
                List<Sound> soundList = new ArrayList<>();
                for (DocumentSnapshot data : task.getResult().getDocuments()) {
                    final Sound sound = data.toObject(Sound.class);
                    try {
                        // The check runs inside the try, so a sound that makes it throw is logged
                        // and skipped.
                        if (!SoundCategory.shouldHideSound(context, sound))
                            soundList.add(sound.setId(data.getId()));

                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
                callback.onDataAvailable(soundList);
            }
        });
    }


    /**
     * Reads the soundId field of each of the current user's favouriteSounds documents. The same id
     * can appear twice if addFavouriteSound stored it twice.
     */
    public static void loadFavouriteSoundIds(final DataCallback<List<String>> callback, boolean sortByTime) {

        // Without a user, "Null user" is reported before any query is made.
        if (TwiddleApp.getAuth().getCurrentUser() == null) {
            callback.onDataError("Null user");
            return;
        }

        Query query =
                usersCollection().document(TwiddleApp.getAuth().getCurrentUser().getUid()).collection("favouriteSounds");

        // sortByTime orders newest additions first by the timeAdded that addFavouriteSound stores.
        if (sortByTime) {
            query = query.orderBy("timeAdded", Query.Direction.DESCENDING);
        }
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                if (!task.isSuccessful()) {
                    Crashlytics.logException(task.getException());
                    callback.onDataError("db error");
                    return;
                }

                ArrayList<String> ids = new ArrayList<>();
                for (DocumentSnapshot doc : task.getResult().getDocuments()) {
                    // A document without soundId adds a null entry.
                    ids.add(doc.getString("soundId"));
                }

                callback.onDataAvailable(ids);
            }
        });

    }


    /**
     * Loads the favourite ids newest first, reads each sound in parallel, and answers those that
     * exist and are not hidden, in the same order.
     */
    public static void loadFavouriteSounds(final Context context, final DataCallback<List<Sound>> callback) {

        loadFavouriteSoundIds(new DataCallback<List<String>>() {
            @Override
            public void onDataAvailable(List<String> data) {

                final List<Sound> favouriteSounds = new ArrayList<>();

                List<Task<DocumentSnapshot>> tasks = new ArrayList<>();
                // Each id becomes a document read in the sounds collection.
                for (String sound : data) {
                    tasks.add(soundsCollection().document(sound).get());
                }

                // whenAllComplete waits for every read, so each one's outcome can be checked
                // below.
                Tasks.whenAllComplete(tasks).addOnCompleteListener(new OnCompleteListener<List<Task<?>>>() {
                    @Override
                    public void onComplete(@NonNull Task<List<Task<?>>> task) {
                        if (!task.isSuccessful()) {
                            Crashlytics.logException(task.getException());
                            callback.onDataError("db error");
                            return;
                        }

                        // The result lists the same tasks in the same order they were passed in,
                        // so the cast gives back the sound reads in favourite order.
                        for (Task<DocumentSnapshot> soundTask : (List<Task<DocumentSnapshot>>) (List<?>) task.getResult()) {
                            if (!soundTask.isSuccessful()) {
                                Crashlytics.logException(soundTask.getException());
                                continue;
                            }

                            DocumentSnapshot soundData = soundTask.getResult();
                            // Missing sound documents are skipped, so a removed sound drops out of
                            // the favourites without error.
                            if (soundData != null && soundData.exists()) {
                                Sound sound = soundData.toObject(Sound.class).setId(soundData.getId());

                                // Hidden sounds stay stored as favourites but are not shown.
                                if (SoundCategory.shouldHideSound(context, sound)) {
                                    continue;
                                }

                                favouriteSounds.add(sound);
                            }
                        }

                        callback.onDataAvailable(favouriteSounds);
                    }
                });
            }

            @Override
            public void onDataError(String error) {
                // A failure to load the ids is passed straight to the caller.
                callback.onDataError(error);
            }
        }, true);

    }


    /**
     * Adds a favouriteSounds document holding soundId and the current time, and updates the shared
     * cache at once.
     */
    public static void addFavouriteSound(String soundId) {

        if (TwiddleApp.isSignedOut()) {
            return;
        }
        // timeAdded is what loadFavouriteSoundIds sorts on when sortByTime is true.
        HashMap<String, Object> sound = new HashMap<>();

        sound.put("soundId", soundId);
        sound.put("timeAdded", System.currentTimeMillis());

        // add() creates a new document each time, so favouriting twice stores two entries, and
        // removeFavouriteSound deletes only one of them.
        usersCollection().document(TwiddleApp.getAuth().getCurrentUser().getUid()).collection("favouriteSounds").add(sound);


        // Updated right away, so loadFavouriteSoundFlag reports the sound before the write reaches
        // the server; skipped while the cache is not loaded.
        if (favouriteSoundIds != null && favouriteSoundIds.items != null) {
            favouriteSoundIds.items.add(soundId);
        }
    }


    /**
     * Range search on the hashtag text, with the same bound rule as searchUsers. The query is used
     * as given, so its case must match the stored text.
     */
    public static void searchHashtags(String query, int pageSize, final DataCallback<List<PostDraft>> callback) {


        // "ab" covers "ab" to "az", and "a" covers "a" to "az". An empty query makes substring(0,
        // -1) throw.
        hashtagsCollection().whereGreaterThanOrEqualTo("text", query).whereLessThanOrEqualTo("text",
                query.length() == 1 ? query + "z" : query.substring(0, query.length() - 1) + "z")
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull final Task<QuerySnapshot> task) {
                if (!task.isSuccessful()) {
                    if (task.getException() != null) {
                        callback.onDataError(task.getException().toString());
                        Crashlytics.logException(task.getException());
                    } else {
                        Crashlytics.logException(new com.google.firebase.FirebaseException("Hashtag search listener failed for unknown reason"));
                    }
                    return;
                }


                // Mapped straight to PostDraft objects in the query's order.
                List<PostDraft> draftList = task.getResult().toObjects(PostDraft.class);

                callback.onDataAvailable(draftList);

            }
        });

    }

    /**
     * parse hashtags without the pound (#) sign and also associate twiddles with hashtags in db
     */
    public static void extractHashtags(List<String> hashtags, String twiddleId, ArrayList<String> validHashtags) {
        //save the hashtags
        for (String hashtag : hashtags) {
            // Removes every "#", not only a leading one: "#a#b" becomes "ab".
            hashtag = hashtag.replace("#", "");
            // Skips empty results and a lone space. Other whitespace-only tags go on to the key
            // check.
            if (TextUtils.isEmpty(hashtag) || hashtag.equals(" ")) {
                continue;
            }
            // Tags that are not valid Realtime Database keys are left out of both validHashtags
            // and the links.
            if (AppUtils.isValidDatabaseKey(hashtag)) {
                validHashtags.add(hashtag);
                //save hashtag-twiddle relationship
                addHashtagTwiddle(hashtag, twiddleId);
            }


        }
    }

    /**
     * Simple function that updates a comment
     *
     * @param twiddleId    id of the twiddle we intend to update in comments collection
     */
    public static void updateComment(String twiddleId, String commentId, String updatedText,
                                     final DataCallback<Boolean> dataCallback) {
        // Also moves timeShared to now, so an edited comment sorts as newest in observeComments.
        commentsCollection().document(twiddleId).collection("commentData").document(commentId).update(
                "text", updatedText, "timeShared", System.currentTimeMillis()).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                dataCallback.onDataAvailable(task.isSuccessful());
                if (!task.isSuccessful()) {
                    //log the error
                    Crashlytics.logException(task.getException());
                }
            }
        });
    }


    /**
     * Deletes a comment
     *
     * @param twiddleId    id of the twiddle we intend to update in comments collection
     */
    public static void deleteComment(String twiddleId, String commentId,
                                     final DataCallback<Boolean> dataCallback) {
        // Only the commentData document is removed. The callback gets whether the delete
        // succeeded.
        commentsCollection().document(twiddleId).collection("commentData").document(commentId).delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                dataCallback.onDataAvailable(task.isSuccessful());
                if (!task.isSuccessful()) {
                    //log the error
                    Crashlytics.logException(task.getException());
                }
            }
        });
    }

}
