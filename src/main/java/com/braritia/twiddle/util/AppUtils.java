/*
 * Static helpers used across the app: duration, count and time-ago formatting; file paths, copying
 * and reading; screen size and dp/px conversion; and intents that share videos or text, open
 * links, profiles and the sign-in page. The file-sharing methods except shareToFacebook turn a
 * File into a content Uri through getFileUri and grant read access on the intent; when the target
 * app can't be reached they show an info dialog on the UI thread. setPreference, getPreference and
 * getPreferenceOrEmpty use one SharedPreferences file, which scheduleInviteWorker reads before
 * enqueuing work. Remote-config flags decide the home screen, feed ads and recommendations.
 */
package com.braritia.twiddle.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;
import androidx.work.Data;
import androidx.work.WorkManager;

import com.crashlytics.android.Crashlytics;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.activities.FeedlineActivity;
import com.braritia.twiddle.activities.FragmentHostActivity;
import com.braritia.twiddle.activities.StartPage;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.dialogs.SoundInfoDialog;
import com.braritia.twiddle.model.Sound;
import com.braritia.twiddle.model.Twiddle2;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.receivers.InviteWorker;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no fields of its own, so every method depends only on its arguments, the Context passed in
 * and the Android or library singletons it fetches.
 */
public class AppUtils {
    public static String formatDuration(int duration) {
        String minutes, seconds;
        // Widened to float only for the comparison; the arithmetic below stays in int, so 125
        // gives 2 minutes and 5 seconds, hence "02:05". Minutes never roll into hours: 3725 gives
        // "62:05".
        float originalDuration = duration;
        if (originalDuration >= 60) {
            int numOfMinutes = duration / 60;
            minutes = "" + (numOfMinutes >= 10 ? numOfMinutes : "0" + numOfMinutes);
            duration -= (numOfMinutes * 60);
        } else {
            minutes = "00";
        }
        minutes += ":";
        seconds = "" + (duration >= 10 ? duration : "0" + duration);

        return minutes + seconds;
    }

    public static String createTimestamp() {
        // Yields day-month-two-digit-year, an underscore, then hours.minutes in the default
        // locale; the pattern has no slashes or colons, so the result can sit in a file name.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("dd-MM-yy_HH.mm");
        return dateFormatter.format(new Date());
    }

    /*
     * Get the size of the navigation bar
     */
    public static Point getNavigationBarSize(Context context) {
        // Compares the app's usable area with the full physical size; the side that is shorter is
        // taken to be where the bar sits, and the other dimension is copied from the usable size.
        // A landscape device of real width 2000 and usable width 1850 yields a point of width 150.
        Point appUsableSize = getDisplaySize(context);
        Point realScreenSize = getRealDisplaySize(context);

        // navigation bar on the side
        if (appUsableSize.x < realScreenSize.x) {
            return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
        }

        // navigation bar at the bottom
        if (appUsableSize.y < realScreenSize.y) {
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }

        // navigation bar is not present
        return new Point();
    }

