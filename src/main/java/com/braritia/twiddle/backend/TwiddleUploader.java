/*
 * Uploads user content to Firebase Storage and reports the outcome through DataCallback.
 * uploadProfilePhoto compresses a bitmap to JPEG, uploads the bytes, then resolves the download
 * URL for the callback. publishTwiddle takes a fresh Firestore document id, uploads the video
 * under it, resolves the video URL, fills a Twiddle2 from the Bundle and the session, uploads the
 * thumbnail and finally writes the document, reporting the post id. It sets AppSession's enabled
 * flag at the start and clears it when the upload fails or the document write succeeds or fails.
 */
package com.braritia.twiddle.backend;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.gms.tasks.OnSuccessListener;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.storage.UploadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.StorageReference;
import com.braritia.twiddle.AppSession;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.database.FirestoreSetup;
import com.braritia.twiddle.model.Twiddle2;
import com.braritia.twiddle.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

public class TwiddleUploader {

  /**
   * A null bitmap is reported as a null Uri through onDataAvailable, not as an error.
   */
  public static void uploadProfilePhoto(final String userId, Bitmap original, final DataCallback<Integer> progressCallback,
      final DataCallback<Uri> callback){
    if (original == null){
      callback.onDataAvailable(null);
      return;
    }
    // publishTwiddle sets 30 s on the same default instance, so the limit comes from whichever
    // method ran last.
    FirebaseStorage.getInstance().setMaxUploadRetryTimeMillis(10000);

    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
    original.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
    byte[] byteArray = outStream.toByteArray();
    // The bytes are already copied out, so recycling is safe here; the caller's bitmap is unusable
    // afterwards.
    original.recycle();

    // Each user has a single fixed path, profilePhoto/<userId>/<userId>.jpg, so a new upload
    // replaces the earlier photo.
    final StorageReference storageRef = TwiddleApp.getStorage().getReference().child("profilePhoto").child(userId).child(userId + ".jpg");
    UploadTask task = storageRef.putBytes(byteArray);
    // The percentage is truncated by the int cast, e.g. 999 of 1000 bytes gives 99.
    if (progressCallback != null)
      task.addOnProgressListener(taskSnapshot -> progressCallback.onDataAvailable(
          (int) (((float) taskSnapshot.getBytesTransferred() / (float) taskSnapshot.getTotalByteCount()) * 100)));
    // Upload success alone is not reported; only the result of the follow-up download URL lookup
    // reaches the callback.
    task.addOnSuccessListener(taskSnapshot -> storageRef.getDownloadUrl().addOnCompleteListener(urlTask -> {
      if (urlTask.isSuccessful()) callback.onDataAvailable(urlTask.getResult());
      else {
        if (urlTask.getException() != null) Crashlytics.logException(urlTask.getException());
        callback.onDataError("Getting download url failed");
      }
    }));
    task.addOnFailureListener(e -> callback.onDataError(e.getMessage()));
  }

