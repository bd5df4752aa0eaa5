/*
 * Plays one sound preview at a time through a single shared MediaPlayer and keeps the row's
 * loading view and play/pause button in step. togglePreview either stops the current sound or
 * releases the old player, loads the new sound from assets, a cache proxy URL or a plain path, and
 * prepares it asynchronously. The prepared and completion listeners then advance state: 0 stopped,
 * 1 preparing, 2 playing. updatePreviewView redraws a row from this shared state, resetPreview
 * stops playback, and releasePlayer frees the player and clears every reference.
 */
package com.braritia.twiddle.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.model.Sound;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public class PreviewPlayer {
    final static AtomicReference<MediaPlayer> player = new AtomicReference<>();
    /**
     * Compared by reference in togglePreview but by id in updatePreviewView.
     */
    final static AtomicReference<Sound> currentSound = new AtomicReference<>();
    // view to show when the audio is in buffer mode (preparing to play)
    final static AtomicReference<View> currentView = new AtomicReference<>();
    // button to show with a new image
    final static AtomicReference<ImageView> currentButton = new AtomicReference<>();

    final static AtomicInteger state = new AtomicInteger(0);

    public static void resetPreview() {
        if (player.get() != null && player.get().isPlaying()) {
            player.get().stop();
        }
        if (currentView.get() != null && currentView.get().getVisibility() == View.VISIBLE) {
            currentView.get().setVisibility(View.GONE);
        }
        if (currentButton.get() != null) {
            currentButton.get().setVisibility(View.VISIBLE);
            currentButton.get().setImageResource(R.drawable.play_preview);
        }

        // Setting state to 0 also makes a still-pending onPrepared return without starting
        // playback.
        state.set(0);
    }

    public static void releasePlayer() {
        if (currentSound.get() != null) {
            currentSound.set(null);
        }
        if (currentView.get() != null) {
            currentView.set(null);
        }
        if (currentButton.get() != null) {
            currentButton.set(null);
        }

        if (player.get() != null) {
            player.get().setOnPreparedListener(null);
            player.get().release();
            player.set(null);
        }

        state.set(0);
    }

    /**
     * Called when a row is drawn: with no current sound, or for any other sound, the row shows
     * stopped; only the row whose id matches the current sound reflects state, so a fresh Sound
     * object for the same item still matches.
     */
    public static void updatePreviewView(Sound sound, View previewView, ImageView previewButton) {
        if (currentSound.get() == null || sound == null
                || !sound.getId().equals(currentSound.get().getId())) {
            previewView.setVisibility(View.GONE);
            previewButton.setImageResource(R.drawable.play_preview);
            return;
        }

        switch (state.get()) {
            case 0: // stopped
                previewView.setVisibility(View.GONE);
                previewButton.setImageResource(R.drawable.play_preview);
                break;
            case 1: // player is preparing
                previewView.setVisibility(View.VISIBLE);
                previewButton.setImageResource(R.drawable.play_preview);
                break;
            case 2: // player is running
                previewView.setVisibility(View.GONE);
                previewButton.setImageResource(R.drawable.pause_preview);
                break;
        }
    }

    public static void togglePreview(final Sound sound, Context context,
             final View previewView, ImageView button) throws IOException {
        // Reference comparison, so a different Sound instance with the same id is treated as a new
        // sound and restarts playback.
        if (currentSound.get() == sound) {
            // if the same sound is being played, then go ahead and stop player
            if (player.get() == null) return;
            player.get().stop();
            if (previewView != null)
                previewView.setVisibility(View.GONE);
            if (currentButton.get() != null) {
                currentButton.get().setVisibility(View.VISIBLE);
                currentButton.get().setImageResource(R.drawable.play_preview);
            }
            currentSound.set(null);
            state.set(0);
            return;
        } else {
            // else create the new sound player and play it
            state.set(1);
            currentSound.set(sound);
            // The previous row's button is switched back to play before currentButton is replaced
            // by the new row's button.
            if (currentButton.get() != null)
                currentButton.get().setImageResource(R.drawable.play_preview);
            currentView.set(previewView);
            currentButton.set(button);
        }

        // The previous player is released before a new one is made, so only one MediaPlayer is
        // held at a time.
        if (player.get() != null) {
            player.get().release();
        }

        player.set(new MediaPlayer());

        if (currentView.get() != null)
            currentView.get().setVisibility(View.VISIBLE);

        if (sound.getIsAsset()) {
            // The asset name is the id joined directly to the type, with no separator added.
            AssetFileDescriptor afd =  context.getAssets().openFd(
                    sound.getId() + sound.getType());
            player.get().setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());

        } else {
            // Any URL starting with "http", https included, goes through the app cache's proxy
            // URL; other values are passed to setDataSource unchanged.
            if (sound.soundUrl.startsWith("http")) {
                player.get().setDataSource(
                        TwiddleApp.getCache(context.getApplicationContext()).getProxyUrl(sound.soundUrl));
            } else {
                player.get().setDataSource(sound.getSoundUrl());
            }
        }

        player.get().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                // A reset during preparation leaves state at 0 and the sound unplayed.
                if (state.get() == 0) {
                    return;
                }
                // Reached only while state is 1, so moving to 2 hides the loading view and shows
                // the pause icon.
                state.set(2);
                if (currentView.get() != null)
                    currentView.get().setVisibility(View.GONE);
                if (currentButton.get() != null) {
                    currentButton.get().setVisibility(View.VISIBLE);
                    currentButton.get().setImageResource(R.drawable.pause_preview);
                }

                player.start();
            }
        });

        // Preparation starts before the completion listener is attached; completion can only
        // follow playback, which begins in onPrepared.
        player.get().prepareAsync();

        player.get().setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer completed) {
                // A completion from an earlier sound is ignored once another sound has become
                // current.
                if (currentSound.get() != sound) {
                    return;
                }
                if (player.get() == null) return;
                // Hides the previewView captured when this sound was toggled, not whatever
                // currentView holds now.
                if (previewView != null)
                    previewView.setVisibility(View.GONE);
                if (currentButton.get() != null) {
                    currentButton.get().setVisibility(View.VISIBLE);
                    currentButton.get().setImageResource(R.drawable.play_preview);
                }

                state.set(0);
            }
        });
    }
}