    public static Point getRealDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point realSize = new Point();
        // getRealSize exists from API 17; older devices call the hidden getRawWidth and
        // getRawHeight by reflection, and if either lookup or call fails the missing side stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            display.getRealSize(realSize);
        } else {
            // For pre-4.2 devices
            try {
                realSize.x = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                realSize.y = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException ignored) {

            }
        }

        return realSize;
    }

    public static void openUrl(Context context, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        String httpAddition = URLUtil.isValidUrl(url) ? "" : "http://";
        i.setData(Uri.parse(httpAddition + url));
        // The activity is started from the application context, which has no task of its own, so
        // NEW_TASK is required there.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Any failure, including no app able to view the Uri, is printed and sent to
            // Crashlytics instead of reaching the caller.
            context.getApplicationContext().startActivity(i);
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    public static void shareToWhatsApp(Activity context, File twiddleFile) {
        Uri videoUri = AppUtils.getFileUri(context, twiddleFile);
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("video/*");
        // Pinning the package sends the intent only to that app; if it isn't installed
        // startActivity throws and the catch below shows the install hint.
        shareIntent.setPackage("com.whatsapp");
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
        try {
            context.startActivity(shareIntent);
        } catch (Exception e) {
            Crashlytics.logException(e);
            context.runOnUiThread(() -> UiUtils.showInfoDialog(context, "Warning", String.format(context.getString(R.string.make_sure_app_installed), "WhatsApp")));
        }
    }

    public static void openFeedbackForm(Activity activity) {
        // Delegates to openUrl, so the fixed form address opens in a new task and launch failures
        // are only logged.
        openUrl(activity, "https://docs.google.com/forms/d/e/1FAIpQLSfhQvlDrb8h3Fu_orJgGIOsJY_vnqKcYQ6kd-Tg_ISlZFqArw/viewform?usp=sf_link");
    }

    public static void scanTwiddleFile(Context context, final File file) {
        if (file == null) {
            return;
        }

        // The same Twiddles folder that getTwiddlePath creates when external storage is mounted.
        String path = Environment.getExternalStorageDirectory().getPath() + "/Twiddles/";
        File dirPath = new File(path);

        File[] files = dirPath.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Keeps only the entry whose path equals the given file's path, so a file outside
                // that folder, or one not yet written, matches nothing and is not scanned.
                return pathname != null && pathname.getPath().equals(file.getPath());
            }
        });

        if (files != null && files.length > 0) {
            // The MediaScanner isn't kept; its connection holds it until the scan callback
            // disconnects.
            new MediaScanner(context, files[0]);
        }
    }

    public static String formatDurationFloat(float duration) {
        String minutes, seconds;
        if (duration >= 60) {
            // Same steps as formatDuration but on a float and with an extra "00:" in front; 75.0
            // gives "00:01", then ":" and "15.0", hence "00:01:15.0". Seconds keep their fraction,
            // as float concatenation shows it.
            int numOfMinutes = (int) duration / 60;
            minutes = "00:" + (numOfMinutes >= 10 ? numOfMinutes : "0" + numOfMinutes);
            duration -= (numOfMinutes * 60);
        } else {
            minutes = "00:00";
        }
        minutes += ":";
        seconds = "" + (duration >= 10 ? duration : "0" + duration);

        return minutes + seconds;
    }

    public static String getTwiddlePath(String fileName) {
        if (isExternalStorageMounted()) {
            // mkdirs runs each call so the folder exists before the caller writes; when storage
            // isn't mounted the public Movies directory is used and no folder is created.
            new File(Environment.getExternalStorageDirectory().getPath() + "/Twiddles/").mkdirs();
            return Environment.getExternalStorageDirectory().getPath() + "/Twiddles/" + fileName;
        } else {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), fileName);
            return file.getAbsolutePath();
        }
    }

    public static void shareInvite(Activity activity) {
        FirebaseAnalytics.getInstance(activity).logEvent("invite_friends_click", null);
        String message = activity.getString(R.string.invitation_message) + "\n\nhttp://www.app.example/";
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Check Twiddle!");
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);

        // Started for result with request code 101, so the calling activity's onActivityResult can
        // react when the chooser closes.
        activity.startActivityForResult(Intent.createChooser(sendIntent, activity.getString(R.string.invitation_title)), 101);
    }

    public static void shareToMessenger(Activity context, File twiddleFile) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setPackage("com.facebook.orca");
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.social_media_attribution));
        // getFileUri may throw for a file outside the provider's paths; that happens before the
        // try block, so it reaches the caller.
        shareIntent.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(context, twiddleFile));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("video/*");

        try {
            context.startActivity(shareIntent);
        } catch (Exception e) {
            Crashlytics.logException(e);
            context.runOnUiThread(() -> UiUtils.showInfoDialog(context, "", String.format(context.getString(R.string.make_sure_app_installed), "Messenger")));
        }
    }

    public static void shareToTwitter(Activity context, File file) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setPackage("com.twitter.android");
        shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.social_media_attribution));
        shareIntent.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(context, file));
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.setType("video/*");

        try {
            context.startActivity(shareIntent);
        } catch (Exception e) {
            Crashlytics.logException(e);
            context.runOnUiThread(() -> UiUtils.showInfoDialog(context, "", String.format(context.getString(R.string.make_sure_app_installed), "Twitter")));
        }
    }

    public static String getFilesDirPath(Context ctx, String fileName) {
        // Resolve the file inside the app's private files directory.
        File file = ctx.getFilesDir();
        file = new File(file, fileName);
        return file.getAbsolutePath();
    }

    public static Point getDisplaySize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        // getSize reports the area the app can use, excluding system decorations such as the
        // navigation bar, which getNavigationBarSize relies on.
        display.getSize(size);
        return size;
    }

    /**
     * Writes the contents of an InputStream to a file.
     */
    public static void writeStreamToFile(InputStream inputStream, File file) throws IOException {
        FileOutputStream outputStream = null;

        try {
            // Copies in 2048-byte chunks until read returns -1; the input stream is not closed
            // here, so the caller keeps ownership of it.
            byte[] buffer = new byte[2048];
            int bytesRead;

            outputStream = new FileOutputStream(file);

            while ((bytesRead = inputStream.read(buffer)) > -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The view must be attached to a window, since its window token identifies which input
        // session to close.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Vibrate for a pre-defined time.
     *
     * @param milliseconds - Length of the vibration.
     */
    public static void vibrate(Context context, int milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // createOneShot needs API 26; older devices take the plain millisecond overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            vibrator.vibrate(VibrationEffect.createOneShot(milliseconds, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            vibrator.vibrate(milliseconds);
        }
    }

    public static String getAudioPath(Context context, String fileName) {
        // Lives under the app's internal files directory; the folder is created on each call so
        // the returned path can be written to directly.
        String path = context.getFilesDir().getPath() + "/MyAudios/";
        new File(path).mkdirs();
        return path + fileName;
    }

    public static String getPreferenceOrEmpty(Context ctx, String key) {
        // Empty string is the default, so callers can compare with equals without a null check.
        return getPreference(ctx, key, "");
    }

    public static void shareToInstagramFeed(Activity context, File file) {
        Uri videoUri = AppUtils.getFileUri(context, file);

        Intent shareIntent = new Intent("com.instagram.share.ADD_TO_FEED");
        shareIntent.setType("video/mp4");
        // setFlags replaces all flags with the read grant, which is the only flag this intent
        // needs.
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);

        // Each activity able to take the intent is granted read and write access to the Uri
        // explicitly, in addition to the flag on the intent.
        List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);

        for (ResolveInfo resolveInfo : resInfoList) {
            context.grantUriPermission(resolveInfo.activityInfo.packageName, videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        // resolveActivity returning null means no installed app handles the action, so the install
        // hint is shown rather than starting the intent.
        if (context.getPackageManager().resolveActivity(shareIntent, 0) != null) {
            context.startActivityForResult(shareIntent, 0);
        } else {
            context.runOnUiThread(() -> UiUtils.showInfoDialog(context, "", String.format(context.getString(R.string.make_sure_app_installed), "Instagram")));
        }
    }

    public static boolean isValidDatabaseKey(String key) {
        // Keys containing any of these five characters are rejected; a null key throws from
        // contains. extractHashtags uses this to drop tags such as "a.b".
        char[] invalidChars = {'.', '#', '$', '[', ']'};
        boolean hasInvalidChars = false;
        for (char invalidChar:invalidChars) {
            hasInvalidChars |= key.contains(String.valueOf(invalidChar));
        }
        return !hasInvalidChars;
    }

    public static boolean hasMinimumLength(String candidate) {
        int minimumLength = 5;
        // Equivalent to length at least 5: "abcd" fails, "abcde" passes.
        return candidate.length() > (minimumLength - 1);
    }

    public static void shareTwiddleLink(Activity activity, String twiddleId) {
        androidx.core.app.ShareCompat.IntentBuilder intentBuilder = androidx.core.app.ShareCompat.IntentBuilder.from(activity);
        intentBuilder.setType("text/plain");
        intentBuilder.setChooserTitle("Share this Twiddle");
        intentBuilder.setText("https://share.app.example/t/" + twiddleId);
        // The text is the share-link prefix followed by the id; the system chooser lets the user
        // pick the target app.
        intentBuilder.startChooser();
    }

    public static String getCountryCode(Context context) {
        String locale = null;
        try {
            final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // GETTING SIM COUNTRY CODE
            final String simCountry = tm.getSimCountryIso();
            // The SIM's ISO code is used when it has exactly two letters; otherwise, except on
            // CDMA phones, the network's ISO code is tried with the same check.
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                locale = simCountry.toLowerCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // device is not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    locale = networkCountry.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (locale == null) {
            // Falls back to the device locale's country, lowercased like the telephony codes so
            // callers such as getCountryBasedLimit can compare against lowercase lists.
            locale = Locale.getDefault().getCountry().toLowerCase();
        }

        return locale;
    }

    public static void scheduleInviteWorker(Context context, int timeInMinutes, String reason) {
        // When the stored value for "INVITE_" plus the reason is "1", nothing is scheduled.
        if (getPreferenceOrEmpty(context, "INVITE_" + reason).equals("1")) {
            return;
        }

        Data.Builder dataBuilder = new Data.Builder();
        // The reason is passed to InviteWorker as input data under the key "reason".
        dataBuilder.putString("reason", reason);
        Data inviteData = dataBuilder.build();
        androidx.work.OneTimeWorkRequest.Builder requestBuilder = new androidx.work.OneTimeWorkRequest.Builder(InviteWorker.class);
        requestBuilder.setInitialDelay(timeInMinutes, TimeUnit.MINUTES);
        requestBuilder.addTag("invite");
        requestBuilder.setInputData(inviteData);
        androidx.work.OneTimeWorkRequest inviteWorker = requestBuilder.build();
        // Cancelling all work tagged "invite" before enqueuing replaces any earlier pending invite
        // request with this one.
        WorkManager.getInstance()
                .cancelAllWorkByTag("invite");
        WorkManager.getInstance().enqueue(inviteWorker);
    }

    public static void shareToInstagramStory(Activity context, File file) {
        Uri videoUri = AppUtils.getFileUri(context, file);

        Intent shareIntent = new Intent("com.instagram.share.ADD_TO_STORY");
        // Unlike the feed variant, the Uri is set as the intent's data, and no per-app permission
        // grants are made.
        shareIntent.setDataAndType(videoUri, "video/mp4");
        shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra("content_url", "http://app.example/");
        if (context.getPackageManager().resolveActivity(shareIntent, 0) != null) {
            context.startActivityForResult(shareIntent, 0);
        } else {
            context.runOnUiThread(() -> UiUtils.showInfoDialog(context, "", String.format(context.getString(R.string.make_sure_app_installed), "Instagram")));
        }
    }

    public static byte[] readFileBytes(final File file) {
        // The buffer is sized from File.length cast to int, and File.length is 0 for a missing
        // file, so that case returns an empty array.
        byte[] buffer = new byte[(int) file.length()];
        BufferedInputStream input = null;
        try {
            input = new BufferedInputStream(new FileInputStream(file));
            // A single read call; if opening or reading fails the error is printed and the buffer
            // is returned with unread bytes left as zero.
            input.read(buffer, 0, buffer.length);
            input.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    public static void setPreference(Context ctx, String key, String value) {
        // The file name is built from the package name, and getPreference uses the same name, so
        // values written here are read back there; apply writes asynchronously.
        SharedPreferences sp = ctx.getSharedPreferences("shared_preferences_" + ctx.getPackageName(), Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    public static boolean isEmailAddress(final String candidate) {
        // Only checks for an @ anywhere in the string; a null candidate throws.
        return candidate.contains("@");
    }

    public static int getCountryBasedLimit(Context context) {
        String countryCode = getCountryCode(context);
        List<String> sixteenSecLimitCountries = Arrays.asList("at", "be", "bg", "cy", "cz", "dk", "ee", "fi", "fr", "de",
                "gr", "hu", "ie", "it", "lv", "lt", "lu", "mt", "nl", "pl", "pt", "ro", "sk", "si", "es", "se", "gb");

        // getCountryCode returns lowercase two-letter codes, matching the lowercase list; a code
        // on the list gives 16, anything else, including an unknown country, gives 13.
        if (sixteenSecLimitCountries.contains(countryCode)) {
            return 16;
        } else {
            return 13;
        }
    }

    /**
     * Convert Dp to Pixel
     */
    public static float dpToPx(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Scales by densityDpi over the 160 dpi baseline: at 480 dpi the factor is 3, so 10 dp
        // becomes 30 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    // Share text
    public static void shareText(Activity activity, String text) {
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapped in a chooser so the user picks the app each time; with no matching app the call
        // throws to the caller.
        activity.startActivity(Intent.createChooser(sharingIntent, "Choose application"));
    }

    /**
     * Convert Pixel to Dp
     */
    public static float pxToDp(Context context, float px) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of dpToPx: at 480 dpi, 30 px becomes 10 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    public static byte[] readFileBytesSafe(final File file) {
        // Same steps and same failure handling as readFileBytes.
        byte[] buffer = new byte[(int) file.length()];
        BufferedInputStream input = null;
        try {
            input = new BufferedInputStream(new FileInputStream(file));
            input.read(buffer, 0, buffer.length);
            input.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    /**
     * Formats a count as "M" for millions and "k" for thousands.
     */
    public static String formatCount(long count) {
        // Strict comparisons with integer division: 1500 gives "1k", 2500000 gives "2M", while
        // exactly 1000 stays "1000" and exactly 1000000 gives "1000k".
        if (count > 1000000L) {
            return count / 1000000L + "M";
        }
        if (count > 1000L) {
            return count / 1000L + "k";
        }
        return String.valueOf(count);
    }

    /**
     * Formats the time passed since the given timestamp.
     */
    public static String formatTimeAgo(long timestamp, boolean shortFormat) {
        // Whole seconds elapsed; a timestamp in the future gives a negative value and so "Now".
        long seconds = (System.currentTimeMillis() - timestamp) / 1000L;
        Date date = new Date(timestamp);
        if (seconds < 60L) {
            return "Now";
        }
        if (seconds < 3600L) {
            // 90 seconds gives "1m" in short form or "1 min" otherwise; the hour branch uses " h"
            // in both forms, so 5400 seconds gives "1 h".
            return (seconds / 60L) + (shortFormat ? "m" : " min");
        }
        if (seconds < 86400L) {
            return seconds / 3600L + " h";
        }
        // 2592000 seconds is 30 days; within that, 45 hours gives "1 day" or "1d". Older dates
        // print as a calendar date instead.
        if (seconds < 2592000L) {
            long days = seconds / 86400L;
            return String.format("%d %s", days, shortFormat ? "d" : days == 1L ? "day" : "days");
        }
        // Dates in the current calendar year omit the year; older ones include it, and the long
        // form adds a 12-hour clock time.
        if (date.getYear() == new Date().getYear()) {
            return new SimpleDateFormat("MMM dd").format(date);
        }
        return new SimpleDateFormat(shortFormat ? "dd/M/yyyy" : "dd/MM/yyyy hh:mm").format(date);
    }

    public static Intent getHomeIntent(Activity activity) {
        // With the remote flag on, home is the feed; otherwise FragmentHostActivity opened in its
        // camera mode.
        if (FirebaseRemoteConfig.getInstance().getBoolean("social_media_enabled")) {
            return new Intent(activity, FeedlineActivity.class);
        }
        Intent intent = new Intent(activity, FragmentHostActivity.class);
        intent.putExtra("type", "camera");
        return intent;
    }

    /**
     * Returns true if the twiddle is missing, hidden, or lacks a poster or a video.
     */
    public static boolean isInvalidTwiddle(Twiddle2 twiddle) {
        return twiddle == null || twiddle.isHidden
                || twiddle.postedById == null || twiddle.postedById.isEmpty()
                || twiddle.videoUrl == null || twiddle.videoUrl.isEmpty();
    }

    /**
     * Opens a connection to the media scanner on construction, scans the file once connected, then
     * opens a viewer for it and disconnects; the object must be constructed with a file that
     * exists.
     */
    static class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection mc;
        private File file;
        private Context context;

        public MediaScanner(Context _context, File _file) {
            context = _context;
            file = _file;
            mc = new MediaScannerConnection(context, this);
            mc.connect();
        }

        @Override
        public void onMediaScannerConnected() {
            // A null MIME type lets the scanner infer it from the file extension.
            mc.scanFile(file.getAbsolutePath(), null);
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The viewer gets a content Uri from getFileUri plus a read grant, and is started
                // from the application context, which is why NEW_TASK is added.
                intent.setData(AppUtils.getFileUri(context, file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.getApplicationContext().startActivity(intent);
            } catch (Exception e) {
                Crashlytics.logException(e);
            } finally {
                // Disconnects whether or not the viewer started, so the connection is released
                // after the single scan.
                mc.disconnect();
            }
        }
    }

    public static boolean copyStreamToFile(InputStream inputStream, File file) {
        try {
            // If the output file can't be opened, the exception goes to the outer catch, which
            // closes the input and returns false.
            OutputStream out = new FileOutputStream(file);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // Copies in 1024-byte chunks and stops when read returns 0 or -1.
                while ((len = inputStream.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            try {
                inputStream.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
            return false;
        } finally {
            // Runs on both the success and failure paths, so the input stream is always closed
            // when this method returns; callers pass ownership of it.
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Copy the file to destination file
     */
    public static boolean copyFile(File src, File dst) {
        FileInputStream inputStream;
        try {
            // A missing or unreadable source is reported and returns false before any destination
            // file is created.
            inputStream = new FileInputStream(src);
        } catch (FileNotFoundException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return false;
        }

        // copyStreamToFile closes the input stream, so nothing is left open here.
        return copyStreamToFile(inputStream, dst);
    }

    /**
     * Share twiddle to facebook.
     * @param activity relative activity
     * @param videoFile twiddle video file
     */
    public static void shareToFacebook(Activity activity, File videoFile, String message) {
        // This path uses a plain file Uri rather than getFileUri, since the share SDK receives it
        // as a local video URL.
        Uri videoUri = Uri.fromFile(videoFile);
        ShareVideo.Builder videoBuilder = new ShareVideo.Builder();
        videoBuilder.setLocalUrl(videoUri);
        ShareVideo video = videoBuilder.build();
        ShareVideoContent.Builder contentBuilder = new ShareVideoContent.Builder();
        contentBuilder.setVideo(video);
        com.facebook.share.model.ShareHashtag.Builder hashtagBuilder = new com.facebook.share.model.ShareHashtag.Builder();
        hashtagBuilder.setHashtag(activity.getString(R.string.social_media_attribution));
        contentBuilder.setShareHashtag(hashtagBuilder.build());
        contentBuilder.setContentTitle("Created with Twiddle");
        contentBuilder.setContentDescription(message);
        ShareVideoContent shareContent = contentBuilder.build();

        com.facebook.share.widget.ShareDialog shareDialog = new com.facebook.share.widget.ShareDialog(activity);
        // AUTOMATIC mode lets the SDK pick how to present the share; if canShow rejects the
        // content, the install hint is shown instead.
        if (shareDialog.canShow(shareContent, com.facebook.share.widget.ShareDialog.Mode.AUTOMATIC)) {
            shareDialog.show(shareContent, com.facebook.share.widget.ShareDialog.Mode.AUTOMATIC);
        } else {
            activity.runOnUiThread(() -> UiUtils.showInfoDialog(activity, "Warning", String.format(activity.getString(R.string.make_sure_app_installed), "Facebook")));
        }
    }

    public static void shareVideo(Activity activity, File videoFile) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_STREAM, AppUtils.getFileUri(activity, videoFile));
            sendIntent.putExtra(Intent.EXTRA_TEXT, "\n\n" + "Created using Twiddle. Learn more at http://www.app.example/");
            // ActivityNotFoundException from the chooser is only logged; any earlier exception,
            // such as getFileUri rejecting the file, goes to Crashlytics.
            sendIntent.setType("video/");
            try {
                activity.startActivity(Intent.createChooser(sendIntent, "Share Twiddle"));
            } catch (ActivityNotFoundException e) {
                Log.i("File", "Cannot share file.");
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Get [Uri] from [File]. Uses the FileProvider from API 20 on.
     * @param context context of the activity
     * @param file file to get the location
     * @return [Uri] of the given file.
     */
    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // The authority is the package name plus a fixed suffix and must match a FileProvider
            // declared for the app; FileProvider throws IllegalArgumentException for a file
            // outside its configured paths.
            return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".com.braritia.twiddle.provider", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    public static long getVideoDuration(Context context, Uri uri) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(context, uri);
            // Anything other than video/mp4 returns -1; a missing MIME type makes equals throw,
            // which the catch turns into -1 as well.
            if (!retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE).equals("video/mp4")) {
                return -1;
            }
            // The metadata duration is in milliseconds, so the return value is milliseconds or -1.
            long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
            return duration;
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * The callback always receives true: when there is no current user from getAuth(),
     * after a load error, and after success. Only the success path sets gender, age and location.
     */
    public static void setAnalyticsUserProperties(final Context context, final DataCallback<Boolean> callback) {
        if (TwiddleApp.getAuth().getCurrentUser() != null) {
            // The load is asynchronous, so the callback fires later from one of the two overrides,
            // never before this method returns.
            DatabaseUtilities.loadUser(TwiddleApp.getAuth().getCurrentUser().getUid(), new DataCallback<User>() {
                @Override
                public void onDataError(String message) {
                    super.onDataError(message);
                    FirebaseAnalytics.getInstance(context).setUserProperty("role", "user");
                    callback.onDataAvailable(true);
                }

                @Override
                public void onDataAvailable(User data) {
                    FirebaseAnalytics fa = FirebaseAnalytics.getInstance(context);
                    if (data.gender != null) {
                        fa.setUserProperty("gender", data.gender);
                    }

                    if (data.birthday != null) {
                        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy");
                        try {
                            // Slashes become dots so birthdays stored with either separator parse
                            // with the dd.MM.yyyy pattern; a value that still doesn't parse skips
                            // the age property.
                            Date birthday = format.parse(data.birthday.replace("/", "."));
                            // Age is the elapsed time divided by a 365-day year and truncated:
                            // someone born 20.5 such years ago gets 20.
                            long millis = (((new Date()).getTime() - birthday.getTime()));
                            // 365 days in milliseconds
                            int age = (int) (millis / 31536000000L);
                            fa.setUserProperty("age", String.valueOf(age));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }

                    // Location comes from the device locale, not from the loaded user.
                    fa.setUserProperty("location", Locale.getDefault().getCountry());
                    fa.setUserProperty("role", data.role);
                    callback.onDataAvailable(true);
                }
            });
        } else {
            FirebaseAnalytics.getInstance(context).setUserProperty("role", "user");
            callback.onDataAvailable(true);
        }
    }

    public static void requireSignIn(Activity activity) {
        showSignInPrompt(activity, true);
    }

    public static void showSignInPrompt(final Activity activity, final boolean newTask) {
        UiUtils.showYesNoDialog(activity, activity.getString(R.string.must_sign_in), activity.getString(R.string.oops), new DataCallback<Boolean>() {
            @Override
            public void onDataAvailable(Boolean value) {
                // Only a yes answer opens StartPage.
                if (value) {
                    if (newTask) {
                        // With newTask true the page is pushed on the current activity's task;
                        // otherwise it starts from the application context, which needs NEW_TASK,
                        // and carries newtask=false.
                        activity.startActivity(new Intent(activity, StartPage.class));
                    } else {
                        Intent intent = new Intent(activity.getApplicationContext(), StartPage.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("newtask", false);
                        activity.getApplicationContext().startActivity(intent);
                    }
                }
            }
        });
    }

    public static String getPreference(Context ctx, String key, String defaultValue) {
        SharedPreferences sp = ctx.getSharedPreferences("shared_preferences_" + ctx.getPackageName(), Context.MODE_PRIVATE);
        // Reads the same file setPreference writes; a missing key returns defaultValue.
        return sp.getString(key, defaultValue);
    }

    public static void insertFeedAds(final List<Twiddle2> twiddles) {
        // Does nothing when the remote flag is off; otherwise the list is changed in place.
        if (!FirebaseRemoteConfig.getInstance().getBoolean("feedline_ads_enabled")) {
            return;
        }

        // Finds the index of the last ad already in the list, or 0 if there is none, so repeat
        // calls on a growing feed only add ads after the existing ones.
        int lastAd = 0;
        for (int x = 0; x < twiddles.size(); x++) {
            if (twiddles.get(x).isAd) {
                lastAd = x;
            }
        }

        Random random = new Random();
        // Each gap is 2 to 4. Positions are counted in the list as it was before this loop; adding
        // currentAdNum shifts them past ads already inserted. From lastAd 0 with gaps 3 then 2,
        // ads go to index 3, then 5 + 1 = 6.
        int currentPos = lastAd + 2 + random.nextInt(3);
        int currentAdNum = 0;
        // The check uses the current size, which grows with each insertion; no ad is appended past
        // the final item.
        while (currentPos + currentAdNum < twiddles.size()) {
            twiddles.add(currentPos + currentAdNum, Twiddle2.getAdTwiddle());
            currentAdNum++;
            currentPos += 2 + random.nextInt(3);
        }
    }

    public static void copyToClipboard(Context context, String msg) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The label "Message" is shown only by the system in clipboard descriptions; the copied
        // text is msg.
        ClipData clip = ClipData.newPlainText("Message", msg);
        clipboard.setPrimaryClip(clip);
    }

    public static boolean isAspectRatioOutOfRange(float videoWidth, int videoHeight) {
        // Long side over short side, so orientation doesn't matter: 1920 by 1080 gives about 1.78,
        // which is inside the accepted range.
        float videoRatio = (Math.max(videoHeight, videoWidth)) / Math.min(videoWidth, videoHeight);
        // Ratios above 2.2222223 or below 1.5555556 count as out of range; a square video gives
        // 1.0 and is out of range.
        return videoRatio > 2.2222223f || videoRatio < 1.5555556f;
    }

    public static void showSoundInfoDialog(Activity activity, Sound sound) {
        // Only AppCompatActivity exposes the support fragment manager; for any other activity
        // nothing is shown.
        if (activity instanceof androidx.appcompat.app.AppCompatActivity) {
            androidx.fragment.app.FragmentTransaction ft = ((androidx.appcompat.app.AppCompatActivity) activity).getSupportFragmentManager().beginTransaction();
            final SoundInfoDialog dialog = SoundInfoDialog.newInstance(sound);
            // Added as a tagless-view fragment under "music_info" without a back-stack entry;
            // commit throws if called after the activity saved its state.
            ft.add(dialog, "music_info");
            ft.commit();
        }
    }

    public static boolean isRecommendationsEnabled() {
        return FirebaseRemoteConfig.getInstance().getBoolean("recommendations_enabled");
    }

    public static void openUserProfile(Activity activity, String userId) {
        // FragmentHostActivity reads "type" to choose the screen and "id" for the user to show.
        Intent profileIntent = new Intent(activity, FragmentHostActivity.class);
        profileIntent.putExtra("type", "user");
        profileIntent.putExtra("id", userId);
        activity.startActivity(profileIntent);
    }

    /**
     * Extracts hashtags from the given input.
     * @param input string input to get hashtags from
     * @return [ArrayList<String>] that contains all hashtags in the body
     */
    public static ArrayList<String> extractHashtags(String input) {
        // Captures everything after # up to the next whitespace, so "#Fun#Cool" yields the single
        // token "fun#cool".
        Pattern MY_PATTERN = Pattern.compile("#(\\S+)");
        Matcher mat = MY_PATTERN.matcher(input);
        ArrayList<String> hashtags = new ArrayList<>();

        while (mat.find()) {
            String foundHashtag = mat.group(1).toLowerCase();
            // Tokens with characters that isValidDatabaseKey rejects are dropped: "Hi #Summer
            // #a.b" gives ["summer"]. Duplicates are kept.
            if (isValidDatabaseKey(foundHashtag)) {
                hashtags.add(foundHashtag);
            }
        }

        return hashtags;
    }

    public static Bitmap scaleBitmap(Bitmap image, int maxResolution) {
        int originalWidth = image.getWidth();
        int originalHeight = image.getHeight();
        int resizedWidth = maxResolution;
        int resizedHeight = maxResolution;

        // The longer side becomes maxResolution and the other keeps the aspect ratio with integer
        // division: 4000 by 3000 at 1000 gives 1000 by 750; square images get both sides set to
        // maxResolution.
        if (originalHeight > originalWidth) {
            resizedWidth = (maxResolution * originalWidth) / originalHeight;
        } else {
            resizedHeight = (maxResolution * originalHeight) / originalWidth;
        }

        // Smaller images are enlarged the same way, since the target is always maxResolution on
        // the longer side; the filter flag gives bilinear smoothing.
        return Bitmap.createScaledBitmap(image, resizedWidth, resizedHeight, true);
    }
}
