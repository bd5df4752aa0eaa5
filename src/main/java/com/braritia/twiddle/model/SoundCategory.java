/*
 * Groups sounds under a named, coloured category and assembles category lists for display.
 * GetAllCategories takes categories from DatabaseUtilities.loadSoundCategories and drops hidden
 * ones. It then prunes each category's sounds through shouldHideSound, stamps every remaining
 * sound with the category id and its map key, shuffles them, and hands the list to the callback on
 * a new thread. getDeviceSounds instead builds a local "My Sounds" category from the device's
 * music files through MediaStore. In both paths the sounds map is keyed by sound id and ends up as
 * a LinkedHashMap, so iteration follows insertion or shuffled order.
 */
package com.braritia.twiddle.model;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Extra keys in the Firebase data are ignored when mapping into this class instead of causing a
 * mapping failure.
 */
@com.google.firebase.database.IgnoreExtraProperties
public class SoundCategory implements Cloneable, Serializable {
    private static final boolean enableMySounds = false;

    public Drawable image;
    public String imageSmallUrl;
    public String imageUrl;
    public int serialNumber;

    public String color;
    private String id;
    /**
     * Keyed by sound id; setChildrenIds copies each key into the matching Sound's id field.
     */
    public Map<String, Sound> sounds;
    public String name;
    public boolean isHidden = false;

