/*
 * Builds a chooser intent that offers gallery and camera apps, then turns the activity result into
 * a downscaled, upright Bitmap. createPickerIntent gives each app that resolves either intent its
 * own entry pinned to that app's package. The camera is told to write into the cache file from
 * getPhotoFile. getImageFromResult decides whether the result came from that file, stores the
 * chosen Uri in the static selectedImage, decodes and shrinks it, then rotates it. Camera files
 * are rotated by their EXIF tag and gallery items by the media store orientation column. Camera
 * detection relies on getPhotoFile yielding the same path at both calls.
 */
package com.braritia.twiddle.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {
    /**
     * Written by getImageFromResult on every RESULT_OK, so it keeps the most recently picked image
     * afterwards.
     */
    public static Uri selectedImage;

    public static Intent createPickerIntent(Context context) {
        List<Intent> intentList = new ArrayList<>();

        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePhotoIntent.putExtra("return-data", true);
        // The camera writes its full image to this cache file rather than returning it in the
        // result, which is why getImageFromResult reads the same file back.
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(getPhotoFile(context)));

        // Gallery apps are added before camera apps, so when any camera app resolves, the last
        // entry, which becomes the chooser's main intent, is a camera app.
        intentList = addResolvingIntents(context, intentList, pickIntent);
        intentList = addResolvingIntents(context, intentList, takePhotoIntent);

        Intent chooserIntent = null;
        // When no app handles either intent the method returns null, so callers must check before
        // starting it.
        if (intentList.size() > 0) {
            // Removing the last entry keeps it from being listed twice, once as the chooser target
            // and again among EXTRA_INITIAL_INTENTS.
            chooserIntent = Intent.createChooser(intentList.remove(intentList.size() - 1),
                    "Pick a way to select your profile photo");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    intentList.toArray(new Parcelable[]{}));
        }

        return chooserIntent;
    }

    public static File getPhotoFile(Context context) {
        File photo = new File(context.getExternalCacheDir(), "userPhoto");
        photo.getParentFile().mkdirs();
        return photo;
    }

    /**
     * Reads the ORIENTATION column of the first row for a media store Uri and returns it in
     * degrees; a null cursor, an empty result or any query failure gives 0.
     */
    public static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = null;
        String projection [] = new String[1];
        projection[0] = MediaStore.Images.ImageColumns.ORIENTATION;
        int rotation = 0;
        try {
            cursor = context.getContentResolver().query(photoUri,
                    projection, null, null, null);

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    rotation = cursor.getInt(cursor.getColumnIndex(projection[0]));
                }
            }

        } catch (Exception e) {
            // fall back to no rotation
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        return rotation;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270 degrees; normal, flipped or unknown tags and
     * any read failure give 0. ExifInterface is given the Uri's path, so this works for file Uris
     * such as the one from getPhotoFile.
     */
    private static int getExifRotation(Context context, Uri photoUri) {
        int rotation = 0;
        try {
            context.getContentResolver().notifyChange(photoUri, null);
            ExifInterface ei = new ExifInterface(photoUri.getPath());
            int exifOrientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (exifOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rotation;
    }


    private static List<Intent> addResolvingIntents(Context context, List<Intent> intentList, Intent intent) {
        PackageManager pm = context.getPackageManager();
        // Each matching activity gets its own copy of the intent with its package set, so the
        // chooser shows the apps as separate entries.
        List<ResolveInfo> pickIntentActivities = pm.queryIntentActivities(intent, 0);

        for (ResolveInfo info : pickIntentActivities) {
            String intentPackageName = info.activityInfo.packageName;
            Intent resolvingIntent = new Intent(intent);
            resolvingIntent.setPackage(intentPackageName);

            intentList.add(resolvingIntent);

            Log.d("ImagePicker", "Intent: " + intent.getAction() + " package: " + intentPackageName);
        }
        // The list passed in is filled and returned, so both calls in createPickerIntent add to
        // one list.
        return intentList;
    }

    /**
     * @param context hosting activity context
     * @param resultCode activity result code
     * @param data activity result data
     * @return Bitmap of Uri available in resulting intent or resized existing photo file
     */
    public static Bitmap getImageFromResult(Context context, int resultCode,
                                            Intent data) throws FileNotFoundException {
        Log.d("ImagePicker", "getImageFromResult, resultCode: " + resultCode);

        Bitmap bm = null;
        File photoFile = getPhotoFile(context);
        if (resultCode == Activity.RESULT_OK) {
            // A null result intent, a null data Uri, or a Uri whose text contains the cache file
            // path all count as a camera result; anything else is a gallery pick.
            boolean isCamera = data == null || data.getData() == null
                    || data.getData().toString().contains(photoFile.toString());
            if (isCamera) {
                selectedImage = Uri.fromFile(photoFile);
            } else {
                selectedImage = data.getData();
            }

            Log.d("ImagePicker", "selectedImage: " + selectedImage);

            // A result code other than RESULT_OK skips decoding and the method returns null.
            bm = decodeResizedBitmap(context, selectedImage);

            bm = rotateBitmap(bm, getRotation(context, selectedImage, isCamera));

        }

        return bm;
    }


    private static Bitmap decodeResizedBitmap(Context context, Uri selectedImage) throws  FileNotFoundException {
        Bitmap bmp = null;

        InputStream input = context.getContentResolver().openInputStream(selectedImage);
        bmp = BitmapFactory.decodeStream(input);

        int width = bmp.getWidth();
        int height = bmp.getHeight();

        // Each pass divides both sides by 1.5 and truncates until both are at most 1024; 4000x3000
        // becomes 2666x2000, 1777x1333, 1184x888, then 789x592 after four passes.
        while (width > 1024 || height > 1024) {
            bmp = Bitmap.createScaledBitmap(bmp, (int) (width / 1.5f), (int) (height / 1.5f), false);
            Log.d("ImagePicker", "resizer: new bitmap width = " + bmp.getWidth());

            width = bmp.getWidth();
            height = bmp.getHeight();
        }

        // Round-trips the scaled bitmap through JPEG at quality 90 and decodes it again, so the
        // result carries JPEG compression loss.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bmp = BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));

        return bmp;
    }

    private static int getRotation(Context context, Uri selectedImage, boolean isCamera) {
        int rotate;
        // Camera files are read for EXIF data, while gallery picks use the media store column,
        // since only the camera result is a plain file path.
        if (isCamera) {
            rotate = getExifRotation(context, selectedImage);
        } else {
            rotate = getOrientation(context, selectedImage);
        }
        Log.d("ImagePicker", "Image rotation: " + rotate);
        return rotate;
    }

    /**
     * A rotation of 0 returns the same bitmap; otherwise a new bitmap is made with filtering, and
     * 90 or 270 swaps the sides, so 789x592 becomes 592x789.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int rotate) {
        if (rotate != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }
}
