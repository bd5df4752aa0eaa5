/*
 * Bottom sheet that saves, shares or posts an edited video. Each share action logs analytics and
 * calls withVideoFile. withVideoFile reuses savedFile when a render already produced it; otherwise
 * it picks the watermark from a remote config flag, the activity type, the listener's state and
 * whether a rewarded ad exists, then starts runSaveWithProgress. runSaveWithProgress shows a
 * progress dialog and passes a VideoSaveCallback to runWithStoragePermission, which asks for
 * storage permission, downloads the selected sounds and mixes them through
 * VideoProcessor.mixAudioAsync. Posting runs the same mix with its own handler and then opens the
 * posting screen.
 */
package com.braritia.twiddle.dialogs;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.crashlytics.android.Crashlytics;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.hendraanggrian.widget.SocialAutoCompleteTextView;
import com.braritia.twiddle.R;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.activities.FeedlineActivity;
import com.braritia.twiddle.activities.VideoEditMain;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.SoundDownloadListener;
import com.braritia.twiddle.backend.SoundDownloader;
import com.braritia.twiddle.media.VideoProcessor;
import com.braritia.twiddle.model.SerializablePlaybackState;
import com.braritia.twiddle.model.Sound;
import com.braritia.twiddle.navigation.AdContainer;
import com.braritia.twiddle.navigation.SoundController;
import com.braritia.twiddle.services.NotificationHelper;
import com.braritia.twiddle.util.AppUtils;
import com.braritia.twiddle.util.UiUtils;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareVideoDialog extends BottomSheetDialogFragment {

	/**
	 * One playback state per sound slot, read from the arguments in setupDialog. Slots whose
	 * selected_sound is null are skipped when mixing and in the bundles.
	 */
	SerializablePlaybackState[] sounds;

	/**
	 * Scales each sound's start offset before mixing, e.g. start 1500 at speed 1.5 gives seek
	 * 2250.
	 */
	private double playbackSpeed;

	private int ambientSoundLevel;

	/**
	 * Cached render result. Once it is set, withVideoFile hands it straight to every later action
	 * and skips the permission, download, mix and ad steps.
	 */
	File savedFile;

	/**
	 * Set in onAttach, or lazily in withVideoFile, and cleared in onDetach. The ad callbacks reach
	 * it through the dialog to store the watermark state.
	 */
	SoundController listener;

	View postLayout;

	View shareLayout;

	SocialAutoCompleteTextView description;

	View publish;

	/**
	 * The keys written here must match the ones read back in setupDialog(Dialog, int), including the capital
	 * B in "playBackSpeed".
	 */
	public static ShareVideoDialog newInstance(SerializablePlaybackState[] sounds, double playbackSpeed, int ambientAudImpactLevel) {
		Bundle args = new Bundle();
		args.putSerializable("audios", sounds);
		args.putDouble("playBackSpeed", playbackSpeed);
		args.putInt("ambientSoundLevel", ambientAudImpactLevel);

		ShareVideoDialog fragment = new ShareVideoDialog();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// listener stays null when the context does not implement SoundController. withVideoFile
		// then tries getActivity() as VideoEditMain instead.
		if (context instanceof SoundController) {
			listener = (SoundController) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void setupDialog(final Dialog dialog, int style) {
		super.setupDialog(dialog, style);
		View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_share_video, null, false);
		ButterKnife.bind(this, contentView);
		// The publish entry shows only while the remote config flag "social_media_enabled" is
		// true.
		publish.setVisibility(FirebaseRemoteConfig.getInstance().getBoolean("social_media_enabled") ? View.VISIBLE : View.GONE);
		dialog.setContentView(contentView);
		//remove the bottom sheet background
		FrameLayout dialogLayout = dialog.getWindow().findViewById(R.id.design_bottom_sheet);
		dialogLayout.setBackgroundColor(Color.TRANSPARENT);
		// Until this runs, sounds is null and the speed and level are zero, so every action
		// depends on setupDialog having run first.
		sounds = (SerializablePlaybackState[]) getArguments().getSerializable("audios");
		playbackSpeed = getArguments().getDouble("playBackSpeed");
		ambientSoundLevel = getArguments().getInt("ambientSoundLevel");
	}


	/**
	 * Slides the share options out to the left and the post form in. back() does the reverse.
	 */
	void openPublishDialog() {
		UiUtils.slideOutLeftAndHide(shareLayout, getContext());
		UiUtils.slideInFromLeft(postLayout, getContext());
	}

	void back() {
		UiUtils.slideOutRightAndHide(postLayout, getContext());
		UiUtils.slideInFromRight(shareLayout, getContext());
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// The listener may already be null after onDetach.
		if (listener != null) {
			listener.resumePlayback();
		}
	}

	void post() {
		// Anonymous users get a sign-in prompt, and nothing is mixed.
		if (TwiddleApp.isAnonymous()) {
			AppUtils.showSignInPrompt(getActivity(), false);
			return;
		}

		FirebaseAnalytics.getInstance(getContext()).logEvent("twiddle_post", buildShareBundle());
		// An earlier mix's outcome is cleared, so the waiter that openTwiddle starts waits for this
		// mix even while the sounds are still downloading.
		VideoProcessor.audioMixDone.set(false);
		VideoProcessor.audioMixFailed.set(false);
		// This mix shows no progress dialog. On failure it flags audioMixFailed and notifies one
		// thread waiting on mixLock's monitor, so that waiter sees the failure instead of waiting
		// for a finished mix.
		runWithStoragePermission(new ExecuteBinaryResponseHandler() {
			@Override
			public void onFailure(String errorMessage) {
				super.onFailure(errorMessage);
				VideoProcessor.audioMixFailed.set(true);
				synchronized (VideoProcessor.mixLock.get()) {
					VideoProcessor.mixLock.get().notify();
				}

			}
		});
		// openTwiddle is called right after the mix is requested, without waiting for it, and gets
		// the post bundle and the final.mp4 path in the app files directory.
		NotificationHelper.openTwiddle(buildPostBundle(), Uri.fromFile(new File(AppUtils.getFilesDirPath(getContext(), "final.mp4"))), getActivity());
		FeedlineActivity.sDefaultTabFlag = NotificationHelper.DEBUG;
	}

	/**
	 * Each slot that has a sound writes three keys, suffixed with its 1-based slot number. For
	 * example, a sound only at index 1 writes sound2, sound_category2 and sound_display2, and no
	 * keys ending in 1.
	 */
	Bundle buildPostBundle() {
		Bundle args = new Bundle();
		String descriptionText = description.getText().toString();
		args.putString("description", descriptionText);
		String hashTags = extractHashtags(descriptionText);
		args.putString("hashtags", hashTags);

		// With no tags from the listener, "tags" is still written as an empty list, so the
		// key is always present.
		if (listener.getVideoTags() != null) {
			args.putStringArrayList("tags", new ArrayList<String>(Arrays.asList(listener.getVideoTags())));
		} else {
			args.putStringArrayList("tags", new ArrayList<String>());
		}
		for (int i = 0; i < sounds.length; i++) {
			if (sounds[i].selected_sound != null) {
				Sound sound = sounds[i].selected_sound;
				args.putString("sound" + (i + 1), sound.getId());
				args.putString("sound_category" + (i + 1), sound.getCategory());
				// The owner is appended only when it is non-null, e.g. name "Rain" with owner
				// "Nature" gives "Rain - Nature".
				args.putString("sound_display" + (i + 1), sound.name + (sound.owner != null ? " - " + sound.owner : ""));
			}
		}
		return args;
	}

	public void save() {
		Context context = getContext();
		if (context == null) {
			return;
		}
		Bundle args = buildShareBundle();
		FirebaseAnalytics.getInstance(getContext()).logEvent("video_created", args);
		FirebaseAnalytics.getInstance(getContext()).logEvent("save_click", args);
		withVideoFile(new DataCallback<File>() {
			@Override
			public void onDataAvailable(File file) {
				if (listener != null) {
					listener.onVideoSaved(file);
				}
				// dismissAllowingStateLoss lets the sheet close even when the file arrives after
				// the fragment's state has been saved.
				dismissAllowingStateLoss();
			}
		});
	}

	/**
	 * Each share method below follows this pattern and differs only in its analytics event name
	 * and the AppUtils call that receives the file. The Facebook call also passes a URL.
	 */
	public void messengerShare() {
		Context context = getContext();
		if (context == null) {
			return;
		}
		Bundle args = buildShareBundle();
		FirebaseAnalytics.getInstance(getContext()).logEvent("video_created", args);
		FirebaseAnalytics.getInstance(getContext()).logEvent("messenger_share", args);
		withVideoFile(new DataCallback<File>() {
			@Override
			public void onDataAvailable(File file) {
				// The file may arrive after an asynchronous render. The share is skipped if getActivity()
				// returns null by then.
				if (getActivity() == null) {
					return;
				}

				AppUtils.shareToMessenger(getActivity(), file);
			}
		});
	}

	public void twitterShare() {
		Context context = getContext();
		if (context == null) {
			return;
		}
		Bundle args = buildShareBundle();
		FirebaseAnalytics.getInstance(getContext()).logEvent("video_created", args);
		FirebaseAnalytics.getInstance(getContext()).logEvent("twitter_share", args);
		withVideoFile(new DataCallback<File>() {
			@Override
			public void onDataAvailable(File file) {
				if (getActivity() == null) {
					return;
				}

				AppUtils.shareToTwitter(getActivity(), file);
			}
		});
	}

	public void facebookShare() {
		Context context = getContext();
		if (context == null) {
			return;
		}
		Bundle args = buildShareBundle();
		FirebaseAnalytics.getInstance(getContext()).logEvent("video_created", args);
		FirebaseAnalytics.getInstance(getContext()).logEvent("facebook_share", args);
		withVideoFile(new DataCallback<File>() {
			@Override
			public void onDataAvailable(File file) {
				if (getActivity() == null) {
					return;
				}

				AppUtils.shareToFacebook(getActivity(), file, "http://www.videoshare.example/");
			}
		});
	}

	public void instagramPostShare() {
		Context context = getContext();
		if (context == null) {
			return;
		}
		Bundle args = buildShareBundle();
		FirebaseAnalytics.getInstance(getContext()).logEvent("video_created", args);
		FirebaseAnalytics.getInstance(getContext()).logEvent("instagram_post_share", args);
		withVideoFile(new DataCallback<File>() {
			@Override
			public void onDataAvailable(File file) {
				if (getActivity() == null) {
					return;
				}
				AppUtils.shareToInstagramFeed(getActivity(), file);
			}
		});
	}

	public void instagramStoryShare() {
		Context context = getContext();
		if (context == null) {
			return;
		}
		Bundle args = buildShareBundle();
		FirebaseAnalytics.getInstance(getContext()).logEvent("video_created", args);
		FirebaseAnalytics.getInstance(getContext()).logEvent("instagram_story_share", args);
		withVideoFile(new DataCallback<File>() {
			@Override
			public void onDataAvailable(File file) {
				if (getActivity() == null) {
					return;
				}

				AppUtils.shareToInstagramStory(getActivity(), file);
			}
		});
	}

	public void whatsappShare() {
		Context context = getContext();
		if (context == null) {
			return;
		}
		Bundle args = buildShareBundle();
		FirebaseAnalytics.getInstance(getContext()).logEvent("video_created", args);
		FirebaseAnalytics.getInstance(getContext()).logEvent("whatsapp_share", args);
		withVideoFile(new DataCallback<File>() {
			@Override
			public void onDataAvailable(File file) {
				if (getActivity() == null) {
					return;
				}

				AppUtils.shareToWhatsApp(getActivity(), file);
			}
		});
	}

	public void generalShare() {
		Context context = getContext();
		if (context == null) {
			return;
		}
		Bundle args = buildShareBundle();
		FirebaseAnalytics.getInstance(getContext()).logEvent("video_created", args);
		FirebaseAnalytics.getInstance(getContext()).logEvent("general_share", args);
		withVideoFile(new DataCallback<File>() {
			@Override
			public void onDataAvailable(File file) {
				if (getActivity() == null) {
					return;
				}

				AppUtils.shareVideo(getActivity(), file);
			}
		});
	}

	/*
	 * Check to make sure we have everything we need for saving the video. If we don't have it, report it and stop. If we do,
	 * then we start saving - and depending on user's choices for watermark, we do this part right away, or after playing
	 * an ad!
	 */
	private void withVideoFile(final DataCallback<File> callback) {
		//lazy get listener
		if (listener == null) {
			// The listener is resolved lazily because it is cleared in onDetach() and may never be set
			// on attach. Without one, nothing is saved and the problem is reported.
			if (getActivity() instanceof VideoEditMain) {
				listener = (VideoEditMain) getActivity();
			} else {
				Crashlytics.logException(new Exception("VideoEditMain activity should not be null here"));
				return;
			}
		}

		if (savedFile != null) {
			callback.onDataAvailable(savedFile);
			return;
		}
		boolean adsEnabled = FirebaseRemoteConfig.getInstance().getBoolean("watermark_removal_with_ad");
		// When the "watermark_removal_with_ad" flag is off, or getActivity() is not an AdContainer, the
		// video is always saved with the watermark.
		if (!adsEnabled || !(getActivity() instanceof AdContainer)) {
			runSaveWithProgress(callback, true);
			return;
		}

		//If the watermark is already removed, save it directly.
		if (listener.isWatermarkRemoved()) {
			runSaveWithProgress(callback, false);
			return;
		}

		final com.google.android.gms.ads.rewarded.RewardedAd rewardedAd = ((AdContainer) getActivity()).getRewardedAd();
		//No rewarded ad: save with watermark
		if (rewardedAd == null) {
			// A load is requested here so that a later save can offer the ad.
			runSaveWithProgress(callback, true);
			if (getActivity() instanceof AdContainer) {
				((AdContainer) getActivity()).loadRewardedAd();
			}
			return;
		}

		//Else, offer to watch the rewarded ad
		final Runnable failure = () -> {
			// Even on this failure path the video is saved without the watermark, and a new ad is
			// loaded.
			Toast.makeText(getContext(), "Ad failed to load. Please check your connection.", Toast.LENGTH_SHORT).show();
			runSaveWithProgress(callback, false);
			if (getActivity() instanceof AdContainer) {
				((AdContainer) getActivity()).loadRewardedAd();
			}
		};

		final AtomicBoolean handled = new AtomicBoolean(false);
		// The options dialog reports the user's choice to AdResultHandler. That handler also
		// carries the failure runnable, which the ad's failed-to-show callback uses.
		final SaveOptionsDialog optionsDialog = new SaveOptionsDialog(getActivity());

		optionsDialog.setResultCallback(new AdResultHandler(ShareVideoDialog.this, handled, rewardedAd, optionsDialog, callback, failure));

		optionsDialog.show();

	}

	// Lets the ad callbacks start a save
	static void startSaveWithProgress(ShareVideoDialog dialog, DataCallback<File> callback, boolean watermark) {
		dialog.runSaveWithProgress(callback, watermark);
	}

	/**
	 * The watermark flag is carried inside VideoSaveCallback. The progress dialog is dismissed by
	 * the save callbacks when the mix succeeds or fails.
	 */
	private void runSaveWithProgress(DataCallback<File> callback, boolean watermark) {
		//Start save progress dialog
		TwiddleProgressDialog progress = UiUtils.showProgressDialog(getActivity(), getString(R.string.please_wait), getString(R.string.preparing_twiddle));
		runWithStoragePermission(new VideoSaveCallback(ShareVideoDialog.this, progress, watermark, callback));

	}

	/**
	 * Collects each "#" followed by a run of non-whitespace and joins them with no separator. For
	 * example, "fun #cat day #dog!" gives "#cat#dog!", with trailing punctuation kept. Text
	 * without tags gives an empty string.
	 */
	private String extractHashtags(String descriptionText) {
		Pattern hashPattern = Pattern.compile("#(\\S+)");
		Matcher hashMatcher = hashPattern.matcher(descriptionText);
		StringBuilder hashTags = new StringBuilder();
		while (hashMatcher.find()) {
			hashTags.append("#");
			hashTags.append(hashMatcher.group(1));
		}
		return hashTags.toString();
	}

	private Bundle buildShareBundle() {
		Bundle args = new Bundle();
		// sound_count counts every slot, including empty ones, while sound_list holds only the ids
		// of selected sounds. For example, three slots with one selection give a count of 3 and a
		// one-element list.
		args.putInt("sound_count", sounds.length);

		ArrayList<String> sound_list = new ArrayList<>();
		for (SerializablePlaybackState state : sounds) {
			if (state.selected_sound != null) {
				sound_list.add(state.selected_sound.getId());
			}
		}
		args.putStringArrayList("sound_list", sound_list);
		return args;
	}

	/*
	 * Ask for storage permission, download the selected sounds and mix them into the video.
	 * Errors are reported to the callback.
	 */
	private void runWithStoragePermission(final ExecuteBinaryResponseHandler callback) {
		// When detached, this returns without calling the handler at all.
		if (getActivity() == null) {
			return;
		}
		com.garvonia.androidpermissions.PermissionManager.getInstance(getActivity()).checkPermissions(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
				new com.garvonia.androidpermissions.PermissionManager.PermissionRequestListener() {
					@SuppressWarnings("unchecked")

					@Override
					public void onPermissionGranted() {
						// Permissions have been granted
						final ArrayList<Sound> soundList = new ArrayList<>();
						final ArrayList<File> audioFiles = new ArrayList<>();
						final ArrayList<Integer> seekList = new ArrayList<>();
						final ArrayList<Float> volumeList = new ArrayList<>();
						final ArrayList<Float> durationList = new ArrayList<>();

						// The four parallel lists are filled together, so index k in each one
						// describes the same selected sound.
						for (SerializablePlaybackState data : sounds) {
							Sound sound = data.selected_sound;
							if (sound != null) {
								soundList.add(sound);
								seekList.add((int) (data.start * playbackSpeed));
								// Volume is doubled (0.5 becomes 1.0), and total_selected is
								// divided by 1000 (2500 becomes 2.5).
								volumeList.add(data.sound_volume * 2);
								durationList.add(data.total_selected / 1000F);
							}
						}

						final Runnable failure = () -> {
							UiUtils.showMessageDialog(getActivity(), ShareVideoDialog.this.getString(R.string.check_connection));
							callback.onFailure("Download failed");
						};
						if (soundList.size() > 0) {
							//Start download
							Sound[] sounds = soundList.toArray(new Sound[0]);
							// onDone does nothing. The mix starts from the data callback below,
							// once the file paths arrive.
							SoundDownloader.downloadSounds(getActivity(), sounds, new SoundDownloadListener() {
										@Override
										public void onDone() {
										}

										@Override
										public void onError(String error) {
											Crashlytics.log(error);
											failure.run();
										}

										@Override
										public void onProgress(int progress) {
											Log.d("DownloadProgress", progress + "%");
										}
									}, new DataCallback<String[]>() {
										@Override
										public void onDataAvailable(String[] data) {
											for (String path : data) {
												// A single null path aborts the whole save, and
												// files already collected are dropped.
												if (path == null) {
													failure.run();
													return;
												}
												audioFiles.add(new File(path));
											}
											VideoProcessor.mixAudioAsync(getActivity(), audioFiles, seekList, volumeList, ambientSoundLevel, callback, durationList);

										}

										@Override
										public void onDataError(String error) {
											failure.run();
										}
									}
							);
						} else {
							// With no selected sound, the mix still runs, with all four lists
							// empty.
							VideoProcessor.mixAudioAsync(getActivity(), audioFiles, seekList, volumeList, ambientSoundLevel, callback, durationList);
						}

					}

					@Override
					public void onPermissionDenied() {
						// Permissions have been denied
						UiUtils.showMessageDialog(getActivity(), ShareVideoDialog.this.getString(R.string.device_storage_permission_post_twiddle));
						// The denial reaches the handler's onFailure. For a save, that dismisses
						// the progress dialog; for a post, it marks the mix as failed.
						callback.onFailure(ShareVideoDialog.this.getString(R.string.permission_not_granted));
					}
				});
	}

}
