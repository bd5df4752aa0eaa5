/*
 * Runs the camera recording screen: it asks for camera, microphone and storage permission, then
 * sets up the camera view and a listener whose callbacks add each finished clip to a recordings
 * list and keep a 15000 ms progress bar in step. Touches on the capture button go through
 * capture(), which by mode either toggles recording directly or starts a five-second countdown;
 * toggleRecording() starts or stops the camera while a 10 ms timer built in onResume() adds to
 * recordedTime and totalDuration. The mode comes from a looping pager over the Region array built
 * by buildRecordingModes(): mode 0 runs sound-mask analysis, 2 is the timer, 3 picks the 1.15
 * speed, 4 shows the AI story gallery. Clips live in the VideoAdapter, so getRecordings() and
 * every duration total read from it. done() joins the clips through VideoProcessor and opens
 * VideoEditMain, and gallery picks and trimmer results return through onActivityResult().
 */
package com.braritia.twiddle.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.garvonia.androidpermissions.PermissionManager;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.activities.FeedlineActivity;
import com.braritia.twiddle.activities.SettingsActivity;
import com.braritia.twiddle.activities.StartPage;
import com.braritia.twiddle.activities.VideoEditMain;
import com.braritia.twiddle.activities.VideoSelectActivity;
import com.braritia.twiddle.activities.VideoTrimmerActivity;
import com.braritia.twiddle.adapters.RecordingModeAdapter;
import com.braritia.twiddle.adapters.VideoAdapter;
import com.braritia.twiddle.adapters.TouchHelperCallback;
import com.braritia.twiddle.adapters.SoundMaskPagerAdapter;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.camera.TwiddleCameraViewCustom;
import com.braritia.twiddle.camera.CameraListener;
import com.braritia.twiddle.camera.CameraFeature;
import com.braritia.twiddle.media.VideoProcessor;
import com.braritia.twiddle.model.ModelConfig;
import com.braritia.twiddle.model.SoundCategory;
import com.braritia.twiddle.model.User;
import com.braritia.twiddle.navigation.BackPressHandler;
import com.braritia.twiddle.navigation.SoundSelectionListener;
import com.braritia.twiddle.model.MediaInfo;
import com.braritia.twiddle.model.Region;
import com.braritia.twiddle.model.StyleBuilder;
import com.braritia.twiddle.transformers.ScaleTransformer;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;
import com.braritia.twiddle.views.FlashingText;
import com.braritia.twiddle.views.FocusMarkerLayout;
import com.braritia.twiddle.views.TwiddleProgressBarIntervals;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The recordings adapter is handed this fragment, and the removal callbacks below
 * (onRecordingRemoved, onAllRecordingsRemoved) keep totalDuration and the progress bar matched to
 * the list after clips are deleted.
 */
