/*
 * Lets the user trim a list of MediaInfo recordings one at a time. A RecyclerView adapter switches
 * between them, and its callback rebuilds the player and moves currentIndex. Slider callbacks
 * write start and end into the recording at currentIndex, and the same list object is returned
 * under "recordings" on save. onResume builds the player for the current item and starts a 50 ms
 * timer that keeps playback looping inside its range; onPause cancels the timer and pauses
 * playback.
 */
package com.braritia.twiddle.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.adapters.RecordingAdapter;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.MediaInfo;
import com.braritia.twiddle.util.UiUtils;
import com.braritia.twiddle.views.TrimSlider;
import com.braritia.twiddle.views.TwiddleVideoPreview;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Trims several recordings from the "recordings" extra, one at a time, switched through
 * recordingsList. Ranges are edited in place on each MediaInfo (start, end and full duration,
 * in ms), and the whole list is returned on save.
 */
public class VideoTrimmerActivity extends AppCompatActivity {

  /**
   * Keeps the activity weakly. Each message re-arms itself 10 ms later only while the player is
   * set to play.
   */
  private static class TrimmerHandler extends Handler {
    private final WeakReference<VideoTrimmerActivity> activityRef;

    TrimmerHandler(VideoTrimmerActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      VideoTrimmerActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }
      if (activity.mVideoView == null
        || activity.mVideoView.getPlayer() == null
        || !activity.mVideoView.getPlayer().getPlayWhenReady()) {
        return;
      }
      sendEmptyMessageDelayed(0, 10);
    }
  }

  /**
   * Cancelled and cleared in onPause and created again in onResume, because a cancelled
   * java.util.Timer cannot be reused.
   */
  Timer timer;
  private final TrimmerHandler handler = new TrimmerHandler(this);
  TrimSlider trimSlider;
  TwiddleVideoPreview mVideoView;
  ImageView mPlayView;
  View undo;
  View done;
  TextView duration;
  RecyclerView recordingsList;
  View indicator;
  /**
   * Unchecked cast from the intent extra, then edited in place. finishWithResult returns this same
   * list object.
   */
  private ArrayList<MediaInfo> recordings;
  /**
   * Index in recordings of the item being trimmed. The slider callbacks, the timer task, undo and
   * seekToRecordingStart all read it.
   */
  private int currentIndex = 0;

  public VideoTrimmerActivity() {
    timer = new Timer();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_trimmer);
    ButterKnife.bind(this);
    recordings = (ArrayList<MediaInfo>) getIntent().getSerializableExtra("recordings");

    // Index of the item selected first; 0 when the extra is absent.
    int defRecording = getIntent().getIntExtra("default_recording", 0);
    setRecordings(recordings, defRecording);

    initControls();
  }

  @Override protected void onDestroy() {
    // Views are always bound here because onCreate has no early exit, so only the player is
    // checked.
    if (mVideoView.getPlayer() != null) mVideoView.getPlayer().release();
    super.onDestroy();
  }

  @Override protected void onPause() {
    timer.cancel();
    timer = null;
    if (mVideoView.getPlayer() != null) {
      mVideoView.getPlayer().setPlayWhenReady(false);
    }
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
    // The player is set before the timer is scheduled, so the task below finds one on its first
    // tick. Every resume builds a fresh player for the current recording, releasing the last one.
    preparePlayer(recordings.get(currentIndex));
    timer = new Timer();

    // Loops playback inside the trimmed range and moves the position indicator.
    timer.scheduleAtFixedRate(new TimerTask() {
      @Override public void run() {
        // The recording is looked up on each tick, so a change of currentIndex takes effect from
        // the next tick.
        final MediaInfo currentData = recordings.get(currentIndex);
        try {
          runOnUiThread(() -> {
            if (mVideoView.getPlayer().getPlayWhenReady()) {
              mPlayView.setVisibility(View.GONE);
              // Same loop rule applied to the current item: with a range of 1 000..6 000, a
              // position of 6 040 seeks back to 1 000.
              if (mVideoView.getPlayer().getCurrentPosition() > currentData.end) {
                mVideoView.getPlayer().seekTo(currentData.start);
                mVideoView.getPlayer().setPlayWhenReady(true);
              } else {
                indicator.setTranslationX(
                  (float) mVideoView.getPlayer().getCurrentPosition() / mVideoView.getPlayer()
                    .getDuration() * trimSlider.getWidth());
              }
            } else {
              mPlayView.setVisibility(View.VISIBLE);
            }
          });
        } catch (IllegalStateException ignore) {
          return;
        } catch (Exception e) {
          Crashlytics.logException(e);
        }
      }
    }, 0, 50);
  }

  /**
   * The Cancel button returns RESULT_CANCELED, and the Save button returns the edited list.
   */
  private void initControls() {
    findViewById(R.id.btCancel).setOnClickListener(v -> cancelTrim());

    findViewById(R.id.btSave).setOnClickListener(v -> finishWithResult());

    final GestureDetector detector = new GestureDetector(this,
      new GestureDetector.SimpleOnGestureListener() {
        @Override public boolean onSingleTapConfirmed(MotionEvent e) {
          togglePlayback();
          return true;
        }
      });

    mVideoView.setOnTouchListener(
      (v, event) -> {
        detector.onTouchEvent(event);
        return true;
      });

    // Each of the three slider callbacks looks up the recording at currentIndex when it fires, so
    // it always edits the item chosen in the list.
    trimSlider.setOnEndRangeListener(new DataCallback<Integer>() {
      @Override public void onDataAvailable(Integer end) {
        MediaInfo recording = recordings.get(currentIndex);
        updateButtons();
        if (mVideoView.getPlayer() != null) {
          mVideoView.getPlayer().seekTo(end);
        }
        recording.end = end;
        updateDurationText(recording);
      }
    });
    trimSlider.setOnStartRangeListener(new DataCallback<Integer>() {
      @Override public void onDataAvailable(Integer start) {
        MediaInfo recording = recordings.get(currentIndex);
        updateButtons();
        if (mVideoView.getPlayer() != null) {
          mVideoView.getPlayer().seekTo(start);
        }
        recording.start = start;
        updateDurationText(recording);
      }
    });
    trimSlider.setOnMoveRangeListener(new DataCallback<Integer[]>() {
      @Override public void onDataAvailable(Integer[] position) {
        MediaInfo recording = recordings.get(currentIndex);
        updateButtons();
        if (mVideoView.getPlayer() != null) {
          mVideoView.getPlayer().seekTo(position[0]);
        }
        recording.start = position[0];
        recording.end = position[1];
        updateDurationText(recording);
      }
    });
  }

  /**
   * Shows done on the first change. Shows undo once the current range differs from the full
   * length, for example 0..9 000 of 12 000 ms. It never hides undo; undo() and preparePlayer do
   * that.
   */
  private void updateButtons() {
    if (done.getVisibility() == View.GONE) {
      UiUtils.fadeInView(done);
    }
    MediaInfo current = recordings.get(currentIndex);
    if (undo.getVisibility() == View.GONE && current.end - current.start != current.duration) {
      UiUtils.fadeInView(undo);
    }
  }

  private void cancelTrim() {
    mVideoView.getPlayer().setPlayWhenReady(false);
    setResult(RESULT_CANCELED);
    finish();
  }

  private void togglePlayback() {
    if (mVideoView.getPlayer().getPlayWhenReady()) {
      mPlayView.setVisibility(View.VISIBLE);
      handler.removeMessages(2);
      mVideoView.getPlayer().setPlayWhenReady(false);
    } else {
      mPlayView.setVisibility(View.GONE);
      handler.sendEmptyMessage(2);
      mVideoView.getPlayer().setPlayWhenReady(true);
    }
  }

  /**
   * Returns the edited list as the result and does no encoding here.
   */
  private void finishWithResult() {
    FirebaseAnalytics.getInstance(this).logEvent("trim_done", null);
    mPlayView.setVisibility(View.VISIBLE);
    mVideoView.getPlayer().setPlayWhenReady(false);
    Intent result = new Intent();
    result.putExtra("recordings", recordings);
    setResult(RESULT_OK, result);
    finish();
  }

  private void updateDurationText(MediaInfo recording) {
    String text =
      String.format("%.1fs", (float) (recording.end - recording.start) / 1000);
    duration.setText(text);
  }

  /**
   * Called from onResume and from list selection, so any previous player is released before a new
   * one is built.
   */
  void preparePlayer(MediaInfo recording) {
    com.google.android.exoplayer2.SimpleExoPlayer player;
    if (mVideoView.getPlayer() != null) mVideoView.getPlayer().release();

    Uri uri = Uri.fromFile(recording.file);

    DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
    com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector();
    DefaultLoadControl loadControl = new DefaultLoadControl();
    player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
    mVideoView.setPlayer(player);
    player.setPlayWhenReady(true);

    player.addListener(new Player.EventListener() {
      @Override public void onPlayerStateChanged(boolean playWhenReady, int state) {
        switch (state) {
          case Player.STATE_ENDED:
            seekToRecordingStart();
            break;
          case Player.STATE_READY:
            showPlayIcon();
            break;
          default:
            break;
        }
      }
    });

    ProgressiveMediaSource.Factory mediasourcefactory = new ProgressiveMediaSource.Factory(new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this, "twiddle"));
    player.prepare(mediasourcefactory.createMediaSource(uri));

    // The slider takes this item's stored start and end, so each recording keeps its own range
    // across switches.
    trimSlider.setRecording(recording);

    // Each recording keeps its own range, so undo is resynced on every switch: shown when trimmed,
    // hidden when the range spans the full duration.
    if (recording.duration == (recording.end - recording.start) &&
      undo.getVisibility() == View.VISIBLE) {
      UiUtils.fadeOutAndHide(undo);
    }else if(recording.duration != (recording.end - recording.start) &&
        undo.getVisibility() == View.GONE) {
      UiUtils.fadeInView(undo);
    }

    duration.setVisibility(View.VISIBLE);
    updateDurationText(recording);
  }

  /**
   * Resets the slider to the full 0..duration range of the current recording.
   */
  void undo() {
    trimSlider.setStart(0);
    trimSlider.setEnd(recordings.get(currentIndex).duration);
    // Hidden here directly, because updateButtons only ever shows undo.
    UiUtils.fadeOutAndHide(undo);
  }

  /**
   * currentIndex is set before the adapter is attached, so the first selection and the player
   * started in onResume refer to the same item. On a click, the player is prepared first and
   * currentIndex is updated next. indexOf finds the first element equal to the one clicked.
   */
  public void setRecordings(List<MediaInfo> recordings, int defaultRecording) {
    currentIndex = defaultRecording;
    RecordingAdapter adapter =
      new RecordingAdapter(recordings, this, defaultRecording, new DataCallback<MediaInfo>() {
        @Override public void onDataAvailable(MediaInfo data) {
          preparePlayer(data);
          currentIndex = recordings.indexOf(data);
        }
      });
    recordingsList.setAdapter(adapter);
  }

  /**
   * Called on STATE_ENDED, and restarts playback at the current item's range start.
   */
  private void seekToRecordingStart() {
    mVideoView.getPlayer().seekTo(recordings.get(currentIndex).start);
    mVideoView.getPlayer().setPlayWhenReady(true);
  }

  private void showPlayIcon() {
    mPlayView.setVisibility(View.VISIBLE);
  }
}
