/*
 * Lets the user pick a window of an audio file to crop, at most videoDuration long, which onCreate
 * sets to 30 seconds. Once read permission is granted, the player loops the file, the waveform is
 * drawn from its bytes, the duration is read and the range bar is laid out in 50 ms steps. Touches
 * on the waveform and drags on the bar both go through the range listener. That listener keeps the
 * span within the limit, seeks the player to the new start and moves the waveform highlight. A
 * java.util.Timer checks every 200 ms whether playback has passed the range end and pauses it
 * there. exportAudio hands the chosen start and end, in seconds, to VideoProcessor.
 */
package com.braritia.twiddle.fragments;

import android.Manifest;
import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.garvonia.androidpermissions.PermissionManager;
import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.media.VideoProcessor;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;
import com.braritia.twiddle.views.SoundWaveformView;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import lombok.SneakyThrows;
import me.bendik.simplerangeview.SimpleRangeView;

public class AudioCropperFragment extends Fragment {

    /**
     * Start and end are indexes of 50 ms steps into the audio; the player, export and duration
     * code convert them with that factor.
     */
    SimpleRangeView rangeView;
    SoundWaveformView waveformView;
    TextView totalSoundText;
    TextView songText;

    /**
     * Longest allowed selection in milliseconds; divided by 50 it is the maximum span in range
     * steps, so 30 000 ms gives 600.
     */
    private int videoDuration;
    /**
     * Track length in milliseconds from the file's metadata, set by loadDuration; setupRangeView
     * sizes the bar from it.
     */
    private int audioDuration;
    MediaPlayer mediaPlayer;
    private String audioPath, audioDisplay, audioType;
    Timer timer;

    /**
     * Cleared while a finger is on the waveform and set again on release; the 3-second timer task
     * checks it, the 200 ms task does not.
     */
    Boolean playing = false;
    /**
     * Created in onCreate, so it posts onto the thread that ran onCreate, where waveform highlight
     * updates are applied.
     */
    Handler handler;