public class VideoRecordingFragment extends Fragment implements CameraFeature, SoundSelectionListener, BackPressHandler,
        AIStoryGalleryFragment.OnFragmentInteractionListener {

    TwiddleCameraViewCustom cameraView;
    /**
     * Starts true; switchCamera() flips it and setFacing() passes 1 for front and 0 for back to
     * the camera view.
     */
    private Boolean frontFacing = true;
    /**
     * Read by the timer task and the countdown thread as well as the UI thread; the timer only
     * counts while it is true.
     */
    private Boolean recording = false;
    /**
     * Milliseconds counted over all clips, shown on the progress bar whose maximum is 15000; the
     * timer adds to it, while updateProgress() and onRecordingRemoved() recompute or reduce it.
     */
    private Integer totalDuration = 0;
    /**
     * Numbers the file each new clip is written to (video1.mp4, video2.mp4, ...);
     * toggleRecording() uses the value and then increments it.
     */
    private Integer fileCounter = 1;
    /**
     * totalDuration at the moment the current clip started, so totalDuration -
     * recordingStartDuration is the current clip's counted length.
     */
    private Integer recordingStartDuration = 0;
    /**
     * Milliseconds counted for the current clip by the 10 ms timer; it becomes the clip's duration
     * and end in onRecorded().
     */
    private Integer recordedTime;
    /**
     * False between onPause() and onResume(); the countdown thread stops as soon as it sees false.
     */
    private boolean resumed = true;
    public Timer progressTimer;
    /**
     * Set by onError() or by onRecorded() when no file came back; onRecorded() clears it and drops
     * the clip, and the stop path of toggleRecording() rolls the bar back while it is set.
     */
    private boolean recordingFailed;
    /**
     * Two entries built in setupModesAndMasks(); speedIndex picks one and selectedSpeed holds it,
     * and its speed travels to the editor as audioSpeed.
     */
    private StyleBuilder[] speedOptions;
    private int speedIndex = 0;
    private StyleBuilder selectedSpeed;
    /**
     * Stays null until the mask load returns; selectMode() skips all mask handling while it is
     * null, and a load error leaves an empty list.
     */
    private List<ModelConfig> soundMasks = null;
    private ModelConfig selectedMask;
    /**
     * Order matters: the sound masks mode is placed last, which the default pager position in
     * setupModesAndMasks() relies on.
     */
    private Region[] recordingModes;
    private Region currentMode;
    /**
     * Keeps the "no sound masks" dialog to one showing per fragment.
     */
    private boolean noMasksWarned = false;
    /**
     * Set only once all permissions are granted and the camera is set up; capture and the side
     * controls ignore input until then, and applyMode() leaves the camera layout alone.
     */
    boolean cameraReady = false;
    private Boolean beautyEnabled = false;
    /**
     * While true, toggleRecording() returns at once.
     */
    private Boolean stopping = false;
    /**
     * Keeps a second countdown from starting while one is running; the countdown thread clears it
     * on every exit.
     */
    private Boolean countdownRunning = false;
    private Boolean flashOn = false;
    /**
     * True while clips are being joined, so done() cannot start a second join.
     */
    private Boolean processing = false;
    /**
     * Set when a gallery video starts loading; while set, onReady() returns early and camera
     * resume errors are not reported.
     */
    private boolean loadingExternal = false;
    /**
     * Set by prepareRecording(), so onReady() prepares the controls only the first time the camera
     * reports ready.
     */
    private boolean recordingStarting;
    /**
     * Created in onViewCreated() only when the ai_story_enabled flag is on; otherwise it stays
     * null and the checks below skip it.
     */
    private AIStoryGalleryFragment aiStoryFragment;

    public FlashingText countdown;
    public FlashingText flashingText;
    View bottom_layout;
    View aiStoryContainer;
    public ImageView capture;
    public View switchCamera;
    public View torch;
    public ImageView torch_image;
    public View beauty_magic;
    public ImageView beauty_magic_image;
    public ImageView change_camera_image;
    public View file;
    public ViewPager recording_modes;

    public View masks_layout;
    public ViewPager masks_list;
    public SpinKitView masks_loading;
    public View ai_loading;

    public LinearLayout recordings_layout;
    public RecyclerView recordings_list;
    View permissionsPanel;

    View profilePhotoContainer;
    ImageView profilePhoto;
    TextView profileName;

    TwiddleProgressBarIntervals progressBar;
    View feed;
    FocusMarkerLayout focusMarkerLayout;
    View trim;
    public View done;
    View back;

    /**
     * masksDefault is read back in setupModesAndMasks(): true starts the mode pager on sound
     * masks, false on normal recording.
     */
    public static Fragment newInstance(boolean masksDefault) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("masksDefault", masksDefault);
        Fragment fragment = new VideoRecordingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Called after a delay on camera switches because torch support belongs to the camera now in
     * use; any exception from the camera view is printed and the alpha is left as it was.
     */
    private void updateTorchAlpha() {
        try {
            // Update torch panel
            if (cameraView.isTorchSupported()) {
                torch.setAlpha(1.0f);
            } else {
                torch.setAlpha(0.2f);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inside FeedlineActivity the feed button shows at the navigation root and the back button
     * elsewhere; in other activities only back is hidden and the feed button is left as it is.
     */
    private void updateFeedVisibility() {
        if (getActivity() instanceof FeedlineActivity) {
            if (((FeedlineActivity) getActivity()).isAtRoot()) {
                feed.setVisibility(View.VISIBLE);
                back.setVisibility(View.GONE);
            } else {
                feed.setVisibility(View.GONE);
                back.setVisibility(View.VISIBLE);
            }
        } else {
            back.setVisibility(View.GONE);
        }
    }

    /**
     * Callers include camera callbacks and the catch in toggleRecording(), so the toast is posted
     * to the UI thread.
     */
    private void showRecordingError() {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), getResources().getString(R.string.video_recording_error), Toast.LENGTH_LONG).show());
    }

    /**
     * Creates the adapter on first use and attaches it and its swipe helper to the list once;
     * later calls return the same adapter, which holds the only list of recorded clips.
     */
    private VideoAdapter getRecordingsAdapter() {
        VideoAdapter videoAdapter;
        if (recordings_list.getAdapter() == null || !(recordings_list.getAdapter() instanceof VideoAdapter)) {
            // Tapping a clip reports its position, which opens the trimmer on that clip.
            videoAdapter = new VideoAdapter(new ArrayList<>(), getActivity(), this, new DataCallback<Integer>() {
                @Override
                public void onDataAvailable(Integer data) {
                    openTrimmer(data);
                }
            });

            recordings_list.setAdapter(videoAdapter);

            TouchHelperCallback videoTouchCallback = new TouchHelperCallback(videoAdapter);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(videoTouchCallback);
            itemTouchHelper.attachToRecyclerView(recordings_list);
        } else {
            videoAdapter = (VideoAdapter) recordings_list.getAdapter();
        }
        return videoAdapter;
    }

    /**
     * The side controls are thrown right and done thrown left; recording_modes is made transparent
     * rather than gone, and the capture button switches to its recording animation.
     */
    private void hideControlsWhileRecording() {
        animateHide(file, false);
        animateHide(switchCamera, false);
        animateHide(torch, false);
        animateHide(beauty_magic, false);
        trim.setVisibility(View.GONE);
        recording_modes.setAlpha(0.0f);

        if (done.getVisibility() == View.VISIBLE)
            animateHide(done, true);

        animateCaptureButton(capture);
    }

    /**
     * The camera listener this fragment sets; callbacks started from it reach the fragment
     * through fragment.
     */
    abstract class RecordingHost extends CameraListener {
        final VideoRecordingFragment fragment = VideoRecordingFragment.this;
    }

    /**
     * Called only after permissions are granted; camera callbacks may arrive off the UI thread, so
     * every view change below is posted with runOnUiThread.
     */
    private void setupCameraListener() {
        cameraView.setCameraListener(new RecordingHost() {
            @Override
            public void onEffectChanged(String currentEffect) {
                // Acts only when the camera offers more than one effect; changing effect resets
                // the beauty flag and its icon to off.
                if (cameraView.getAvailableEffects() != null && cameraView.getAvailableEffects().size() > 1) {
                    flashingText.flashText(currentEffect);

                    beautyEnabled = false;
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> beauty_magic_image.setImageResource(R.drawable.beauty_line));
                }
            }

            @Override
            public void onAnalysis(final Map<String, Float> topValues) {
            }

            // The failure flag is set first, so toggleRecording(false) takes its failed branch and
            // rolls the bar back, and updateProgress() then recomputes the total from the stored
            // clips.
            @Override
            public void onError(final String error) {
                Crashlytics.log(2, "video_record", error);
                Crashlytics.logException(new Exception(error));
                recordingFailed = true;
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        toggleRecording(false);
                        Toast.makeText(getActivity(), R.string.video_recording_failed, Toast.LENGTH_SHORT).show();
                        updateProgress();
                    });
                }
            }

            @Override
            public void onReady() {
                // Skipped while a gallery video is loading or once the fragment has lost its
                // activity.
                if (loadingExternal || isDetached() || getActivity() == null) {
                    return;
                }

                // Waits 600 ms on the UI thread, then checks again because the fragment can detach
                // during the delay.
                getActivity().runOnUiThread(() -> new Handler().postDelayed(() -> {
                    if (getActivity() == null || isDetached()) return;

                    if (!recordingStarting)
                        prepareRecording();
                    updateTorchAlpha();
                    UiUtils.showTopTooltip(getString(R.string.record), "record", capture, getActivity(),
                            true, new FiltersAvailableCallback(this));

                }, 600));
            }


            @Override
            public void onRecorded(File videoFile) {
                String holdButton = getString(R.string.hold_button_down);
                // A null or missing file is treated as a failure even when onError() never fired.
                if (videoFile == null || !videoFile.exists()) {
                    recordingFailed = true;
                    Crashlytics.log(2, "Video record error", null);
                    Crashlytics.logException(new Exception("Video recording returned null file"));
                }

                // The flag is cleared for the next clip and the bar is recomputed from the stored
                // clips, so the failed clip's counted time drops out; the toast asks the user to
                // hold the button.
                if (recordingFailed) {
                    recordingFailed = false;
                    updateProgress();
                    if (getActivity() != null)
                        getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), holdButton, Toast.LENGTH_LONG).show());
                    return;
                }

                if (getActivity() == null) return;
                getActivity().runOnUiThread(() -> {

                    // duration and end both hold the counted length in ms and start is
                    // 0. updateProgress therefore counts the full length, and concatAndEdit sums
                    // duration.
                    MediaInfo mediaInfo = new MediaInfo();
                    mediaInfo.duration = recordedTime;
                    mediaInfo.file = videoFile;
                    mediaInfo.start = 0;
                    mediaInfo.end = recordedTime;

                    // When currentMode.singleClip is set, the single clip goes straight to processing
                    // instead of into the recordings list.
                    if (currentMode.singleClip) {
                        concatAndEdit(com.google.common.collect.Lists.newArrayList(new MediaInfo[]{mediaInfo}));
                    } else {
                        // The clip joins the list, the done and trim buttons appear and the feed
                        // button is hidden.
                        addRecording(mediaInfo);

                        if (getRecordings().size() > 0) {
                            UiUtils.showTopTooltip(getString(R.string.next_when_ready), "next_when_ready", done, getContext(),
                                    true, null
                            );
                            fadeIn(done);
                            trim.setVisibility(View.VISIBLE);
                            feed.setVisibility(View.GONE);

                        }

                    }

                });
            }


        });
    }

    /**
     * Must run after buildRecordingModes(), since it reads recordingModes and currentMode; it
     * fills the speed options, sets the bar's range to 0..15000 ms, wires both pagers and starts
     * the asynchronous mask load.
     */
    private void setupModesAndMasks() {

        // Index 0 is normal pitch (speed 1.0) and index 1 is high pitch (speed 1.15). The speed is
        // passed to the editor as audioSpeed.
        speedOptions = new StyleBuilder[2];
        StyleBuilder normalSound = new StyleBuilder();
        normalSound.setLabel(getString(R.string.normal_sound));
        normalSound.setIcon(R.drawable.pitch_off);
        normalSound.setSpeed(1.0f);

        speedOptions[0] = normalSound;

        StyleBuilder fastSound = new StyleBuilder();
        fastSound.setLabel(getString(R.string.high_pitch));
        fastSound.setIcon(R.drawable.pitch_on);
        fastSound.setSpeed(1.15f);

        speedOptions[1] = fastSound;

        speedIndex = 0;
        selectedSpeed = speedOptions[speedIndex];

        countdown.setDuration(400);

        // 15000 ms is the same limit at which the timer in onResume() stops recording.
        progressBar.setMax(15000);
        progressBar.setMin(0);
        progressBar.setStatic(true);
        progressBar.setProgress(0);

        // Tapping a mode item scrolls the pager to it, which reaches selectMode() through the page
        // listener below.
        recording_modes.setAdapter(new RecordingModeAdapter(getActivity(), recordingModes, new DataCallback<Integer>() {
            @Override
            public void onDataAvailable(final Integer data) {
                if (recording_modes == null) return;
                recording_modes.setCurrentItem(data, true);
            }
        }));

        setupPager(recording_modes, false);

        // Keeps every mode page alive, one fewer than the mode count on each side.
        recording_modes.setOffscreenPageLimit(recordingModes.length - 1);
        // Starts far into the pager's position range so it can scroll both ways, then adds an
        // offset. The listener maps a position back with position % recordingModes.length. The
        // start is 2 below a multiple of the mode count, so adding 2 maps to index 0 (normal) and
        // adding 1 to the last index (the sound masks), whatever the number of modes.
        int defaultRecordingMode = Integer.MAX_VALUE / 2 / recordingModes.length * recordingModes.length - 2;
        // With 5 modes: Integer.MAX_VALUE / 2 = 1073741823, / 5 * 5 = 1073741820, minus 2 =
        // 1073741818; adding 2 gives 1073741820, and % 5 = 0 (normal), while adding 1 gives
        // 1073741819, and % 5 = 4 (sound masks).
        if (getArguments() != null && getArguments().getBoolean("masksDefault", false))
            defaultRecordingMode += 1;
        else
            defaultRecordingMode += 2;
        recording_modes.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // Maps the large pager position back to a mode index, so every settle on a page
                // goes through selectMode().
                int index = position % recordingModes.length;
                selectMode(recordingModes[index]);
            }

        });
        // Set after the listener is attached, so the starting mode is applied through selectMode()
        // like any later choice.
        recording_modes.setCurrentItem(defaultRecordingMode);

        // The masks pager uses a narrower side padding than the modes pager (a third of the screen
        // width instead of width / 3.5).
        setupPager(masks_list, true);
        masks_list.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(final int position) {
                // The choice is remembered in every mode but only applied while the sound masks
                // mode (id 0) is current.
                selectedMask = soundMasks.get(position);
                if (currentMode.id != 0) return;

                applySoundMask(selectedMask);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // On error the list becomes empty rather than staying null, so selecting sound masks shows
        // the one-time warning instead of doing nothing.
        DatabaseUtilities.loadSoundMasks(new DataCallback<List<ModelConfig>>() {
            @Override
            public void onDataError(String error) {
                soundMasks = new ArrayList<>();
                masks_loading.setVisibility(View.GONE);
            }

            @Override
            public void onDataAvailable(List<ModelConfig> masks) {
                if (getActivity() == null) return;

                soundMasks = masks;
                masks_loading.setVisibility(View.GONE);

                // With at least one mask, the first is selected and applied at once if the user is
                // already in mode 0; an empty list leaves the pager without an adapter.
                if (masks.size() > 0) {
                    masks_list.setOffscreenPageLimit(masks.size());
                    masks_list.setAdapter(new SoundMaskPagerAdapter(getActivity(), masks));

                    UiUtils.initPager(masks_list);
                    masks_list.setCurrentItem(0);
                    selectedMask = masks.get(0);

                    if (currentMode.id == 0)
                        applySoundMask(selectedMask);
                }
            }
        });

    }

    /**
     * Order is normal, AI story (only when the remote flag is on), timer, pitch, then sound masks
     * last; the first entry becomes currentMode before the pager selects one.
     */
    private void buildRecordingModes() {
        List<Region> list = new ArrayList<>();

        list.add(new Region(1, R.string.normal_recording, R.drawable.normal_small,
                false));

        if (FirebaseRemoteConfig.getInstance().getBoolean("ai_story_enabled")) {
            list.add(new Region(4, R.string.ai_story, R.drawable.normal_small,
                    false));
        }

        list.add(new Region(2, R.string.timer, R.drawable.timer_small, true));
        list.add(new Region(3, R.string.pitch, R.drawable.pitch_small, true));
        list.add(new Region(0, R.string.sound_masks, R.drawable.masks_small, false));

        recordingModes = list.toArray(new Region[0]);
        currentMode = recordingModes[0];

    }

    /**
     * Anonymous users skip the load; the callback checks isAdded() and the context because the
     * user arrives asynchronously, then shows the name and a circle-cropped photo.
     */
    private void loadProfile() {
        if (TwiddleApp.isAnonymous()) return;
        DatabaseUtilities.loadUser(TwiddleApp.getAuth().getCurrentUser().getUid(), new DataCallback<User>() {
            @Override
            public void onDataAvailable(User data) {
                if (data == null || !isAdded() || getContext() == null) return;
                profileName.setText(data.username);
                Glide.with(getContext()).load(data.getProfilePhotoSmall())
                        .apply(new RequestOptions().transform(new CircleCrop()).placeholder(R.drawable.default_profile_circle))
                        .into(profilePhoto);
            }
        });

    }

    /**
     * Only shows the feed button when the flag is on; it never hides it.
     */
    private void showFeedIfEnabled() {
        if (FirebaseRemoteConfig.getInstance().getBoolean("social_media_enabled"))
            feed.setVisibility(View.VISIBLE);
    }

    /**
     * The camera is set up only when all three permissions are granted; the listener is attached
     * before setupCamera() so its onReady() callback is caught, and a refusal leaves the
     * permissions panel showing.
     */
    void requestPermissions() {
        PermissionManager.getInstance(getContext()).checkPermissions(Arrays.asList(
                Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE),
                new PermissionManager.PermissionRequestListener() {
                    @Override
                    public void onPermissionGranted() {
                        // User accepted all 3 permissions
                        permissionsPanel.setVisibility(View.GONE);
                        setupCameraListener();
                        cameraView.setupCamera();
                        cameraView.setFocusMarkerLayout(focusMarkerLayout);
                        cameraReady = true;
                        // Storage was granted with the camera: the AI story gallery, which found
                        // no permission when it was created, lists the device's videos now.
                        if (aiStoryFragment != null && aiStoryFragment.getView() != null)
                            aiStoryFragment.loadVideos();
                    }

                    @Override
                    public void onPermissionDenied() {
                        // User did not allow all 3 permissions
                        permissionsPanel.setVisibility(View.VISIBLE);
                    }
                });

    }

    /**
     * The total is the sum of end - start over all clips. For example, clips of 3000 and
     * 4500 give 7500.
     */
    private void updateProgress() {
        // Rebuilt from the stored clips, so time counted for a clip that never reached the list is
        // discarded.
        totalDuration = 0;
        for (MediaInfo recording : getRecordings()) {
            totalDuration += (recording.end - recording.start);
        }

        // totalDuration is updated even when detached; only the bar update needs the activity.
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> progressBar.setProgress(totalDuration));
    }

    private void loadSoundList() {
        DatabaseUtilities.loadSoundCategories(new DataCallback<List<SoundCategory>>() {
            @Override
            public void onDataAvailable(List<SoundCategory> data) {
                // The result is not used here
            }
        });
    }

    /**
     * With clips, the mode pager and profile are hidden and the recordings strip slides in, so the
     * mode cannot change mid-take; with none, the mode pager and profile come back.
     */
    private void updateRecordingUi() {
        if (getRecordings().size() > 0) {
            profilePhotoContainer.setVisibility(View.GONE);
            slideIn(recordings_layout, true);
            UiUtils.fadeOutAndHide(back);
            recording_modes.setVisibility(View.GONE);
        } else {
            updateFeedVisibility();
            profilePhotoContainer.setVisibility(View.VISIBLE);
            recording_modes.setVisibility(View.VISIBLE);
            recording_modes.setAlpha(1.0f);
            recordings_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Resets the capture button and side controls into their idle layout and fades the capture
     * button in.
     */
    private void prepareRecording() {
        recordingStarting = true;
        setRecordingControls(true);
        fadeIn(capture);
    }

    /**
     * A worker thread flashes 5, 4, 3, 2, 1 about a second apart, then starts recording on the UI
     * thread if the fragment is still resumed and still in mode 2; pausing or leaving mode 2
     * during the count ends it without recording.
     */
    private void startCountdown() {
        if (countdownRunning || recording) return;
        countdownRunning = true;
        new Thread(() -> {
            int seconds = 0;
            while (seconds < 5) {
                if (!resumed || currentMode.id != 2) {
                    countdownRunning = false;
                    return;
                }
                final int tick = 5 - seconds;
                try {
                    if (getActivity() != null) getActivity().runOnUiThread(() -> countdown.flashText(String.valueOf(tick)));
                    Thread.sleep(999);
                    seconds++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    countdownRunning = false;
                    return;
                }
            }

            if (getActivity() != null)
                getActivity().runOnUiThread(() -> {
                    countdownRunning = false; // Always ensure that countdown stops regardless of resumption to activity
                    if (resumed && currentMode.id == 2)
                        toggleRecording(true);
                });

        }).start();
    }

    /**
     * Restarts the camera view and removes VideoProcessor's temporary files before the fragment
     * goes away.
     */
    @Override
    public void onDestroy() {
        cameraView.restart();
        VideoProcessor.deleteTempFiles();
        super.onDestroy();
    }

    /**
     * Clearing the analyzer stops mask analysis, cancelling the timer stops counting, and resumed
     * = false ends any countdown.
     */
    @Override
    public void onPause() {
        resumed = false;
        cameraView.setAnalyzer(null);
        cameraView.onPause();
        progressTimer.cancel();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        try {
            // Camera resume errors are reported to Crashlytics unless a gallery video is loading.
            cameraView.onResume();
        } catch (Exception e) {
            if (!loadingExternal)
                Crashlytics.logException(e);
        }

        // A cancelled Timer cannot be scheduled again, so every resume builds a fresh one;
        // onPause() cancels it.
        if (progressTimer != null) {
            progressTimer.purge();
            progressTimer = null;
        }
        progressTimer = new Timer();
        // Each 10 ms tick posts to the UI thread and checks recording again there, since recording
        // can stop between the tick and the post; one second of recording adds 100 ticks, or 1000
        // ms, to both recordedTime and totalDuration.
        progressTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                if (recording && getActivity() != null)
                    getActivity().runOnUiThread(() -> {
                        if (!recording) return;
                        recordedTime += 10;
                        progressBar.setProgress(totalDuration += 10);

                        // Reaching 15000 ms stops the clip and triggers the done view's click
                        // handler.
                        if (totalDuration >= 15000) {
                            toggleRecording(false);
                            done.callOnClick();
                        }

                    });
            }
        }, 0, 10);

        updateRecordingUi();


        // Mask analysis was cleared by onPause(), so it is started again when the masks mode is
        // active.
        if (currentMode.id == 0 && selectedMask != null)
            applySoundMask(selectedMask);

        loadProfile();

    }


    /**
     * Touch handler for the capture button; it consumes every event, and does nothing until the
     * camera is ready or in mode 4. In modes 0, 1 and 3 a press starts recording (or stops it if
     * already running) and a release stops it; in mode 2 only the release acts, starting the
     * countdown or stopping a timed clip.
     */
    public boolean capture(View v, MotionEvent e) {
        if (!cameraReady) return true;

        switch (currentMode.id) {
            case 0:
            case 1:
            case 3:
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    toggleRecording(!recording);
                } else if (e.getAction() == MotionEvent.ACTION_UP && recording) {
                    // Up only stops recording
                    toggleRecording(false);
                }
                break;
            case 2:
                if (e.getAction() == MotionEvent.ACTION_UP && !recording)
                    // Up only starts countdown
                    startCountdown();
                else if (e.getAction() == MotionEvent.ACTION_UP && recording)
                    // Up only stops timed recording
                    toggleRecording(false);
                break;
        }

        return true;
    }

    /**
     * Ignored while recording or before the camera is ready; the toggle is logged, sent to the
     * camera view and shown on the icon and as flashing text.
     */
    void changeBeautyFilter() {
        if (recording) return;
        if (!cameraReady) return;
        if (getContext() != null)
            FirebaseAnalytics.getInstance(getContext()).logEvent("beauty_click", null);

        beautyEnabled = !beautyEnabled;
        cameraView.setBeautyFilter(beautyEnabled);
        beauty_magic_image.setImageResource(beautyEnabled ? R.drawable.filled_beauty : R.drawable.beauty_line);
        flashingText.flashText(beautyEnabled ? getString(R.string.beauty_on) : getString(R.string.beauty_off));

    }

    /**
     * Ignored while recording or before the camera is ready; the flag flips even when setFlash()
     * finds no torch.
     */
    public void changeFlash() {
        if (recording) return;
        if (!cameraReady) return;
        flashOn = !flashOn;
        setFlash(flashOn);
    }

    /**
     * Only acts inside FeedlineActivity, where it switches to navigation item 0.
     */
    void discover() {
        if (getActivity() instanceof FeedlineActivity)
            ((FeedlineActivity) getActivity()).selectNavItem(0);
    }

    public void discard() {
        if (getActivity() != null)
            getActivity().onBackPressed();
    }

    /**
     * Ignored while clips are being joined or when there are no clips; the clip count is logged
     * before every clip is passed to concatAndEdit().
     */
    public void done() {
        if (processing) return;
        if (getRecordings().size() == 0) return;

        Bundle bundle = new Bundle();
        bundle.putInt("video_count", getRecordings().size());
        FirebaseAnalytics.getInstance(getContext()).logEvent("recording_tick_button", bundle);
        concatAndEdit(getRecordings());
    }

    /**
     * With clips, back opens a discard dialog and is consumed; confirming clears the adapter and
     * resets the totals and buttons. With no clips it returns false so the host handles back.
     */
    @Override
    public boolean onBackPressed() {
        if (getRecordings().size() > 0) {
            UiUtils.showYesNoDialog(getActivity(), getString(R.string.discard_twiddle_confirm), getString(R.string.discard_video), new DataCallback<Boolean>() {
                @Override
                public void onDataAvailable(Boolean data) {
                    if (data) {
                        getRecordingsAdapter().clearVideos();
                        updateProgress();
                        updateRecordingUi();
                        trim.setVisibility(View.GONE);
                        done.setVisibility(View.GONE);
                    }
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Returns the adapter's own list field, so changes made through it, such as the clear() after
     * a join, change the adapter's data.
     */
    public ArrayList<MediaInfo> getRecordings() {
        return getRecordingsAdapter().videos;
    }

    /**
     * Anonymous users go to the start page; signed-in users go to navigation item 4 when the
     * social flag is on inside FeedlineActivity, otherwise to settings.
     */
    void openProfile() {
        if (TwiddleApp.isAnonymous()) {
            startActivity(new Intent(getContext(), StartPage.class));
        } else {
            if (FirebaseRemoteConfig.getInstance().getBoolean("social_media_enabled") && getActivity() instanceof FeedlineActivity)
                ((FeedlineActivity) getActivity()).selectNavItem(4);
            else
                startActivity(new Intent(getActivity(), SettingsActivity.class));
        }
    }

    void openTrim() {
        FirebaseAnalytics.getInstance(getContext()).logEvent("trim_click", null);
        openTrimmer(0);
    }

    private void openTrimmer(int position) {
        Intent intent = new Intent(getActivity(), VideoTrimmerActivity.class);
        // The ArrayList goes in as a Serializable extra; the trimmer's edited list comes back the
        // same way under "recordings".
        intent.putExtra("recordings", getRecordings());
        intent.putExtra("default_recording", position);
        // Request code 1267 is the one handled in onActivityResult, where the edited recordings are
        // read back.
        startActivityForResult(intent, 1267);
    }

    /**
     * Plays the scale-down animation and restores the idle video icon.
     */
    private void animateCaptureReset(ImageView imageView) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_down);
        animation.setFillEnabled(true);
        imageView.startAnimation(animation);
        imageView.setImageResource(R.drawable.video);
    }

    /**
     * Plays the recording animation and switches the icon to the white circle.
     */
    private void animateCaptureButton(ImageView imageView) {
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.record_button_animation);
        animation.setFillEnabled(true);
        imageView.startAnimation(animation);
        imageView.setImageResource(R.drawable.white_circle);
    }

    /**
     * The torch alpha is checked again after 1 s, since torch support belongs to the newly opened
     * camera.
     */
    private void setFacing(Boolean frontFacing) {
        cameraView.setFacing(frontFacing ? 1 : 0);

        new Handler().postDelayed(VideoRecordingFragment.this::updateTorchAlpha, 1000);
    }

    /**
     * Ignored while recording or before the camera is ready; the flash is reset to off and the
     * torch dimmed before the facing changes, and torch support is checked again at 500 ms and at
     * 1 s.
     */
    public void switchCamera() {
        if (recording) return;
        if (!cameraReady) return;
        UiUtils.rotateHalfTurn(change_camera_image);

        flashOn = false;
        torch.setAlpha(0.2f);
        torch_image.setImageResource(R.drawable.flash);
        frontFacing = !frontFacing;
        setFacing(frontFacing);

        // The done and trim buttons are shown again whenever clips exist.
        if (getRecordings().size() > 0) {
            fadeIn(done);
            trim.setVisibility(View.VISIBLE);
        }

        new Handler().postDelayed(VideoRecordingFragment.this::updateTorchAlpha, 500);
    }

    /**
     * Ignored while recording or without a context; storage permission is asked first, and a
     * refusal shows an explanation instead of the picker.
     */
    public void pickVideo() {
        if (recording || getContext() == null) return;

        FirebaseAnalytics.getInstance(getContext()).logEvent("gallery_click", null);
        PermissionManager.getInstance(getContext()).checkPermissions(Collections.singleton(Manifest.permission.READ_EXTERNAL_STORAGE),
                new PermissionManager.PermissionRequestListener() {
                    @Override
                    public void onPermissionGranted() {
                        Intent intent = new Intent(Intent.ACTION_PICK);
                        intent.setDataAndType(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "video/mp4");
                        // This replaces ACTION_PICK. The intent keeps the media URI and video/mp4
                        // type but is sent as ACTION_GET_CONTENT; request code 1 is handled in
                        // onActivityResult.
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intent, 1);
                    }

                    @Override
                    public void onPermissionDenied() {
                        UiUtils.showMessageDialog(getActivity(), getString(R.string.storage_permission_external_video));
                    }
                });

    }

    /**
     * Ignored while recording, and refused with a toast once clips exist, so every clip in a set
     * shares one speed; for example, selecting mode 3 with no clips sets index 1 and speed 1.15.
     */
    private void setSpeed(boolean high) {
        if (recording) return;

        if (getRecordings().size() > 0) {
            Toast.makeText(getContext(), R.string.recording_speed_cannot_change_after_recording, Toast.LENGTH_SHORT).show();
            return;
        }
        speedIndex = high ? 1 : 0;
        selectedSpeed = speedOptions[speedIndex];
    }

    /**
     * Only changes the camera and the icon when the torch is supported.
     */
    private void setFlash(Boolean on) {
        if (recording) return;

        if (cameraView.isTorchSupported()) {
            cameraView.setFlash(on ? 1 : 0);
            torch_image.setImageResource(on ? R.drawable.flash_on : R.drawable.flash);
        }
    }

    /**
     * The parameter shadows the field and only reaches applyMode(), where it picks the direction
     * the gallery button slides in from.
     */
    private void setRecordingControls(boolean recording) {
        if (getActivity() == null) return;
        getActivity().runOnUiThread(() -> {
                    animateCaptureReset(capture);
                    slideIn(switchCamera, false);
                    slideIn(torch, false);
                    slideIn(beauty_magic, false);
                    applyMode(currentMode, recording);
                }
        );
    }

    /**
     * Applies the mode's layout and speed first; mask handling runs only once the mask list has
     * loaded, choosing the first mask in mode 0 when none is chosen and stopping AI processing in
     * every other mode.
     */
    public void selectMode(Region selected) {
        currentMode = selected;


        applyMode(currentMode, false);
        setSpeed(currentMode.id == 3);

        if (soundMasks != null) {
            if (currentMode.id == 0) {
                if (selectedMask == null) {
                    if (soundMasks.size() > 0)
                        selectedMask = soundMasks.get(0);
                    else if (!noMasksWarned) {
                        UiUtils.showMessageDialog(getContext(), "No Sound Masks available for now. Please check your internet connection");
                        noMasksWarned = true;
                    }
                }
                applySoundMask(selectedMask);
            } else
                cameraView.stopAIProcessing();
        }

        // Mode 4 raises the gallery panel and asks for storage permission when it is missing;
        // leaving mode 4 slides the panel away.
        if (currentMode.id == 4) {
            UiUtils.fadeSlideUp(aiStoryContainer, getContext());
            if (androidx.core.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                PermissionManager.getInstance(getContext())
                        .checkPermissions(Collections.singleton(Manifest.permission.READ_EXTERNAL_STORAGE),
                                new PermissionManager.PermissionRequestListener() {
                                    @Override
                                    public void onPermissionGranted() {
                                        if (aiStoryFragment != null)
                                            aiStoryFragment.loadVideos();
                                    }

                                    @Override
                                    public void onPermissionDenied() {
                                        if (aiStoryFragment != null)
                                            aiStoryFragment.showLoading("Permission to read your files is needed for AI Story to work");
                                    }
                                });


            }
        } else {
            UiUtils.slideDownAndHide(aiStoryContainer, getContext());
        }

    }

    /**
     * Adds the clip through the adapter, then updates the layout for the new count.
     */
    public void addRecording(MediaInfo videoFile) {
        getRecordingsAdapter().addVideo(videoFile);
        updateRecordingUi();
    }

    /**
     * Routes hide and show from fragment transactions through setUserVisibleHint(), so the camera
     * pauses while hidden.
     */
    @Override
    public void onHiddenChanged(final boolean hidden) {
        super.onHiddenChanged(hidden);
        setUserVisibleHint(!hidden);
    }

    /**
     * Returns without animating when the view is already gone or its current animation lasts 599
     * ms.
     */
    private void animateHide(View view, boolean left) {
        Animation hideAnimation;
        if (left)
            hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.throw_left);
        else
            hideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.throw_right);

        if (view.getVisibility() == View.GONE || (view.getAnimation() != null && view.getAnimation().getDuration() == 599))
            return;

        view.clearAnimation();
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the view only if this animation is still its current one, so a slideIn()
                // started meanwhile keeps the view visible.
                if (view.getAnimation() == animation)
                    view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        view.startAnimation(hideAnimation);
    }

    private void slideIn(View v, boolean left) {
        // Clearing first cancels a running hide animation even when the view is still visible, so
        // that hide's end listener no longer finds its animation and leaves the view shown.
        v.clearAnimation();

        if (v.getVisibility() == View.VISIBLE) return;

        v.setVisibility(View.VISIBLE);

        Animation animation;
        if (left)
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.bring_left);
        else
            animation = AnimationUtils.loadAnimation(getContext(), R.anim.bring_right);

        v.startAnimation(animation);
    }

    /**
     * Always restarts an 800 ms fade from transparent, even on a view that is already visible.
     */
    private void fadeIn(View v) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(800);
        v.setVisibility(View.VISIBLE);
        v.startAnimation(animation);
    }

    /**
     * Mode 4 pauses the camera and throws every camera control away; other modes need the camera
     * to be ready, and before that the method returns with nothing changed.
     */
    private void applyMode(Region mode, boolean recordingControls) {
        if (mode.id == 4) {
            cameraView.onPause();
            animateHide(file, true);
            animateHide(torch, true);
            animateHide(capture, true);
            animateHide(beauty_magic, true);
            animateHide(switchCamera, true);

            animateHide(masks_layout, true);

        } else {
            if (!cameraReady)
                return;

            cameraView.onResume();


            slideIn(torch, true);
            slideIn(capture, true);
            slideIn(beauty_magic, true);
            slideIn(switchCamera, true);
        }

        // Mode 0 shows the masks panel and hides the gallery button, mode 2 hides both, and modes
        // 1 and 3 show the gallery button and hide the masks; the loading indicator is hidden
        // last, before selectMode() may start mask analysis again.
        switch (mode.id) {
            case 4:
                break;
            case 0:
                animateHide(file, true);
                slideIn(masks_layout, true);
                break;
            case 2:
                animateHide(file, true);
                animateHide(masks_layout, true);
                break;
            case 1:
                slideIn(file, !recordingControls);
                animateHide(masks_layout, true);
                break;
            case 3:
                slideIn(file, !recordingControls);
                animateHide(masks_layout, true);
                break;

        }

        ai_loading.setVisibility(View.GONE);
    }

    /**
     * Only a start request while idle takes the start path; every other call, including record =
     * true while already recording, takes the stop path.
     */
    public void toggleRecording(boolean record) {
        if (stopping || getContext() == null) return;
        try {

            if (!recording && record) {
                recordingFailed = false;
                recordingStartDuration = totalDuration;
                recordedTime = 0;

                // Example: with fileCounter at 1 the clip goes to video1.mp4 and the counter
                // becomes 2; a leftover file with that name is deleted first.
                File file = new File(AppUtils.getFilesDirPath(getContext(), "video" + (fileCounter++) + ".mp4"));
                if (file.exists())
                    file.delete();

                hideControlsWhileRecording();

                // Set before startRecording(), so the timer starts counting this clip on its next
                // tick.
                recording = true;

                if (currentMode.id == 0 && selectedMask != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("model", selectedMask.model);
                    FirebaseAnalytics.getInstance(getContext()).logEvent("beauty_click", bundle);
                }

                cameraView.startRecording(file);
            } else {
                Log.d("time", String.valueOf(totalDuration - recordingStartDuration));
                // A failed clip is undone by taking its counted time off the bar, with no call to
                // the camera.
                if (recordingFailed) {
                    stopping = false;
                    recording = false;
                    progressBar.setProgress(progressBar.getProgress() - recordedTime);
                    recordedTime = 0;
                } else if (totalDuration - recordingStartDuration > 500) {
                    cameraView.notifyRecordingFinished();
                    recording = false;
                    setRecordingControls(false);
                }
            }
        } catch (Exception e) {
            // Any exception is reported, shown as a toast, and the idle controls are restored.
            e.printStackTrace();
            Crashlytics.logException(e);
            showRecordingError();
            setRecordingControls(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Returns before the views are set up, when cameraView is still null.
        if (cameraView == null || isDetached()) return;

        if (visible) {
            updateFeedVisibility();
            cameraView.onResume();
            // As in onResume: the camera's pause stopped the mask analysis, so it starts again.
            if (currentMode.id == 0 && selectedMask != null)
                applySoundMask(selectedMask);
        } else {
            cameraView.onPause();
        }
    }

    /**
     * Resets every running count and the bar to zero and restores the idle layout.
     */
    @Override
    public void onAllRecordingsRemoved() {
        done.setVisibility(View.GONE);
        trim.setVisibility(View.GONE);
        progressBar.setProgress(0);
        totalDuration = 0;
        recordedTime = 0;
        updateRecordingUi();
    }


    /**
     * The side padding lets neighbouring pages show on both sides; on a 1080 px wide screen the
     * padding is 360 px plus 20 dp for the masks pager and 308 px plus 20 dp for the modes pager.
     */
    private void setupPager(ViewPager pager, boolean resetScroll) {
        if (getContext() == null) return;
        int width = (int) (getResources().getDisplayMetrics().widthPixels / (resetScroll ? 3 : 3.5f));
        int spacing = UiUtils.dpToPx(getContext(), 20) + width;
        pager.setClipToPadding(false);

        pager.setPageMargin(UiUtils.dpToPx(getContext(), 20));
        pager.setPadding(spacing, 0, spacing, 0);
        pager.setPageTransformer(false, new ScaleTransformer(getContext()));
    }


    /**
     * Sums each clip's counted duration, not its trimmed range, and rejects totals under 2000 ms;
     * for example, clips of 800 and 900 ms give 1700 and only show a toast.
     */
    private void concatAndEdit(ArrayList<MediaInfo> mediaInfoList) {
        int duration = 0;
        for (MediaInfo mediaInfo : mediaInfoList) {
            duration += mediaInfo.duration;
        }

        if (duration < 2000) {
            Toast.makeText(getContext(), R.string.duration_too_small, Toast.LENGTH_SHORT).show();
            return;
        }

        // The blocking dialog and the processing flag stay up until the join succeeds or fails.
        processing = true;
        ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage(getString(R.string.processing_video));
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        progress.show();

        new Thread() {
            @Override
            public void run() {

                // The joined clips are sent to VideoEditMain; its callbacks may run off the UI
                // thread, so startActivity and the bar update are posted.
                VideoProcessor.processClips(getContext(), mediaInfoList, new nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler() {
                    @Override
                    public void onSuccess(final String result) {
                        if (VideoRecordingFragment.this.getContext() == null) return;

                        progress.dismiss();
                        processing = false;
                        Intent intent = new Intent(VideoRecordingFragment.this.getContext(), VideoEditMain.class);
                        final File outputFile = new File(AppUtils.getFilesDirPath(VideoRecordingFragment.this.getContext(), getOutputFileName()));
                        intent.putExtra("soundUrl", Uri.fromFile(outputFile).toString());
                        intent.putExtra("audioSpeed", selectedSpeed.speed);

                        // For a changed pitch (speed 1.15), a copy of the joined output is kept as
                        // output_normal_speed.mp4 before the editor opens.
                        if (selectedSpeed.speed != 1.0f) {
                            final File normalSpeedFile = new File(AppUtils.getFilesDirPath(VideoRecordingFragment.this.getContext(), "output_normal_speed.mp4"));
                            if (normalSpeedFile.exists())
                                normalSpeedFile.delete();
                            AppUtils.copyFile(outputFile, normalSpeedFile);
                        }


                        // In every mode except normal recording (id 1) the clips and counts are
                        // reset after a join; the next clip is then numbered from video0.mp4.
                        if (currentMode.id != 1) {
                            getRecordings().clear();
                            totalDuration = 0;
                            fileCounter = 0;
                            if (VideoRecordingFragment.this.getActivity() != null)
                                VideoRecordingFragment.this.getActivity().runOnUiThread(() -> progressBar.setProgress(totalDuration));
                        }

                        if (VideoRecordingFragment.this.getActivity() != null)
                            VideoRecordingFragment.this.getActivity().runOnUiThread(() -> startActivity(intent));

                        super.onSuccess(result);
                    }

                    @Override
                    public void onFailure(String result) {
                        // Shows the processor's failure text as a toast and dismisses the dialog.
                        processing = false;
                        if (VideoRecordingFragment.this.getActivity() != null)
                            VideoRecordingFragment.this.getActivity().runOnUiThread(() -> {
                                Toast.makeText(VideoRecordingFragment.this.getActivity(), result, Toast.LENGTH_LONG).show();
                                if (progress != null)
                                    progress.dismiss();

                            });
                        super.onFailure(result);
                    }
                });

            }
        }.start();

    }

    /**
     * The loading indicator stays visible until the camera reports the result; a failure shows a
     * dialog.
     */
    private void applySoundMask(ModelConfig model) {
        ai_loading.setVisibility(View.VISIBLE);
        cameraView.startSoundAnalysis(model, new DataCallback<Boolean>() {
            @Override
            public void onDataAvailable(final Boolean success) {
                if (getActivity() == null) return;

                ai_loading.setVisibility(View.GONE);
                if (!success)
                    UiUtils.showMessageDialog(getActivity(), getResources().getString(R.string.sound_masks_failed));
            }
        });

    }

    @Override
    public void onRecordingRemoved(MediaInfo removedClip) {
        // The removed clip's counted (trimmed) length is taken off the running total, and the bar
        // is updated with the new value.
        progressBar.setProgress(totalDuration -= (removedClip.end - removedClip.start));
        updateRecordingUi();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; every setup step runs in onViewCreated().
        return inflater.inflate(R.layout.activity_video_record, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: views are bound first, the modes are built before setupModesAndMasks()
        // reads them, and permissions are requested last, since their grant sets up the camera.
        ButterKnife.bind(this, view);


        buildRecordingModes();
        showFeedIfEnabled();
        setupModesAndMasks();
        loadSoundList();
        requestPermissions();

        // Uses the same remote flag that adds mode 4 to the list, so the gallery child fragment
        // exists exactly when that mode does.
        if (FirebaseRemoteConfig.getInstance().getBoolean("ai_story_enabled")) {
            aiStoryFragment = AIStoryGalleryFragment.newInstance();
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.ai_story_container, aiStoryFragment);
            transaction.commit();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the gallery pick, 1267 the trimmer; a gallery pick with no URI only
        // shows a toast.
        if (requestCode == 1) {
            // Select video from gallery
            if (resultCode == Activity.RESULT_OK) {
                if (data.getData() == null) {
                    Toast.makeText(getContext(), "Selected file cannot be found", Toast.LENGTH_SHORT).show();
                    return;
                }

                final ProgressDialog dialog = new ProgressDialog(getContext());

                // Return codes: -1 when the duration or copy fails, -2 when the video was handed
                // to VideoSelectActivity, -3 when longer than 150000 ms, -4 when shorter than 2000
                // ms.
                new AsyncTask<Uri, Integer, Integer>() {
                    @Override
                    protected void onCancelled(Integer returnCode) {
                        if (returnCode == -1) {
                            UiUtils.showSnackbar(getString(R.string.select_mp4_video), Gravity.BOTTOM, getActivity());
                        }
                    }

                    @Override
                    protected void onPostExecute(Integer returnCode) {
                        dialog.dismiss();
                        if (getContext() == null) return;
                        Bundle bundle = new Bundle();
                        // A positive code is logged in seconds; for example, 4500 becomes 4.5.
                        if (returnCode > 0)
                            bundle.putFloat("flag", returnCode / 1000f);

                        FirebaseAnalytics.getInstance(getContext()).logEvent("video_from_gallery_loaded", bundle);

                        if (returnCode == -2) {
                            // Loading video
                            return;
                        }

                        if (returnCode == -3) {
                            UiUtils.showTitledAlertDialog(getActivity(), getString(R.string.video_too_large), getString(R.string.check_twiddle_studio), getString(R.string.learn_more), getString(R.string.cancel), new DataCallback<Boolean>() {
                                @Override
                                public void onDataAvailable(Boolean data) {
                                    if (data && getContext() != null)
                                        AppUtils.openUrl(getContext(), getString(R.string.twiddle_studio_link));
                                }
                            });

                        } else if (returnCode == -4) {
                            Toast.makeText(getContext(), R.string.duration_too_small, Toast.LENGTH_SHORT).show();
                        } else if (returnCode > 0) {

                            Intent intent = new Intent(getContext(), VideoEditMain.class);
                            intent.putExtra("soundUrl", Uri.fromFile(new File(AppUtils.getFilesDirPath(getContext(), getOutputFileName()))).toString());
                            intent.putExtra("externalVideo", true);
                            // The speed is only passed on when the pitch mode (id 3) is current.
                            if (currentMode.id == 3)
                                intent.putExtra("audioSpeed", selectedSpeed.speed);
                            startActivity(intent);
                        } else {
                            UiUtils.showMessageDialog(getContext(), getString(R.string.video_failed));
                        }


                    }

                    @Override
                    protected void onPreExecute() {
                        // While set, onReady skips preparing the camera and onResume() does not
                        // report resume errors.
                        loadingExternal = true;
                        dialog.setMessage(getString(R.string.loading_video));
                        dialog.setIndeterminate(true);
                        dialog.setCancelable(false);
                        dialog.show();
                    }

                    @Override
                    protected Integer doInBackground(Uri... uris) {
                        if (getActivity() == null) return -1;
                        long length = AppUtils.getVideoDuration(getActivity(), uris[0]);
                        if (length < 0)
                            return -1;

                        try {
                            // Example: a 160000 ms video returns -3 and opens the too-large
                            // dialog, whose confirm button opens a link.
                            if (length > 150000) {
                                return -3;
                            } else if (length < 2000) {
                                return -4;
                            }

                            // The chosen video is copied to video_tocrop.mp4 and that file's URI
                            // is sent to VideoSelectActivity; -2 makes onPostExecute() only log
                            // and return.
                            File tempPath = new File(AppUtils.getFilesDirPath(getActivity(), "video_tocrop.mp4"));

                            if (AppUtils.copyStreamToFile(getActivity().getContentResolver().openInputStream(data.getData()), tempPath)) {
                                Intent intent = new Intent(getActivity(), VideoSelectActivity.class);
                                intent.setAction(Intent.ACTION_SEND);
                                intent.setData(Uri.fromFile(tempPath));

                                startActivity(intent);
                                return -2;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        return -1;
                    }
                }.execute(data.getData());
            }
        } else if (requestCode == 1267 && resultCode == Activity.RESULT_OK) {
            if (data.hasExtra("recordings")) {
                // The trimmer's edited clips replace the adapter's list, and the total is rebuilt
                // from each clip's new end - start.
                getRecordingsAdapter().setVideos((ArrayList<MediaInfo>) data.getSerializableExtra("recordings"));
                updateProgress();
            }
        }
    }

    /**
     * One fixed name is shared by the clip join and the gallery path, so both open the editor on
     * the same file.
     */
    private String getOutputFileName() {
        return "output_append.mp4";
    }
}
