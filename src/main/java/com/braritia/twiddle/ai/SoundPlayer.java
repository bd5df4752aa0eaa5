/*
 * Plays a single prepared sound when its target tag is recognized with a score above 0.8.
 * prepareSound releases any earlier player and prepares a new one asynchronously from the cache's
 * proxy URL, and only after preparation can playSound start it. playSound skips while the sound is
 * playing and for 1000 ms after it last finished, a time that onCompletion records per tag.
 */
package com.braritia.twiddle.ai;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.util.UiUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class SoundPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    MediaPlayer player;
    boolean enabled = true;
    boolean prepared = false;
    Map<String, Long> lastPlayed = new HashMap<>(); // Tag, time it last finished playing
    String playingKey;

    String targetTag;
    boolean errorShown = false;
    Context context;

    public SoundPlayer(Context context) {
        this.context = context;
    }

    public void onTagsRecognized(Map<String, Float> tags) {
        if (!isEnabled()) {
            return;
        }

        for (String tag : tags.keySet()) {
            // Only the target tag can trigger a sound: a score of 0.85 plays it, while exactly 0.8
            // does not.
            if (tag.equals(targetTag) && tags.get(tag) > 0.8f) {
                playSound(tag);
                break;
            }
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (TextUtils.isEmpty(playingKey)) {
            return;
        }

        // Recording the finish time and clearing playingKey lets the same tag play again after the
        // cooldown.
        lastPlayed.remove(playingKey);
        lastPlayed.put(playingKey, System.currentTimeMillis());
        playingKey = "";
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // The warning dialog appears at most once per SoundPlayer, and only when the context is an
        // Activity.
        if ((context instanceof Activity) && !errorShown) {
            errorShown = true;
            UiUtils.showInfoDialog((Activity) context, "Warning", context.getString(R.string.sound_mask_failed_loading));
        }

        // Returning false makes MediaPlayer call onCompletion after the error.
        return false;
    }

    public void prepareSound(Context context, String tag, String url, DataCallback<Boolean> callback) {
        targetTag = tag;
        // A player from an earlier call is released, and the new one counts as unprepared.
        release();
        player = new MediaPlayer();
        player.setLooping(false);
        player.setOnCompletionListener(this);
        player.setOnPreparedListener(mediaPlayer -> {
            callback.onDataAvailable(mediaPlayer != null);
            // Set only once preparation finishes; until then, playSound does nothing.
            prepared = true;
        });
        player.setOnErrorListener(this);

        try {
            String realUrl = TwiddleApp.getCache(context).getProxyUrl(url);
            player.setDataSource(realUrl);
        } catch (IOException e) {
            Crashlytics.logException(e);
            callback.onDataError(e.getMessage());
            // On a bad data source, the player is left unprepared and prepareAsync is not called.
            return;
        }

        player.prepareAsync();
    }

    private void playSound(String key) {
        if (prepared && !player.isPlaying() && !key.equals(playingKey)) {
            // Example: a tag that finished at 10,000 ms is skipped when seen at 10,600 and plays
            // at 11,200.
            if (lastPlayed.containsKey(key) && System.currentTimeMillis() - lastPlayed.get(key) < 1000) { // To ensure sound wasn't played too recently
                return;
            }

            playingKey = key;
            player.start();
        }
    }

    /**
     * Repeated calls are harmless once player is null. Nothing plays until a player is prepared
     * again.
     */
    public void release() {
        prepared = false;
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
