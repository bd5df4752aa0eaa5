/*
 * Manages up to three sound slots laid over a video, each a WaveformSlider paired with a
 * PlaybackState. selectedSounds holds the states of the sounds that finished loading. Adding a
 * sound picks a free slot and hands loading to SoundLoadListener, which appends the state on
 * success, and a profile's cues are added one after another through addNextCue. The host activity,
 * seen as PlaybackHost, reports video progress through updateProgress, which starts and pauses
 * each sound as the playhead enters and leaves its range. The host also receives pause, play and
 * seek requests from the progress bar.
 */
package com.braritia.twiddle.fragments;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.google.android.exoplayer2.Player;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.activities.VideoEditMain;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.AmbientProfile;
import com.braritia.twiddle.model.PlaybackState;
import com.braritia.twiddle.model.Sound;
import com.braritia.twiddle.model.SoundCue;
import com.braritia.twiddle.views.VideoProgressBar;
import com.braritia.twiddle.views.WaveformSlider;

import java.util.ArrayList;
import java.util.List;

public class SoundsEditFragment extends Fragment {


    /**
     * States are kept in load order, not slot order; each carries its slot in position, which
     * removeSound and addSound match on.
     */
    List<PlaybackState> selectedSounds = new ArrayList<>();

    /**
     * Set in onAttach only when the context implements PlaybackHost and cleared in onDetach, so
     * callers check it for null first.
     */
    PlaybackHost playbackHost;

    VideoProgressBar progressBar;
    WaveformSlider sound1;
    WaveformSlider sound2;
    WaveformSlider sound3;
    private Uri videoUri;

    /**
     * Video length read from the arguments; it is the maximum for the progress bar and for all
     * three sliders.
     */
    int duration;

    /**
     * Ties each slider to its slot index for removal and makes focus exclusive: a slider gaining
     * focus deactivates the other two.
     */
    private void setupListeners() {
        sound1.setMax(duration);
        sound2.setMax(duration);
        sound3.setMax(duration);

        sound1.setOnRemoveListener(new DataCallback<Void>() {
            @Override
            public void onDataAvailable(Void aVoid) {
                removeSound(0);
            }
        });
        sound2.setOnRemoveListener(new DataCallback<Void>() {
            @Override
            public void onDataAvailable(Void aVoid) {
                removeSound(1);
            }
        });
        sound3.setOnRemoveListener(new DataCallback<Void>() {
            @Override
            public void onDataAvailable(Void aVoid) {
                removeSound(2);
            }
        });

        sound1.setOnFocusListener(new DataCallback<Boolean>() {
            @Override
            public void onDataAvailable(Boolean hasFocus) {
                if (hasFocus) {
                    sound2.setActivated(false);
                    sound3.setActivated(false);
                }
            }
        });
        sound2.setOnFocusListener(new DataCallback<Boolean>() {
            @Override
            public void onDataAvailable(Boolean hasFocus) {
                if (hasFocus) {
                    sound1.setActivated(false);
                    sound3.setActivated(false);
                }
            }
        });
        sound3.setOnFocusListener(new DataCallback<Boolean>() {
            @Override
            public void onDataAvailable(Boolean hasFocus) {
                if (hasFocus) {
                    sound1.setActivated(false);
                    sound2.setActivated(false);
                }
            }
        });

    }

