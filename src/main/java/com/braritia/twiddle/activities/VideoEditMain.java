/*
 * Hosts the video editing screen. The video comes either from a share intent, in which case it is
 * copied into the app's files as output_append.mp4, or from a path in the "soundUrl" extra, and it
 * plays on a looping ExoPlayer. On the player's first ready state the editor adds the
 * SoundsEditFragment tagged "sound_edit" and starts background video processing. A timer started
 * in onResume pushes the player position to that fragment every 100 ms, and onPause cancels it and
 * releases the player, so every resume builds a fresh player. The static recommendations,
 * frameAnalyses and videoDuration are shared with loadRecommendations, which fills the list
 * asynchronously.
 */
package com.braritia.twiddle.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.advertising.AdUtils;
import com.braritia.twiddle.ai.RecommendationLoader;
import com.braritia.twiddle.ai.VideoFrameAnalyzer;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.dialogs.ShareVideoDialog;
import com.braritia.twiddle.fragments.SoundsEditFragment;
import com.braritia.twiddle.fragments.VolumeControlBottomSheet;
import com.braritia.twiddle.media.VideoProcessor;
import com.braritia.twiddle.model.AmbientProfile;
import com.braritia.twiddle.model.FrameAnalysis;
import com.braritia.twiddle.model.PlaybackState;
import com.braritia.twiddle.model.SerializablePlaybackState;
import com.braritia.twiddle.model.Sound;
import com.braritia.twiddle.navigation.AdContainer;
import com.braritia.twiddle.navigation.SelectionListener;
import com.braritia.twiddle.navigation.SoundController;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.PendingList;
import com.braritia.twiddle.util.UiUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/** Activity for editing the video */
public class VideoEditMain extends LocaleBaseActivity
    implements SoundsEditFragment.PlaybackHost, SelectionListener, SoundController, AdContainer {
  /**
   * Shared by all instances of the screen: onCreate resets it, and loadRecommendations fills it
   * through setItems, using an empty list on error.
   */
  public static final PendingList<AmbientProfile> recommendations = new PendingList<>();
  @BindView(R.id.add_music)
  View add_music;

  @BindView(R.id.add_music_icon)
  ImageView add_music_icon;
  @BindView(R.id.volume_control)
  View volume_control;
  @BindView(R.id.player)
  PlayerView player;
  @BindView(R.id.play)
  View play_button;
  @BindView(R.id.realtime_labels)
  TextView debug_labels;
  /**
   * Passed unchanged to RecommendationLoader by loadRecommendations; it starts as null.
   */
  static Map<Integer, FrameAnalysis> frameAnalyses = null;
  /**
   * Static so that the static loadRecommendations can read it; initEditor sets it, in
   * milliseconds, from the player's duration on each new player's first ready state.
   */
  private static int videoDuration;
  /**
   * Playback speed from the "audioSpeed" extra, defaulting to 1; it is applied to the player and
   * passed to video processing and to the share dialog.
   */
  private float audioSpeed;
  String[] videoTags = null;
  /**
   * Set only after processVideoAsync returns without throwing, so processing is not started a
   * second time.
   */
  boolean processed = false;
  private Timer progressTimer;
  /**
   * Becomes true once the sound fragment transaction is committed; after that, initEditor stops
   * early and later player restarts only refresh the volume and the duration.
   */
  private boolean fragmentAdded = false;
  boolean watermarkRemoved = false;
  private Uri videoUri;
  RewardedAd ad;
  /**
   * Registered in onCreate only when no network is up. On a connectivity broadcast with Wi-Fi or
   * cellular available, it loads an ad unless one is already loaded.
   */
  private BroadcastReceiver connectivityReceiver =
      new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
          if (isNetworkAvailable(context)) {
            if (ad == null || !ad.isLoaded()) {
              loadRewardedAd();
            }
          }
        }
      };

  @OnClick(R.id.add_music)
  void addMusic() {
    if (getSoundsFragment() == null) return;
    // Allows at most three sounds; below that limit, the sound picker opens with request code 1,
    // which onActivityResult handles.
    if (getSoundsFragment().getSelectedSounds().size() >= 3) {
      UiUtils.showInfoDialog(this, "", getString(R.string.up_to_3_sounds_allowed));
      return;
    }
    startActivityForResult(new Intent(this, SoundSelection.class), 1);
  }

  public SoundsEditFragment findSoundsFragment(boolean logging) {
    // Finds the fragment by the "sound_edit" tag that initEditor uses, so the result is null until
    // the player first becomes ready. With logging on, a missing fragment is reported to
    // Crashlytics but null is still returned, so callers must check for it.
    SoundsEditFragment frag = (SoundsEditFragment) getSupportFragmentManager().findFragmentByTag("sound_edit");
    if (frag == null && logging)
      Crashlytics.logException(new Exception("SoundsEditFragment is null but was accessed"));
    return frag;
  }

  @Override
  public String[] getVideoTags() {
    return videoTags;
  }

  @Override
  public Player getPlayer() {
    return player.getPlayer();
  }

  @Override
  public void play() {
    // Starts playback only if a player is attached, but hides the overlay button either way; pause
    // does the reverse and fades the button in only when it is not already visible.
    if (player.getPlayer() != null) player.getPlayer().setPlayWhenReady(true);
    UiUtils.fadeOutAndHide(play_button);
  }

  @Override
  public boolean isWatermarkRemoved() {
    return watermarkRemoved;
  }

  @Override
  public void resumePlayback() {
    play();
  }

  @Override
  public void pause() {
    if (player.getPlayer() != null) player.getPlayer().setPlayWhenReady(false);
    if (play_button.getVisibility() != View.VISIBLE) UiUtils.fadeInView(play_button);
  }

  @Override
  public void loadRewardedAd() {
    // Replaces any earlier ad object before loading, so getRewardedAd can return an ad that is
    // still loading; load failures are only logged.
    ad = new RewardedAd(this, "ca-app-pub-0000000000000000/0000000000");
    RewardedAdLoadCallback callback =
        new RewardedAdLoadCallback() {
          @Override
          public void onRewardedAdFailedToLoad(int code) {
            Crashlytics.logException(new Exception("Rewarded ad failed to load: " + code));
          }

          @Override
          public void onRewardedAdLoaded() {

          }
        };
    ad.loadAd(AdUtils.buildAdRequest(), callback);
  }

  @Override
  public Integer getAmbientVolume() {
    // The ambient level as a whole percentage, which stays 100 until setAmbientVolume changes it.
    return volumePercent;
  }

  @Override
  public RewardedAd getRewardedAd() {
    return ad;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request code 1 from addMusic is handled. A "sound" result adds one Sound at position 0,
    // and a "recommendation" result applies an AmbientProfile; other types, a missing fragment or
    // missing data are ignored.
    switch (requestCode) {
      case 1:
        if (resultCode == Activity.RESULT_OK && getSoundsFragment() != null && data != null) {
          if (data.hasExtra("type")) {
            final String type = data.getStringExtra("type");
            switch (type) {
              case "sound":
                Sound sound = (Sound) data.getSerializableExtra("sound");
                getSoundsFragment().addSound(sound, 0);
                break;
              case "recommendation":
                AmbientProfile profile = (AmbientProfile) data.getSerializableExtra("recommendation");
                getSoundsFragment().applySoundsConfig(profile);
                break;
            }
          }
        }
        break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @OnClick(R.id.back)
  @Override
  public void onBackPressed() {
    // The back key and the on-screen back view both ask for confirmation, and the activity
    // finishes only when the dialog reports false.
    UiUtils.showTitledAlertDialog(this, getString(R.string.discard_video_warning),
        getString(R.string.discard), getString(R.string.no), getString(R.string.yes), new DataCallback<Boolean>() {
      @Override
      public void onDataAvailable(Boolean data) {
        if (!data) VideoEditMain.this.finish();
      }
    });
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // For ACTION_SEND, the video is read from the intent data or else from the first clip item.
    // Its duration is checked (a negative value means it could not be read), and it is copied to
    // output_append.mp4 so both entry paths use one file; each failure shows a toast and finishes
    // before any layout is set.
    Uri actionSendUri = null;
    if (getIntent().getAction() != null && getIntent().getAction().equals(Intent.ACTION_SEND)) {
      if (getIntent().getData() != null) {
        actionSendUri = getIntent().getData();
      } else if (getIntent().getClipData() != null) {
        actionSendUri = getIntent().getClipData().getItemAt(0).getUri();
      } else {
        Toast.makeText(VideoEditMain.this, getString(R.string.could_not_open_video), Toast.LENGTH_SHORT).show();
        finish();return;
      }

      long duration = AppUtils.getVideoDuration(this, actionSendUri);
      if (duration < 0) {
        Toast.makeText(VideoEditMain.this, getString(R.string.could_not_open_video), Toast.LENGTH_SHORT).show();
        finish();return;
      }

      try {
        AppUtils.writeStreamToFile(getContentResolver().openInputStream(actionSendUri),
            new File(AppUtils.getFilesDirPath(this, "output_append.mp4")));
      } catch (Exception e) {
        Crashlytics.logException(e);
        Toast.makeText(VideoEditMain.this, getString(R.string.could_not_open_video), Toast.LENGTH_SHORT).show();
        e.printStackTrace();
        finish();return;
      }
    }

    // A non-empty "soundUrl" extra takes priority; otherwise the copied output_append.mp4 file is
    // used.
    String videoPath = getIntent().getStringExtra("soundUrl");
    if (!TextUtils.isEmpty(videoPath))
      videoUri = Uri.parse(videoPath);
    else videoUri = Uri.fromFile(new File(AppUtils.getFilesDirPath(this, "output_append.mp4")));

    setContentView(R.layout.activity_video_edit_main);

    ButterKnife.bind(this);

    // Pads the top bar by the system status bar height, falling back to 20 px if the dimen lookup
    // fails, because the status bar is made translucent below.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      int height = 20;
      try {
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) height = getResources().getDimensionPixelSize(resourceId);
      } catch (Exception e) {
        e.printStackTrace();
      }
      findViewById(R.id.topbar).setPadding(0, height, 0, 0);
    }

    // Clears recommendations left over from an earlier session before new ones arrive.
    recommendations.reset();
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    audioSpeed = getIntent().getFloatExtra("audioSpeed", 1);
    UiUtils.showBottomTooltip(
        getString(R.string.pick_music_tutorial),
        "pick_music",
        add_music_icon,
        this,
        true, null);
    // Loads the ad straight away when online; otherwise it waits for a connectivity broadcast
    // through connectivityReceiver.
    if (isNetworkAvailable(this)) {
      loadRewardedAd();
    } else {
      registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops the ffmpeg work that processVideoAsync may have started.
    VideoProcessor.stopFfmpeg(this);
  }

  @Override
  protected void onPause() {
    // Cancels the sync timer and sets it to null, so a task already queued exits at its null
    // check; the player is released too, and onResume builds a new one.
    if (progressTimer != null) {
      progressTimer.cancel();
      progressTimer.purge();
      progressTimer = null;
    }

    if (player.getPlayer() != null) player.getPlayer().release();
    if (getSoundsFragment() != null) getSoundsFragment().pauseAllSounds();
    add_music_icon.clearAnimation();
    // Unregistering throws when the receiver was never registered, which happens when onCreate was
    // online, so the exception is swallowed.
    try {
      unregisterReceiver(connectivityReceiver);
    } catch (Exception e) {
    }

    super.onPause();
  }

  /**
   * Called on every onResume. The listener is added before prepare, so this player's first ready
   * state reaches initEditor.
   */
  private void setupPlayer() {

    final SimpleExoPlayer exoPlayer = new SimpleExoPlayer.Builder(this,
        new DefaultRenderersFactory(this))
        .setTrackSelector(new DefaultTrackSelector())
        .setLoadControl(new DefaultLoadControl()).build();

    player.setPlayer(exoPlayer);

    exoPlayer.addListener(new Player.EventListener() {
      // Belongs to each player, so initEditor runs on the first ready state of every new player.
      boolean firstReady = true;

      @Override
      public void onPlayerError(ExoPlaybackException error) {
        Crashlytics.logException(error);
        exoPlayer.release();
        // Restart the activity once, flagged so it is not retried again
        if (!getIntent().getBooleanExtra("retry", false)) {
          // After one second, the activity restarts with the current extras (a failure to copy
          // them is ignored) plus retry=true, and this instance finishes.
          final Handler handler = new Handler();
          handler.postDelayed(() -> {
            Intent retry = new Intent(VideoEditMain.this, VideoEditMain.class);
            try {
              retry.putExtras(getIntent().getExtras());
            } catch (Exception e) {
              e.printStackTrace();
            }
            retry.putExtra("retry", true);
            startActivity(retry);
            finish();
          }, 1000);
        }
      }

      @Override
      public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        switch (playbackState) {
          case SimpleExoPlayer.STATE_READY:
            if (firstReady) {
              initEditor();
              firstReady = false;
            }
            break;
          // When playback ends, the sounds are rewound and the video restarts from 0, so the video
          // loops with its sound tracks aligned.
          case SimpleExoPlayer.STATE_ENDED:
            if (getSoundsFragment() != null) getSoundsFragment().rewindAllSounds();
            exoPlayer.seekTo(0L);
            exoPlayer.setPlayWhenReady(true);
            break;
        }
      }
    });

    exoPlayer.setPlayWhenReady(true);

    play_button.setVisibility(View.GONE);

    // Plays the URI chosen in onCreate as a progressive stream, with "twiddle" as the data
    // source's user agent.
    final MediaSource videoSource =
        new com.google.android.exoplayer2.source.ProgressiveMediaSource.Factory(
                new DefaultDataSourceFactory(this, "twiddle"))
            .createMediaSource(this.videoUri);

    exoPlayer.prepare(videoSource);
    exoPlayer.setPlaybackParameters(new PlaybackParameters(audioSpeed));
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Keeps the sound tracks in sync with the video position
    progressTimer = new Timer();
    // The first run is after 200 ms and later runs every 100 ms. Each tick moves its work onto the
    // UI thread, where the player and the fragment are used; errors are logged and not rethrown.
    progressTimer.scheduleAtFixedRate(
        new TimerTask() {
          @Override
          public void run() {
            if (player == null || getSoundsFragment() == null || progressTimer == null) return;
            VideoEditMain.this.runOnUiThread(
                () -> {
                  try {
                    // While the player wants to play, its position in ms becomes the sound
                    // progress; otherwise all sounds are paused, so the sounds follow the video's
                    // play state within about 100 ms.
                    if (player.getPlayer().getPlayWhenReady())
                      findSoundsFragment(false).updateProgress((int) player.getPlayer().getCurrentPosition());
                    else VideoEditMain.this.findSoundsFragment(false).pauseAllSounds();
                  } catch (Exception e) {
                    e.printStackTrace();
                    Crashlytics.logException(e);
                  }
                });
          }
        },
        200,
        100);

    setupPlayer();

    UiUtils.spinIndefinitely(this, add_music_icon);
  }

  @OnClick(R.id.next)
  void share() {
    if (getSoundsFragment() == null) return;
    pause();

    List<PlaybackState> sounds = getSoundsFragment().getSelectedSounds();
    List<SerializablePlaybackState> states = new ArrayList<>();
    for (PlaybackState sound : sounds) states.add(new SerializablePlaybackState(sound));

    ShareVideoDialog fragment =
        ShareVideoDialog.newInstance(states.toArray(new SerializablePlaybackState[0]), audioSpeed, getAmbientVolume());
    FragmentManager fM = getSupportFragmentManager();
    FragmentTransaction fTransaction = fM.beginTransaction();

    fTransaction.add(fragment, "share_video");
    fTransaction.commit();
  }

  @OnClick(R.id.volume_control)
  void volumeControl() {
    if (getSoundsFragment() == null) return;
    FirebaseAnalytics.getInstance(this).logEvent("music_control_click", null);
    VolumeControlBottomSheet volumeController = VolumeControlBottomSheet.newInstance(getSoundsFragment().getVolumes(),
        getSoundsFragment().getSelectedSoundNames());
    FragmentManager fM = getSupportFragmentManager();
    FragmentTransaction fTransaction = fM.beginTransaction();

    fTransaction.add(volumeController, "volume_control");
    fTransaction.commit();
  }

  /**
   * Logging lookup; use findSoundsFragment(false) where a missing fragment is expected.
   */
  public SoundsEditFragment getSoundsFragment() {
    return findSoundsFragment(true);
  }

  /**
   * Runs on each new player's first ready state. The volume and duration are applied every time
   * because the player is new after each resume, while the tap handler, the fragment and the
   * processing are set up only once. For example, with volumePercent at 40 the new player gets
   * volume 0.4f.
   */
  public void initEditor() {
    setAmbientVolume(volumePercent / 100f);
    videoDuration = (int) player.getPlayer().getDuration();
    if (fragmentAdded) return;
    if (player.getVideoSurfaceView() != null)
    player.getVideoSurfaceView().setOnClickListener(
        (v) -> {
          // A tap first lets the fragment deactivate sounds, and it toggles play and pause only
          // when the fragment reports that nothing was deactivated.
          if (getSoundsFragment() != null && getSoundsFragment().deactivateSounds()) return;
          if (player.getPlayer() == null) return;
          if (player.getPlayer().getPlayWhenReady()) pause();
          else play();
        });
    FragmentManager fM = getSupportFragmentManager();
    FragmentTransaction fTransaction = fM.beginTransaction();

    fTransaction.replace(
        R.id.sounds_edit_fragment, SoundsEditFragment.newInstance(videoDuration, videoUri), "sound_edit");
    fTransaction.commit();
    fragmentAdded = true;
    // If processing cannot start, a message dialog is shown and the activity finishes when the
    // dialog is dismissed.
    if (!processed)
      try {
        VideoProcessor.processVideoAsync(this, true, audioSpeed, videoDuration);
        processed = true;
      } catch (Exception e) {
        e.printStackTrace();
        Crashlytics.logException(e);
        UiUtils
            .showMessageDialog(this, getString(R.string.video_cannot_process))
            .setOnDismissListener(dialogInterface -> finish());
      }
  }

  public void extractFrames(final MediaMetadataRetriever retriever) {
    // Analyzes frames of output_append.mp4 on a new thread, only when recommendations are enabled,
    // and reports through a VideoTagsCallback.
    if (AppUtils.isRecommendationsEnabled())
    new Thread(
            () -> {
              new VideoFrameAnalyzer()
                  .extractFrames(
                      retriever,
                      new File(
                          AppUtils.getFilesDirPath(
                              this,
                              "output_append.mp4")),
                      new VideoTagsCallback(this));
            })
        .start();
  }
  /**
   * Set by truncation in setAmbientVolume, so 0.555f becomes 55.
   */
  int volumePercent = 100;
  /**
   * Reads the static frameAnalyses and videoDuration, so it uses whatever the last initEditor set.
   * Both outcomes call setItems, and an error yields an empty list.
   */
  public static void loadRecommendations(final Context context) {
    RecommendationLoader.fetchRecommendations(
            context,
            frameAnalyses,
            videoDuration,
            new DataCallback<List<AmbientProfile>>() {
              @Override
              public void onDataError(String error) {
                recommendations.setItems(new ArrayList<>());
              }

              @Override
              public void onDataAvailable(List<AmbientProfile> data) {
                recommendations.setItems(data);
              }
            });
  }

  @Override
  public void onVolumesChanged(List<Integer> levels) {
    // Applies the levels from the volume sheet to the sounds fragment, if one exists.
    if (getSoundsFragment() == null) return;
    getSoundsFragment().setVolumes(levels);
  }

  /**
   * Counts only Wi-Fi or cellular as available: on API 23 and later it checks the active network's
   * capabilities, and before that the legacy NetworkInfo type. It returns false when there is no
   * ConnectivityManager or no active network.
   */
  private boolean isNetworkAvailable(final Context context) {
    final ConnectivityManager connectivityManager =
        ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (connectivityManager == null) {
        return false;
      }
      final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
      return networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR));
    } else {
      if (connectivityManager == null) {
        return false;
      }
      final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
      return activeNetworkInfo != null && (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI || activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE);
    }
  }

  @Override
  public void onVideoSaved(File video) {
    // The snackbar action passes the saved file to AppUtils.scanTwiddleFile.
    UiUtils.showSnackbarWithAction(getString(R.string.video_ready), Gravity.TOP, this,
        getString(R.string.open),
        () -> AppUtils.scanTwiddleFile(VideoEditMain.this, video));
  }

  @Override
  public void seekTo(int progress) {
    // Position is in milliseconds; the call is ignored when no player is attached.
    if (player.getPlayer() != null) player.getPlayer().seekTo(progress);
  }

  @Override
  public void setWatermarkRemoved(final boolean removed) {
    // isWatermarkRemoved returns the last value passed here.
    watermarkRemoved = removed;
  }

  @Override
  public void setAmbientVolume(float volume) {
    // Stores the level as a percentage for getAmbientVolume and the share dialog, and applies it
    // to the player's audio component when there is one; initEditor reapplies it to each new
    // player.
    volumePercent = (int) (volume * 100);
    if (player.getPlayer() != null && ((ExoPlayer) player.getPlayer()).getAudioComponent() != null) ((ExoPlayer) player.getPlayer()).getAudioComponent().setVolume(volume);
  }
}
