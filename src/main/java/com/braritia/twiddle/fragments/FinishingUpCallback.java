/*
 * Switches the shared progress dialog to its finishing-up label whenever progress data arrives;
 * the integer itself is not read, so every update sets the same text.
 */
package com.braritia.twiddle.fragments;

import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.dialogs.TwiddleProgressDialog;

class FinishingUpCallback extends DataCallback<Integer> {
    final AIStoryGalleryFragment fragment;
    final TwiddleProgressDialog progressDialog;

    FinishingUpCallback(AIStoryGalleryFragment fragment, TwiddleProgressDialog progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onDataAvailable(Integer data) {
        // A null dialog means the update is skipped.
        if (progressDialog != null) {
            progressDialog.setDescription(fragment.getString(R.string.finishing_up));
        }
    }
}