  //region TWIDDLE PUBLISHING
  public static void publishTwiddle(Context context, Uri file, Bundle data, final DataCallback<String> callback, OnProgressListener<StorageTask.TaskSnapshot> progressListener){
    FirebaseStorage.getInstance().setMaxUploadRetryTimeMillis(30000);

    AppSession.getInstance().enabled = true;
    // document() without an argument creates a reference with a generated id and writes nothing,
    // so the video, the thumbnail and the later document all share this id.
    String postId = FirestoreSetup.getFirestore().collection("twiddles").document().getId();

    // Both files sit under twiddles/<uid>/, as <postId>.mp4 and <postId>.jpg.
    final StorageReference storageRef = TwiddleApp.getStorage().getReference().child("twiddles").child(TwiddleApp.getAuth().getCurrentUser().getUid()).child(postId + ".mp4");
    final StorageReference storageRefThumbnail = TwiddleApp.getStorage().getReference().child("twiddles").child(TwiddleApp.getAuth().getCurrentUser().getUid()).child(postId + ".jpg");
    UploadTask task = storageRef.putFile(file);
    task.addOnProgressListener(progressListener);
    task.addOnSuccessListener(taskSnapshot -> storageRef.getDownloadUrl().addOnCompleteListener(urlTask -> {
      if (urlTask.isSuccessful()) {
        final Twiddle2 twiddle = new Twiddle2();
        twiddle.locale = Locale.getDefault().getISO3Country();

        // Coordinates are set only when the session has a location; otherwise Twiddle2 keeps its
        // own values.
        if (AppSession.getInstance().location != null){
          twiddle.longitude = AppSession.getInstance().location.getLongitude();
          twiddle.latitude = AppSession.getInstance().location.getLatitude();
        }
        twiddle.description = data.getString("description");
        twiddle.location = data.getString("location");
        twiddle.postedById = TwiddleApp.getAuth().getCurrentUser().getUid();
        twiddle.videoUrl = urlTask.getResult().toString();
        twiddle.sound1 = data.getString("sound1");
        twiddle.sound2 = data.getString("sound2");
        twiddle.sound3 = data.getString("sound3");
        twiddle.sound1_category = data.getString("sound_category1");
        twiddle.sound2_category = data.getString("sound_category2");
        twiddle.sound3_category = data.getString("sound_category3");
        twiddle.sound1_display = data.getString("sound_display1");
        twiddle.sound2_display = data.getString("sound_display2");
        twiddle.sound3_display = data.getString("sound_display3");
        twiddle.tags = data.getStringArrayList("tags");
        // This first list, taken from the description, is replaced inside doneTask before the
        // document is written.
        twiddle.hashtags = AppUtils.extractHashtags(twiddle.description);

        // Client clock time in milliseconds.
        twiddle.createdAt = System.currentTimeMillis();

        // The thumbnail always comes from thumbnail.jpg in the files dir. If its upload or its URL
        // lookup fails, the document is still written, only without thumbnailUrl.
        storageRefThumbnail.putFile(Uri.fromFile(new File(AppUtils.getFilesDirPath(context, "thumbnail.jpg"))))
            .addOnCompleteListener(thumbnailTask -> {

              // Shared by both thumbnail branches, so the document is written once whichever way
              // the thumbnail goes.
              Runnable doneTask = () -> {
                ArrayList<String> list = new ArrayList<>();
                // DatabaseUtilities.extractHashtags fills list from the extracted hashtags and the
                // post id, and that list becomes the stored hashtags.
                DatabaseUtilities.extractHashtags(twiddle.hashtags, postId, list);
                twiddle.hashtags = list;
                final com.google.android.gms.tasks.Task pushTask = FirestoreSetup.getFirestore().collection("twiddles").document(postId).set(twiddle);
                twiddle.setId(postId);
                pushTask.addOnSuccessListener((OnSuccessListener<Object>) aVoid -> {
                  callback.onDataAvailable(postId);
                  AppSession.getInstance().enabled = false;
                });

                // The error is reported first, then the uploaded video is deleted and its deletion
                // awaited before the flag is cleared.
                pushTask.addOnFailureListener(e -> {
                  callback.onDataError(e.getMessage());
                  try {
                    com.google.android.gms.tasks.Tasks.await(storageRef.delete());
                  } catch (ExecutionException e1) {
                    e1.printStackTrace();
                  } catch (InterruptedException e1) {
                    e1.printStackTrace();
                  }
                  AppSession.getInstance().enabled = false;
                });
              };

              if (thumbnailTask.isSuccessful()){
                storageRefThumbnail.getDownloadUrl().addOnCompleteListener(thumbnailUrlTask -> {
                  if (thumbnailUrlTask.isSuccessful()) twiddle.thumbnailUrl = thumbnailUrlTask.getResult().toString();
                  doneTask.run();
                });

              } else doneTask.run();
            });

      }
      else {
        // No document is written in this case.
        if (urlTask.getException() != null) Crashlytics.logException(urlTask.getException());
        callback.onDataError("Getting download url failed");
      }
    }));
    // Upload failure is logged, clears the flag and passes the exception message to the callback.
    task.addOnFailureListener(e -> {
      Crashlytics.logException(e);
      AppSession.getInstance().enabled = false;
      callback.onDataError(e.getMessage());
    });
  }
  //endregion
}