    /**
     * Cancels any earlier timer before building a new one, so calls from startPlayer and onResume
     * leave a single timer. Both tasks run on the timer's own thread and call pauseIfPastRange:
     * the 3-second one only while playing, the 200 ms one whenever a player exists.
     */
    private void startTimers() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (playing && mediaPlayer != null) {
                    pauseIfPastRange();
                }
            }
        }, 0, 3000);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (mediaPlayer == null)
                    return;
                pauseIfPastRange();
            }
        }, 0, 200);
    }

    /**
     * Maps a touch x to a range step: with a 1080 px wide view and 2400 steps, x = 270 gives 0.25
     * and start step 600. The range listener is then called by hand, so the end is adjusted, the
     * player seeks and the highlight moves as for a drag on the bar.
     */
    private void setupWaveformTouch() {
        waveformView.setWaveform(AppUtils.readFileBytes(new File(audioPath)));
        waveformView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN ||
                        motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    // Cleared for the length of the touch so the 3-second timer task skips its
                    // check while the user is scrubbing.
                    playing = false;
                    float x = motionEvent.getX();
                    float percent = x / view.getWidth();
                    rangeView.setStart((int) (percent * rangeView.getCount()));
                    rangeView.getOnTrackRangeListener().onStartRangeChanged(rangeView, rangeView.getStart());
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    playing = true;
                }
                return true;
            }
        });
    }

    /**
     * Compares the position in milliseconds with the end step times 50, so end 600 pauses once
     * playback passes 30 000 ms. Within this class playback restarts only through startPlayer or
     * seekTo.
     */
    private void pauseIfPastRange() {
        if (mediaPlayer.getCurrentPosition() > rangeView.getEnd() * 50)
            mediaPlayer.pause();
    }

    @SneakyThrows
    private void loadDuration() {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(audioPath);
        audioDuration = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        mmr.release();
        totalSoundText.setText(AppUtils.formatDuration(
                (int) (audioDuration / 1000f)));
    }

    /**
     * The highlight start is a fraction of the bar: step 600 of 2400 gives 0.25. The update is
     * posted to handler rather than applied inline.
     */
    private void updateProgress() {
        float start = (float) rangeView.getStart() / rangeView.getCount();
        handler.post(new Runnable() {
            @Override
            public void run() {
                setWaveformProgress(start);
            }
        });
    }

    /**
     * Prepares synchronously and starts looping from position 0. On IOException it logs and
     * returns before startTimers, leaving mediaPlayer assigned but not started.
     */
    private void startPlayer() {
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(audioPath);
            mediaPlayer.setLooping(true);
            mediaPlayer.prepare();
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            playing = true;
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        startTimers();
        // When the player reports onPrepared, the highlight is reset to the beginning through a
        // handler bound to the calling thread.
        final Handler handler = new Handler();
        mediaPlayer.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setWaveformProgress(0);
                    }
                });
            }
        });
    }

    private void setupRangeView() {
        // range positions are steps of 50 ms
        rangeView.setCount(audioDuration / 50);
        // The initial window runs from step 0 to the maximum span, so 0 to 600 for 30 seconds.
        rangeView.setStart(0);
        rangeView.setEnd(videoDuration / 50);
        // Both callbacks keep end minus start within videoDuration / 50 steps by moving the
        // opposite thumb. They then seek only if the start really moved, and refresh the
        // highlight.
        rangeView.setOnTrackRangeListener(new SimpleRangeView.OnTrackRangeListener() {

             // Start step seen at the previous callback; syncStart compares against it so moving
             // only the end does not reseek the player.
             int lastStart;

            @Override
            public void onStartRangeChanged(SimpleRangeView rangeBar, int start) {
                // With a 600-step limit, start 700 while end is 650 pushes end to 1300, and start
                // 100 with end 800 pulls end to 700.
                if (rangeBar.getEnd() - start > videoDuration / 50 ||
                        start > rangeBar.getEnd()) {
                    rangeView.setEnd(start + (videoDuration / 50));
                }
                syncStart();
                lastStart = rangeView.getStart();
                updateProgress();
            }

            @Override
            public void onEndRangeChanged(SimpleRangeView rangeBar, int end) {
                // End 1000 with start 300 spans 700 steps, more than 600, so start moves to 400.
                if (end - rangeBar.getStart() > videoDuration / 50) {
                    rangeView.setStart(end - (videoDuration / 50));
                }
                syncStart();
                lastStart = rangeView.getStart();
                updateProgress();
            }

            // Seeks to start step times 50 ms, so step 400 seeks to 20 000 ms.
            private void syncStart() {
                if (lastStart != rangeView.getStart()) {
                    seekTo((int) ((float) rangeView.getStart() * 50));
                    updateProgress();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null)
            mediaPlayer.release();
        if (timer != null)
            timer.purge();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A cancelled java.util.Timer accepts no new tasks, which is why onResume builds a fresh
        // one via startTimers.
        if (timer != null)
            timer.cancel();
        // Playback pauses with the fragment; it restarts only when seekTo runs after a range
        // change.
        if (mediaPlayer != null)
            mediaPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on first display before any player exists; the timer tasks skip their check
        // while mediaPlayer is null.
        startTimers();
    }

    /**
     * Length of the selected range in milliseconds (steps of 50 ms).
     */
    public int getSelectedDuration() {
        // Steps 100 to 700 give 600 × 50 = 30 000 ms.
        return (rangeView.getEnd() - rangeView.getStart()) * 50;
    }

    /**
     * Pauses first if playing, then always restarts, so a range change resumes playback even after
     * pauseIfPastRange stopped it. A null player, as before permission is granted, is ignored.
     */
    private void seekTo(int loc) {
        if (mediaPlayer == null)
            return;
        if (mediaPlayer.isPlaying() == true)
            mediaPlayer.pause();
        mediaPlayer.seekTo(loc);
        mediaPlayer.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = new Handler();
        if (getArguments() != null) {
            audioPath = getArguments().getString("audioPath");
            videoDuration = 30 * 1000;
            audioDisplay = getArguments().getString("audioDisplay");
            audioType = getArguments().getString("audioType");
            getArguments().getString("audioComments");
        }
    }

    /**
     * The bundle keys must match those onCreate reads.
     */
    static public AudioCropperFragment newInstance(String audioPath,
                                                   String audioDisplay,
                                                   Integer videoDuration, String audioComments, String audioType) {
        AudioCropperFragment f = new AudioCropperFragment();
        Bundle args = new Bundle();
        args.putString("audioPath", audioPath);
        args.putInt("videoDuration", videoDuration);
        args.putString("audioDisplay", audioDisplay);
        args.putString("audioType", audioType);
        args.putString("audioComments", audioComments);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        totalSoundText = (TextView) view.findViewById(R.id.total_sound);
        waveformView = (SoundWaveformView) view.findViewById(R.id.waveform);
        rangeView = (SimpleRangeView) view.findViewById(R.id.range_bar_sound_crop);
        songText = (TextView) view.findViewById(R.id.songtext);
        songText.setText(audioDisplay);
        // A selected TextView is what lets a marquee-style label scroll long titles.
        songText.setSelected(true);

        PermissionManager.getInstance(getContext())
                .checkPermissions(Collections.singleton(Manifest.permission.READ_EXTERNAL_STORAGE), new PermissionManager.PermissionRequestListener() {

                    @Override
                    public void onPermissionGranted() {
                        startPlayer();
                        setupWaveformTouch();
                        loadDuration();
                        setupRangeView();
                        String message = AudioCropperFragment.this.getString(R.string.slide_waveform);
                        UiUtils.showTopTooltip(message, "audio_crop", waveformView, getContext(), false, null);
                    }

                    @Override
                    public void onPermissionDenied() {
                        // Without read access the file cannot be opened, so the host activity
                        // finishes with RESULT_CANCELED.
                        if (getActivity() != null) {
                            getActivity().setResult(Activity.RESULT_CANCELED);
                            getActivity().finish();
                        }
                    }
                });
    }

    private void setWaveformProgress(float start) {
        // Adds the share of the track that 30 seconds covers to start: for a 120 000 ms track and
        // start 0.25, end is 0.25 + 0.25 = 0.5. It reads mediaPlayer, so it may run only after
        // startPlayer created it.
        float end = start + (30f * 1000 / mediaPlayer.getDuration());
        if (end > 100)
            end = 100;
        waveformView.setRange(start, end);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_audio_cropper, container,
                false);
    }

    /**
     * Trims the selected range of the audio and passes the result to the
     * listener.
     */
    public void exportAudio(DataCallback<File> listener) {
        // Steps are divided by 20 to get seconds, since one step is 50 ms, so steps 200 and 800
        // export 10 s to 40 s.
        VideoProcessor
                .startAudioSegment(getContext(), new File(audioPath), audioDisplay, audioType,
                        (float) rangeView.getStart() / 20, (float) rangeView
                                .getEnd() / 20, listener, true);
    }
}
