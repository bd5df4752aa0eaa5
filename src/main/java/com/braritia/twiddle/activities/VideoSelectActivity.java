/*
 * Accepts one video sent with ACTION_SEND and closes at once when its length can't be read or is
 * over 150 s; otherwise it copies the video into output_selected.mp4 in app storage. onCreate then
 * builds the MediaInfo recording and binds views through ButterKnife. preparePlayer gives the file
 * to an ExoPlayer and to the TrimSlider, and the slider's callbacks write start and end back into
 * recording. A 50 ms timer started in onResume and cancelled in onPause keeps playback looping
 * inside that range. Save either copies the whole file or encodes the chosen clip into
 * output_append.mp4, then opens VideoEditMain.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.dialogs.TwiddleProgressDialog;
import com.braritia.twiddle.media.VideoProcessor;
import com.braritia.twiddle.model.MediaInfo;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;
import com.braritia.twiddle.views.TrimSlider;
import com.braritia.twiddle.views.TwiddleVideoPreview;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives a video shared from another app, copies it into app storage, lets the user pick a range
 * on the trim slider and hands the result to VideoEditMain. In recording, start and end hold the
 * range in ms and duration the full length.
 */
public class VideoSelectActivity extends AppCompatActivity {

  /**
   * Null until onCreate has copied the file. The slider callbacks, the timer task and saveTrim all
   * read or write its start and end, so a change made on the slider is seen by the loop and by
   * save at once.
   */
  private MediaInfo recording;

  /**
   * Keeps the activity only through a WeakReference, so a pending delayed message does not hold a
   * finished activity in memory.
   */
  private static class SelectHandler extends Handler {
    private final WeakReference<VideoSelectActivity> activityRef;

    SelectHandler(VideoSelectActivity activity) {
      activityRef = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      // Returns when the activity has already been garbage-collected, which ends the repost chain.
      VideoSelectActivity activity = activityRef.get();
      if (activity == null) {
        return;
      }
      if (activity.mVideoView == null || activity.mVideoView.getPlayer() == null || !activity.mVideoView.getPlayer()
        .getPlayWhenReady()) {
        return;
      }
      // Reposts itself every 10 ms only while getPlayWhenReady() is true; the chain stops at the
      // first message where it is false.
      sendEmptyMessageDelayed(0, 10);
    }
  }

  /**
   * Cancelled and set to null in onPause and created again in onResume, because a cancelled
   * java.util.Timer cannot schedule new tasks.
   */
  Timer timer;
  private final SelectHandler handler = new SelectHandler(this);
  /**
   * Assigned by ButterKnife.bind in onCreate. They stay null when onCreate exits early, which is
   * why onDestroy, onPause and the timer task check mVideoView for null.
   */
  TrimSlider trimSlider;
  TwiddleVideoPreview mVideoView;
  ImageView mPlayView;
  TextView duration;
  TextView done;
  View indicator;

  public VideoSelectActivity() {
    timer = new Timer();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_video_trimmer);

    // Only ACTION_SEND intents are handled; any other launch closes the activity.
    if (getIntent().getAction() == null || !getIntent().getAction().equals(Intent.ACTION_SEND)) {
      finish();
      return;
    }

    // The same file name is used for every shared video.
    File output = new File(AppUtils.getFilesDirPath(this, "output_selected.mp4"));

    Uri uri;
    // The URI is taken from the intent data, or else from the first ClipData item; any further
    // items are ignored.
    if (getIntent().getData() != null) {
      uri = getIntent().getData();
    } else if (getIntent().getClipData() != null) {
      uri = getIntent().getClipData().getItemAt(0).getUri();
    } else {
      Toast.makeText(this, getString(R.string.could_not_open_video), Toast.LENGTH_LONG).show();
      finish();
      return;
    }

    // Length in ms; a negative value is treated as a failed read.
    long duration = AppUtils.getVideoDuration(this, uri);

    if (duration < 0) {
      Toast.makeText(this, R.string.video_failed, Toast.LENGTH_SHORT).show();
      finish();
      return;
    }

    // Videos longer than 150 000 ms are not imported. The dialog's callback runs finish whether
    // the user opens the link or cancels.
    if (duration > 150_000) {
      UiUtils.showTitledAlertDialog(this, getString(R.string.video_too_large),
        getString(R.string.check_twiddle_studio),
        getString(R.string.learn_more), getString(R.string.cancel), new DataCallback<Boolean>() {
          @Override public void onDataAvailable(Boolean result) {
            if (result) {
              AppUtils.openUrl(VideoSelectActivity.this, getString(R.string.twiddle_studio_link));
            }
            finish();
          }
        });
      return;
    }

