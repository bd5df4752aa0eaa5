/*
 * Routes the choice made in the save-options dialog. It sets the shared handled flag first. A true
 * choice shows the loaded rewarded ad with a RewardedAdSaveCallback, which picks the watermark
 * once the ad closes. A false choice dismisses the options and saves with the watermark at once.
 */
package com.braritia.twiddle.dialogs;

import android.widget.Toast;

import com.google.android.gms.ads.rewarded.RewardedAd;
import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;

import java.util.concurrent.atomic.AtomicBoolean;

class AdResultHandler extends DataCallback<Boolean> {
    final ShareVideoDialog dialog;
    final AtomicBoolean handled;
    final RewardedAd rewardedAd;
    final SaveOptionsDialog optionsDialog;
    final DataCallback callback;
    final Runnable failure;

    AdResultHandler(ShareVideoDialog dialog, AtomicBoolean handled, RewardedAd rewardedAd, SaveOptionsDialog optionsDialog, DataCallback callback, Runnable failure) {
        super();
        this.dialog = dialog;
        this.handled = handled;
        this.rewardedAd = rewardedAd;
        this.optionsDialog = optionsDialog;
        this.callback = callback;
        this.failure = failure;
    }

    /*
     * The user picked an option: watch the ad, or save right away with the watermark
     */
    @Override
    public void onDataAvailable(Boolean watchAd) {
        handled.set(true);
        if (watchAd) {
            // If the ad has not loaded, the options dialog stays open after the toast, so the user
            // can choose again.
            if (rewardedAd.isLoaded()) {
                optionsDialog.dismiss();
                rewardedAd.show(dialog.getActivity(), new RewardedAdSaveCallback(AdResultHandler.this));
            } else {
                Toast.makeText(dialog.getContext(), R.string.ad_not_loaded_yet, Toast.LENGTH_SHORT).show();
            }
        } else {
            optionsDialog.dismiss();
            ShareVideoDialog.startSaveWithProgress(dialog, callback, true);
        }
    }
}
