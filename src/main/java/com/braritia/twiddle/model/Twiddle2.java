/*
 * Firestore-mapped record of a posted video: media URLs, up to three sound slots, location,
 * hashtags and engagement counters. Fields marked @Exclude (id, location, isAd) live only in
 * memory and are neither written to nor read from documents; unknown document keys are ignored.
 * getAdTwiddle makes a placeholder entry flagged as an ad, getSoundDisplay joins the sound names
 * for display, and getUser lazily loads and caches the poster's profile.
 */
package com.braritia.twiddle.model;

import com.google.firebase.firestore.Exclude;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.UUID;

@com.google.firebase.firestore.IgnoreExtraProperties
public class Twiddle2 implements Serializable {
    public String videoUrl;
    public String thumbnailUrl;

    public String postedById;

    public String sound1;
    public String sound1_display;
    public String sound1_category;

    public String sound2;
    public String sound2_display;
    public String sound2_category;

    public String sound3;
    public String sound3_display;
    public String sound3_category;

    public double latitude;
    public double longitude;;
    public Long createdAt;
    public ArrayList<String> hashtags;
    public String locale;
    public String description;

    @Exclude
    public String id;

    @Exclude
    public String location;

    @Exclude
    public boolean isAd = false;

    public boolean isHidden = false;
    /**
     * Counters default to 0L, so a newly built post holds zeros rather than nulls until a document
     * supplies values.
     */
    public Long commentsCount = 0L;
    public Long viewsCount = 0L;
    public Long likesCount = 0L;

    /**
     * Cache filled by the first successful getUser load and reused by later calls.
     */
    User cached_user;

    public ArrayList<String> tags;

    public Twiddle2() {
    }

    /**
     * Each ad gets a random UUID id, which keeps placeholders distinct from each other and from
     * real posts; every content field stays null.
     */
    public static Twiddle2 getAdTwiddle() {
        Twiddle2 ad = new Twiddle2();
        ad.isAd = true;
        ad.id = UUID.randomUUID().toString();

        return ad;
    }

    @Exclude
    public String getSoundDisplay() {
        String soundDisplay = sound1_display != null ? sound1_display : "";

        if (sound2_display != null) {
            soundDisplay = soundDisplay.equals("")
                    ? sound2_display
                    : soundDisplay + " · " + sound2_display;
        }

        if (sound3_display != null) {
            soundDisplay = soundDisplay.equals("")
                    ? sound3_display
                    : soundDisplay + " · " + sound3_display;
        }

        return soundDisplay;
    }

    /**
     * Serves the cached user at once on the caller's thread, or loads it by postedById and caches
     * it before notifying. Errors are passed through and not cached, so a later call retries.
     * Calls made while a load is in flight each start their own load.
     */
    public void getUser(final DataCallback<User> listener) {
        if (cached_user != null) {
            listener.onDataAvailable(cached_user);
        } else {
            DatabaseUtilities.loadUser(postedById, new DataCallback<User>() {
                @Override
                public void onDataAvailable(User user) {
                    cached_user = user;
                    listener.onDataAvailable(cached_user);
                }

                @Override
                public void onDataError(String errorMessage) {
                    listener.onDataError(errorMessage);
                }
            });
        }
    }

    /**
     * Fluent, so a mapped object can be given its id in one expression; the id must be set here
     * because it is excluded from document mapping.
     */
    public Twiddle2 setId(String id) {
        this.id = id;
        return this;
    }
}