    /**
     * Loads categories asynchronously and delivers the filtered list on a freshly started thread,
     * not on the thread that delivered the database result. A callback that touches views must
     * therefore switch to the main thread first. A category whose processing throws is logged to
     * the crash reporter and left out, rather than failing the whole list.
     */
    public static void GetAllCategories(final Context context, final DataCallback<List<SoundCategory>> callback, Boolean hasExternalPermission) {
        DatabaseUtilities.loadSoundCategories(new DataCallback<List<SoundCategory>>() {
            @Override
            public void onDataAvailable(List<SoundCategory> data) {
                final List<SoundCategory> categories = new ArrayList<>();

                for (SoundCategory s : data) {
                    try {
                        if (s.isHidden) {
                            continue;
                        }

                        // setChildrenIds changes the category in place and returns it, so the list
                        // holds the same objects the loader produced.
                        categories.add(s.setChildrenIds(context));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }

                // The hand-off happens once, after every category has been processed, so the
                // callback always sees a complete list; empty input gives an empty list.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDataAvailable(categories);
                    }
                }).start();
            }
        });
    }

    public static SoundCategory[] GetAllCategoriesAssets(Context context) {
        SoundCategory[] categories = new SoundCategory[0];

        return categories;
    }

    /**
     * Queries external-storage audio flagged as music and turns each .mp3 or .m4a row into a Sound
     * keyed by its media row id; other extensions are skipped. A row that throws is logged and
     * skipped. A failure outside a row is logged, and the category is returned with whatever was
     * added so far. The content-resolver query runs on the calling thread and needs read access to
     * external audio.
     */
    public static SoundCategory getDeviceSounds(Context context) {
        SoundCategory category = new SoundCategory();

        category.color = "#EA629F";
        category.name = "My Sounds";
        category.id = "offline";
        category.image = context.getResources().getDrawable(R.drawable.category_mysounds);
        category.sounds = new LinkedHashMap<>();

        // This column order fixes the cursor indexes used below: 0 id, 1 artist, 2 title, 3 file
        // path, 4 display name, 5 duration in milliseconds.
        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DURATION
        };

        // Only rows whose IS_MUSIC value is non-zero come back. No sort order is passed, so rows
        // arrive in the provider's default order.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);

        try {
            while (cursor.moveToNext()) {
                try {
                    Sound sound = new Sound();

                    String fileName = cursor.getString(3);

                    // The extension check is case-sensitive on the full path, so a file ending in
                    // ".MP3" is skipped.
                    if (fileName.endsWith(".mp3")) {
                        sound.setType(".mp3");
                    } else if (fileName.endsWith(".m4a")) {
                        sound.setType(".m4a");
                    } else {
                        continue;
                    }

                    // The title is used unless it is an empty string, in which case the display
                    // name is used. The artist goes into comments and the file path becomes the
                    // sound URL. A null title makes equals throw, and the row catch turns that
                    // into a skipped row.
                    sound.setName(!cursor.getString(2).equals("") ? cursor.getString(2) : cursor.getString(4)).setComments(cursor.getString(1)).setSoundUrl(fileName);

                    sound.setCategory("local");
                    // Integer division truncates milliseconds to whole seconds before widening to
                    // float; for example, 185432 ms becomes 185.0.
                    sound.setLength(cursor.getInt(5) / 1000);

                    // Keying by media id means a repeated id would replace the earlier sound while
                    // keeping its original position in the LinkedHashMap.
                    category.sounds.put(cursor.getString(0), sound);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                    continue;
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
            Crashlytics.logException(e);
        } finally {
            // The finally block closes the cursor on every path, including when the loop throws.
            if (cursor != null) {
                cursor.close();
            }
        }

        return category;
    }

    /**
     * The allow list takes precedence: when countriesAllowed is non-null, the forbidden list is
     * ignored. Only the device code is uppercased, so list entries must be uppercase to match.
     * Example: allowed ["US","CA"] with device "us" gives "US", so true; allowed null, forbidden
     * ["DE"], device "de" gives false. An empty allow list blocks every country.
     */
    public static boolean isAllowedForThisCountry(Context context, Sound sound) {
        if (sound.countriesAllowed == null && sound.countriesForbidden == null) {
            return true;
        }

        String countryCode = AppUtils.getCountryCode(context).toUpperCase();

        if (sound.countriesAllowed != null) {
            return sound.countriesAllowed.contains(countryCode);
        } else {
            return !sound.countriesForbidden.contains(countryCode);
        }
    }

    /**
     * Removes every sound that shouldHideSound rejects, stamps each survivor with this category's
     * id and with its map key as its own id, then swaps the map for a shuffled copy. Removal
     * happens in a second pass because removing from the map while iterating its entry set can
     * throw ConcurrentModificationException. A null or empty map is left untouched.
     */
    private SoundCategory setChildrenIds(Context context) {
        if (sounds != null && !sounds.isEmpty()) {
            List<Map.Entry<String, Sound>> removeSound = new ArrayList<>();
            for (Map.Entry<String, Sound> soundEntry : sounds.entrySet()) {
                if (shouldHideSound(context, soundEntry.getValue())) {
                    removeSound.add(soundEntry);
                }
            }

            for (Map.Entry<String, Sound> soundEntry : removeSound) {
                sounds.remove(soundEntry.getKey());
            }

            // The stamp writes into the Sound objects themselves, so any other holder of these
            // sounds also sees the new id and category.
            for (Map.Entry<String, Sound> soundEntry : sounds.entrySet()) {
                soundEntry.getValue()
                        .setCategory(this.id)
                        .setId(soundEntry.getKey());
            }

            //Sort all sounds random
            sounds = sortRandom(sounds);
        }

        return this;
    }

    /**
     * A null sound counts as hidden. Otherwise a sound is hidden when it is hidden, paid, or not
     * allowed in the device's country. Because || short-circuits, the country lookup runs only
     * when both flags are false.
     */
    public static boolean shouldHideSound(Context context, Sound sound) {
        if (sound == null) {
            return true;
        }

        return sound.isHidden || sound.isPaid || !isAllowedForThisCountry(context, sound);
    }

    /**
     * Returns a new LinkedHashMap ordered by ascending serialNumber. Collections.sort is stable,
     * so equal numbers keep their input order; for example, serials 3, 1, 3 come out as 1, then
     * the two 3s in their original order.
     */
    private static Map<String, Sound> sortBySerialNumber(Map<String, Sound> unsortedSounds) {
        // 1. Convert Map to List of Map
        List<Map.Entry<String, Sound>> list = new LinkedList<>(unsortedSounds.entrySet());

        // 2. Sort list with Collections.sort(), provide a custom Comparator
        //    Try switch the o1 o2 position for a different order
        Collections.sort(list, new Comparator<Map.Entry<String, Sound>>() {
            public int compare(Map.Entry<String, Sound> o1,
                               Map.Entry<String, Sound> o2) {
                return o1.getValue().serialNumber - o2.getValue().serialNumber;
            }
        });

        // 3. Loop the sorted list and put it into a new insertion order Map LinkedHashMap
        Map<String, Sound> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String, Sound> stringSoundEntry : list) {
            sortedMap.put(stringSoundEntry.getKey(), stringSoundEntry.getValue());
        }

        return sortedMap;
    }

    /**
     * Returns a new LinkedHashMap with the same entries in random order, leaving the input map
     * unchanged; each call reshuffles.
     */
    private static Map<String, Sound> sortRandom(Map<String, Sound> unsortedSounds) {
        // 1. Convert Map to List of Map
        List<Map.Entry<String, Sound>> list = new LinkedList<>(unsortedSounds.entrySet());

        // 2. Shuffle the values
        Collections.shuffle(list);

        // 3. Loop the shuffled list and put it into a new insertion order Map LinkedHashMap
        Map<String, Sound> sortedMap = new LinkedHashMap<>();
        for (Map.Entry<String, Sound> stringSoundEntry : list) {
            sortedMap.put(stringSoundEntry.getKey(), stringSoundEntry.getValue());
        }

        return sortedMap;
    }

    public String getColor() {
        return color;
    }

    public String getId() {
        return this.id;
    }

    public String getImageSmallUrl() {
        return TextUtils.isEmpty(imageSmallUrl) ? imageUrl : imageSmallUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return this.name;
    }

    public Map<String, Sound> getSounds() {
        return sounds;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public SoundCategory setId(String id) {
        this.id = id;
        return this;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Shallow copy: the clone gets its own map, so adding or removing sounds in it leaves the
     * original alone, but the Sound objects and image are shared. Copying into a HashMap drops the
     * shuffled order, and a null sounds map makes the HashMap constructor throw
     * NullPointerException.
     */
    @Override
    public SoundCategory clone() throws CloneNotSupportedException {
        SoundCategory newElem = (SoundCategory) super.clone();
        newElem.sounds = new HashMap<>(this.sounds);

        return newElem;
    }
}