    /**
     * Finds the first state in the given slot, stops and releases its player, then removes the
     * state and clears the matching slider. When no state holds that slot, nothing changes, not
     * even the slider.
     */
    void removeSound(int position) {
        for (PlaybackState p : selectedSounds) {
            if (p.position == position) {
                if (p.sound != null) {
                    try {
                        if (p.sound.isPlaying()) {
                            p.sound.stop();
                        }
                        // Release runs even when stop was skipped; a failure in either is logged
                        // and the player reference is still dropped.
                        p.sound.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                    p.sound = null;
                }

                selectedSounds.remove(p);
                switch (position) {
                    case 0:
                        sound1.remove();
                        break;
                    case 1:
                        sound2.remove();
                        break;
                    case 2:
                        sound3.remove();
                        break;
                }
                // Leaving the loop right after removing from the list avoids a
                // ConcurrentModificationException from the for-each iterator.
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // One try wraps the whole loop, so an exception from one release skips the players after
        // it.
        try {
            for (PlaybackState ps : selectedSounds) {
                if (ps.sound != null) {
                    ps.sound.release();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (selectedSounds != null) {
            selectedSounds.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        playbackHost = null;
    }

    @Override
    public void onPause() {
        deactivateSounds();
        pauseAllSounds();

        super.onPause();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            duration = getArguments().getInt("duration");
            videoUri = getArguments().getParcelable("video");
        }
    }

    /**
     * Syncs each sound to a video position. A prepared sound that is not playing starts when the
     * position lies strictly inside its range, seeking to the offset into the range: a start of
     * 2000, a length of 5000 and a position of 3500 seek to 1500. A prepared sound outside its
     * range is paused.
     */
    public void updatePlayback(int position) {
        for (int i = 0; i < selectedSounds.size(); i++) {
            PlaybackState p = selectedSounds.get(i);
            if (p.prepared && p.selected_sound != null && p.sound != null) {
                if (!p.playing) {
                    if (position > p.start && position < (p.start + p.total_selected)) {
                        try {
                            p.sound.seekTo(position - p.start);
                            Log.d("time", String.valueOf(position - p.start));
                            p.sound.start();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // playing is set even if the seek or start threw, so the sound is not
                        // retried until it leaves its range.
                        p.playing = true;
                        // Skips the pause check for a sound that was just started.
                        continue;
                    }
                }
            }
            if (p.prepared) {
                // Exactly at the start or at start plus length neither branch acts, so the sound
                // keeps its current state.
                if (position > p.total_selected + p.start || position < p.start) {
                    if (p.sound != null) {
                        try {
                            if (p.sound.isPlaying()) {
                                p.sound.pause();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Crashlytics.logException(e);
                        }

                        p.playing = false;

                    }
                }
            }
        }
    }

    /**
     * Moves the bar to the position and then syncs the sounds to it.
     */
    public void updateProgress(int position) {
        progressBar.setProgress(position);
        updatePlayback(position);
    }

    /**
     * Names follow selectedSounds order, matching getSelectedSounds and the sound entries of
     * getVolumes.
     */
    public ArrayList<String> getSelectedSoundNames() {
        ArrayList<String> names = new ArrayList<>();
        for (PlaybackState p : selectedSounds) {
            names.add(p.selected_sound.name);
        }
        return names;
    }

    public List<PlaybackState> getSelectedSounds() {
        return selectedSounds;
    }

    /**
     * The first entry is the host's ambient volume, then one percent value per loaded sound in
     * list order, so a sound_volume of 0.5 gives 50. Requires playbackHost to be set.
     */
    public ArrayList<Integer> getVolumes() {
        ArrayList<Integer> volumes = new ArrayList<>();
        volumes.add(playbackHost.getAmbientVolume());
        for (PlaybackState state : selectedSounds) {
            volumes.add((int) (state.sound_volume * 100));
        }
        return volumes;
    }

    /**
     * Only players that are currently playing are paused and marked not playing; a failure on one
     * is logged and the loop goes on.
     */
    public void pauseAllSounds() {
        for (PlaybackState p : selectedSounds) {
            try {
                if (p.sound != null) {
                    if (p.sound.isPlaying()) {
                        p.sound.pause();
                        p.playing = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Pauses and seeks every prepared player back to 0, and marks every state not playing,
     * prepared or not.
     */
    public void rewindAllSounds() {
        for (PlaybackState p : selectedSounds) {
            if (p.prepared && p.sound != null) {
                try {
                    if (p.sound.isPlaying()) {
                        p.sound.pause();
                    }
                    p.sound.seekTo(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                }
            }
            p.playing = false;
        }
    }

    /**
     * Deactivates only the first activated slider, checked in slot order, and reports whether one
     * was.
     */
    public boolean deactivateSounds() {
        if (sound1.isActivated()) {
            sound1.setActivated(false);
            return true;
        } else if (sound2.isActivated()) {
            sound2.setActivated(false);
            return true;
        } else if (sound3.isActivated()) {
            sound3.setActivated(false);
            return true;
        }
        return false;
    }

    public static SoundsEditFragment newInstance(int duration, Uri videoUri) {
        SoundsEditFragment fragment = new SoundsEditFragment();
        Bundle args = new Bundle();
        args.putInt("duration", duration);
        args.putParcelable("video", videoUri);
        // onCreate reads these keys back.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_sounds_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Binding must run first, because setupListeners and the progress bar calls below use the
        // bound view fields.
        ButterKnife.bind(this, view);

        setupListeners();

        progressBar.setMax(duration);
        progressBar.setOnProgressClickListener(new DataCallback<Integer>() {
            @Override
            public void onDataAvailable(Integer position) {
                if (playbackHost != null) {
                    // -1 pauses the video and all sounds, -2 resumes the video, and any other
                    // value seeks to it.
                    if (position == -1) {
                        playbackHost.pause();
                        pauseAllSounds();
                    } else if (position == -2) {
                        playbackHost.play();
                    } else {

                        playbackHost.seekTo(position);
                    }
                }
            }
        });

        // videoUri is read in onCreate only when arguments exist. The retriever passed back goes
        // to the activity for frame extraction when that activity is a VideoEditMain.
        if (getArguments() != null) {
            progressBar.setVideoSource(videoUri, new DataCallback<MediaMetadataRetriever>() {
                @Override
                public void onDataAvailable(MediaMetadataRetriever data) {
                    if (getActivity() instanceof VideoEditMain) {
                        ((VideoEditMain) getActivity()).extractFrames(data);
                    }
                }
            });
        }

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof PlaybackHost) {
            playbackHost = (PlaybackHost) context;
        }
    }

    /**
     * Chooses the slot from the positions of the states already loaded, so with one state in slot
     * 0 the new sound gets slot 1. With two, the second state's slot and then the first's decide
     * the third: slots 0 then 1 give slot 2, and slots 2 then 0 give slot 1.
     */
    public void addSound(Sound sound, int start) {

        WaveformSlider slider = null;
        int position = -1;

        // pick the first slot not used by the sounds already added
        switch (selectedSounds.size()) {
            case 0:
                position = 0;
                slider = sound1;
                break;
            case 1:
                position = selectedSounds.get(0).position == 0 ? 1 : 0;
                switch (position) {
                    case 0:
                        slider = sound1;
                        break;
                    case 1:
                        slider = sound2;
                        break;
                }
                break;
            case 2:
                position = selectedSounds.get(1).position;
                switch (position) {
                    case 0:
                        position = selectedSounds.get(0).position == 1 ? 2 : 1;
                        switch (position) {
                            case 1:
                                slider = sound2;
                                break;
                            case 2:
                                slider = sound3;
                                break;
                        }
                        break;
                    case 1:
                        position = selectedSounds.get(0).position == 0 ? 2 : 0;
                        switch (position) {
                            case 0:
                                slider = sound1;
                                break;
                            case 2:
                                slider = sound3;
                                break;
                        }
                        break;
                    case 2:
                        position = selectedSounds.get(0).position == 0 ? 1 : 0;
                        switch (position) {
                            case 0:
                                slider = sound1;
                                break;
                            case 1:
                                slider = sound2;
                                break;
                        }
                        break;
                }
                break;
        }

        // With three or more loaded states no case matches, and the call does nothing.
        if (slider == null || position < 0) {
            return;
        }

        PlaybackState playbackState = new PlaybackState();
        playbackState.selected_sound = sound;
        playbackState.playing = false;
        playbackState.position = position;
        playbackState.start = start;
        // The slider is shown before loading; SoundLoadListener receives the state with start set
        // and registers it on success.
        slider.setVisibility(View.VISIBLE);

        slider.loadSound(sound, new SoundLoadListener(this, playbackState, slider, start, position));
    }

    /**
     * Empties all three slots, replaces the queue with the profile's cues and starts the chain.
     * The profile's ambient level is a percent, so 60 becomes 0.6.
     */
    public void applySoundsConfig(AmbientProfile profile) {
        for (int i = 0; i < 3; i++) {
            removeSound(i);
        }

        pendingCues.clear();
        if (profile.sounds != null) pendingCues.addAll(profile.sounds);
        addNextCue();

        if (getActivity() instanceof VideoEditMain) {
            ((VideoEditMain) getActivity()).setAmbientVolume(profile.ambientLevel / 100f);
        }
    }

    /**
     * A pack's sounds still to place. addSound picks its slot from the sounds already loaded, so
     * each is added only once the one before it has loaded (SoundLoadListener calls addNextCue).
     */
    final java.util.LinkedList<SoundCue> pendingCues = new java.util.LinkedList<>();

    /**
     * Takes the head of the queue; on an empty queue poll returns null and the chain stops.
     */
    void addNextCue() {
        SoundCue cue = pendingCues.poll();
        if (cue != null) addSound(cue.sound, cue.startAt);
    }

    /**
     * Index 0 is the ambient percent, and later entries map in order onto selectedSounds. For
     * example, 80, 50, 30 sets ambient to 0.8 and the first two sounds to 0.5 and 0.3. Entries
     * past the loaded sounds are ignored.
     */
    public void setVolumes(List<Integer> volumes) {
        if (volumes.size() == 0) {
            return;
        }
        playbackHost.setAmbientVolume(volumes.get(0) / 100f);

        for (int i = 1; i < volumes.size(); i++) {
            if (i - 1 < selectedSounds.size()) {
                PlaybackState ps = selectedSounds.get(i - 1);
                ps.sound_volume = volumes.get(i) / 100f;
                ps.sound.setVolume(ps.sound_volume, ps.sound_volume);
            }
        }
    }

    /**
     * What the host activity must provide: video transport controls, its player, and getting and
     * setting the ambient volume.
     */
    public interface PlaybackHost {
        void pause();

        void play();

        void seekTo(int videoProgress);

        Player getPlayer();

        void setAmbientVolume(float newVolume);

        Integer getAmbientVolume();
    }
}
