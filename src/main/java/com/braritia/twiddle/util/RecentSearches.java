/*
 * Keeps recent hashtag and sound category searches in a private preferences file for each user,
 * named from the anonymous marker or the signed-in user's uid. Hashtags are stored as one
 * space-separated string and categories as one tilde-separated string. Each save reads the list
 * back, moves the new entry to the end so the newest is last, and writes the whole string again.
 */
package com.braritia.twiddle.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.model.SoundCategory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RecentSearches {

    public static String[] getHashtags(Context context) {
        String hashtags = getSearchPrefs(context).getString("hashtags", "").trim();

        // An empty stored value yields a one-element array holding an empty string, since
        // splitting an empty string returns it unchanged.
        return hashtags.split(" ");
    }

    public static String[] getSoundCategories(Context context) {
        String soundCategories = getSearchPrefs(context).getString("soundCategories", "").trim();

        return soundCategories.split("~");
    }

    private static SharedPreferences getSearchPrefs(Context context) {
        String prefFile = "";
        if (TwiddleApp.isAnonymous()) {
            prefFile += "anonymous";
        } else {
            // When not anonymous, a signed-in user is required, since the uid is read straight
            // from the current user.
            prefFile += TwiddleApp.getAuth().getCurrentUser().getUid();
        }

        return context.getSharedPreferences(prefFile + "_recent_searches.xml", Context.MODE_PRIVATE);
    }

    public static void saveHashtag(Context context, String hashtag) {
        SharedPreferences shPrefs = getSearchPrefs(context);

        List<String> items = new ArrayList<>(Arrays.asList(getHashtags(context)));

        // Removing before appending drops duplicates: saving "b" to "a b c" stores "a c b".
        items.remove(hashtag);
        items.add(hashtag);

        String newValue = "";
        for (String item : items) {
            newValue += item + " ";
        }

        shPrefs.edit().putString("hashtags", newValue.trim()).apply();
    }

    public static void saveSoundCategory(Context context, SoundCategory category) {
        String soundCategory = category.name;

        SharedPreferences shPrefs = getSearchPrefs(context);

        List<String> items = new ArrayList<>(Arrays.asList(getSoundCategories(context)));

        items.remove(soundCategory);
        items.add(soundCategory);

        String newValue = "";
        for (String item : items) {
            newValue += item + "~";
        }

        // trim strips only whitespace, so the stored category string keeps its trailing tilde;
        // split drops the trailing empty entry when it is read back.
        shPrefs.edit().putString("soundCategories", newValue.trim()).apply();
    }

}