    // The copy is made before the player is built, so playback and encoding read the local file
    // rather than the shared URI.
    try {
      InputStream inputStream = getContentResolver().openInputStream(uri);
      AppUtils.writeStreamToFile(inputStream, output);
    } catch (Exception e) {
      Crashlytics.logException(e);
      Toast.makeText(this, "This video could not be opened", Toast.LENGTH_SHORT).show();
      e.printStackTrace();
      finish();
      return;
    }

    recording = new MediaInfo();
    recording.file = output;
    recording.start = 0;
    // The first range covers at most 15 s: a 40 000 ms video starts as 0..15 000, and an 8 000 ms
    // one as 0..8 000. The int casts are safe here because duration was checked to be at most 150
    // 000.
    recording.end = (int) Math.min(duration, 15_000);
    recording.duration = (int) duration;

    // Binding happens only after every early exit, so the views stay null whenever onCreate
    // finishes early.
    ButterKnife.bind(this);
    done.setText(R.string.next);
    done.setVisibility(View.VISIBLE);


    preparePlayer(recording);

    initControls();
  }

  /**
   * Releases the player built by preparePlayer. The guard covers the early exits in onCreate,
   * which leave no views and no player.
   */
  @Override protected void onDestroy() {
    if (mVideoView != null && mVideoView.getPlayer() != null) {
      mVideoView.getPlayer().release();
    }
    super.onDestroy();
  }

  /**
   * The timer is stopped before playback pauses, so the loop task stops seeking the player while
   * the activity is in the background.
   */
  @Override protected void onPause() {
    timer.cancel();
    timer = null;
    if (mVideoView != null && mVideoView.getPlayer() != null) {
      mVideoView.getPlayer().setPlayWhenReady(false);
    }
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
    timer = new Timer();

    // Loops playback inside the trimmed range and moves the position indicator.
    timer.scheduleAtFixedRate(new TimerTask() {
      // Runs on the Timer thread every 50 ms and posts its work to the UI thread, because views
      // and the player are used there.
      @Override public void run() {
        try {
          runOnUiThread(() -> {
            if (mVideoView == null || mVideoView.getPlayer() == null) {
              return;
            }
            if (mVideoView.getPlayer().getPlayWhenReady()) {
              mPlayView.setVisibility(View.GONE);
              // Past the end mark, playback jumps back to the start: with a range of 2 000..9 000,
              // a position of 9 050 seeks to 2 000.
              if (mVideoView.getPlayer().getCurrentPosition() > recording.end) {
                mVideoView.getPlayer().seekTo(recording.start);
                mVideoView.getPlayer().setPlayWhenReady(true);
              } else {
                // The indicator offset is position / duration times the slider width; at 3 000 of
                // 12 000 ms on an 800 px slider it moves 200 px.
                indicator.setTranslationX(
                  (float) mVideoView.getPlayer().getCurrentPosition() / mVideoView.getPlayer()
                    .getDuration() * trimSlider.getWidth());
              }
            } else {
              mPlayView.setVisibility(View.VISIBLE);
            }
          });
        } catch (IllegalStateException ignore) {

        } catch (Exception e) {
          Crashlytics.logException(e);
        }
      }
    }, 0, 50);
  }

  /**
   * Needs the bound views and recording, so onCreate calls it only after preparePlayer.
   */
  private void initControls() {
    findViewById(R.id.btCancel).setOnClickListener(v -> cancelTrim());

    findViewById(R.id.btSave).setOnClickListener(v -> saveTrim());

    // Only confirmed single taps, which come after the double-tap timeout, toggle playback.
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
        // Returning true consumes every touch, so the detector receives the whole gesture.
        return true;
      });

    // Each slider callback seeks to the moved edge as a preview and stores the new value in
    // recording, which the timer loop and saveTrim then use.
    trimSlider.setOnEndRangeListener(new DataCallback<Integer>() {
      @Override public void onDataAvailable(Integer end) {
        showDoneButton();
        if (mVideoView.getPlayer() != null) {
          mVideoView.getPlayer().seekTo(end);
        }
        recording.end = end;
        updateDurationText(recording);
      }
    });
    trimSlider.setOnStartRangeListener(new DataCallback<Integer>() {
      @Override public void onDataAvailable(Integer start) {
        showDoneButton();
        if (mVideoView.getPlayer() != null) {
          mVideoView.getPlayer().seekTo(start);
        }
        recording.start = start;
        updateDurationText(recording);
      }
    });
    // Moving the whole range delivers [start, end]; playback seeks to the new start.
    trimSlider.setOnMoveRangeListener(new DataCallback<Integer[]>() {
      @Override public void onDataAvailable(Integer[] position) {
        showDoneButton();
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
   * Fades in done only while it is GONE; otherwise it does nothing.
   */
  private void showDoneButton() {
    if (done.getVisibility() == View.GONE) {
      UiUtils.fadeInView(done);
    }
  }

  private void cancelTrim() {
    mVideoView.getPlayer().setPlayWhenReady(false);
    setResult(RESULT_CANCELED);
    finish();
  }

  /**
   * Flips playWhenReady and the play icon together, and sends or removes message 2 on handler to
   * match.
   */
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
   * A full-length range skips re-encoding, and the copied file is reused as output_append.mp4. Any
   * other range is encoded by VideoProcessor.encodeClip into that file while a progress dialog is
   * shown.
   */
  private void saveTrim() {
    FirebaseAnalytics.getInstance(this).logEvent("trim_done", null);
    mPlayView.setVisibility(View.VISIBLE);
    mVideoView.getPlayer().setPlayWhenReady(false);

    // Equality means the whole video is kept, for example 0..12 000 of a 12 000 ms video.
    if (recording.end - recording.start == recording.duration) {

      File file = new File(AppUtils.getFilesDirPath(this, "output_append.mp4"));
      if (AppUtils.copyFile(recording.file, file)) {
        openEditor();
      } else {
        Toast.makeText(this, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
      }

    } else {
      TwiddleProgressDialog progress =
        UiUtils.showProgressDialog(this, getString(R.string.trim), getString(R.string.please_wait));

      File trimOutput = new File(AppUtils.getFilesDirPath(this, "output_append.mp4"));
      // The dialog is dismissed before the result is checked, so it also closes when encoding
      // fails.
      VideoProcessor.encodeClip(this, recording, trimOutput, new DataCallback<Boolean>() {
        @Override public void onDataAvailable(Boolean result) {
          progress.dismiss();
          if (result) {
            openEditor();
          } else {
            Toast.makeText(VideoSelectActivity.this, getString(R.string.trim_failed), Toast.LENGTH_SHORT)
              .show();
          }
        }
      });
    }
  }

  /**
   * Starts VideoEditMain with no extras and closes this screen, so Back does not return here.
   */
  public void openEditor() {
    startActivity(new Intent(this, VideoEditMain.class));
    finish();
  }

  /**
   * Shows the range length in seconds with one decimal: 2 000..9 500 gives 7.5s. The default
   * locale decides the decimal separator.
   */
  private void updateDurationText(MediaInfo recording) {
    String text =
      String.format("%.1fs", (float) (recording.end - recording.start) / 1000);
    duration.setText(text);
  }

  /**
   * Builds an ExoPlayer for the copied file and gives the recording to the slider, so its handles
   * start at recording.start and recording.end.
   */
  void preparePlayer(MediaInfo recording) {
    com.google.android.exoplayer2.SimpleExoPlayer player;

    Uri uri = Uri.fromFile(recording.file);

    DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
    com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector = new com.google.android.exoplayer2.trackselection.DefaultTrackSelector();
    DefaultLoadControl loadControl = new DefaultLoadControl();
    player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
    mVideoView.setPlayer(player);
    // Playback starts by itself as soon as the player is prepared.
    player.setPlayWhenReady(true);

    player.addListener(new Player.EventListener() {
      // STATE_ENDED seeks back to start rather than 0, so looping stays inside the chosen
      // range.
      @Override public void onPlayerStateChanged(boolean playWhenReady, int state) {
        switch (state) {
          case Player.STATE_ENDED:
            seekToStart();
            break;
          // The timer hides the play icon again on its next tick while playback is running.
          case Player.STATE_READY:
            showPlayIcon();
            break;
          default:
            break;
        }
      }
    });

    // Progressive source over the local file URI; the string is the user agent passed to the data
    // source factory.
    ProgressiveMediaSource.Factory mediasourcefactory = new ProgressiveMediaSource.Factory(new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this, "twiddle"));
    player.prepare(mediasourcefactory.createMediaSource(uri));

    trimSlider.setRecording(recording);

    duration.setVisibility(View.VISIBLE);
    updateDurationText(recording);
  }

  /**
   * Called on STATE_ENDED, and restarts playback from the range start.
   */
  private void seekToStart() {
    mVideoView.getPlayer().seekTo(recording.start);
    mVideoView.getPlayer().setPlayWhenReady(true);
  }

  private void showPlayIcon() {
    mPlayView.setVisibility(View.VISIBLE);
  }
}
