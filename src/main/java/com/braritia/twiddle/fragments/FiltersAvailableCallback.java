/*
 * Reacts to the filter-loading result by showing the slide-filters tooltip when the camera offers
 * more than one effect; errors are ignored.
 */
package com.braritia.twiddle.fragments;

import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.util.UiUtils;

class FiltersAvailableCallback extends DataCallback<Boolean> {

    final VideoRecordingFragment.RecordingHost host;

    FiltersAvailableCallback(VideoRecordingFragment.RecordingHost host) {
        this.host = host;
    }

    @Override
    public void onDataAvailable(Boolean result) {
        // Returns once the fragment is gone, since getString and getActivity need an attached
        // fragment.
        if (this.host.fragment.getActivity() == null || this.host.fragment.isDetached()) {
            return;
        }

        // The Boolean result is not read; only the camera's effect count decides.
        if (this.host.fragment.cameraView.getAvailableEffects() != null && this.host.fragment.cameraView.getAvailableEffects().size() > 1) {
            UiUtils.showTooltipOnActivity(this.host.fragment.getString(R.string.slide_filters), "slide_filters", this.host.fragment.getActivity(), true, null);
        }
    }

    @Override
    public void onDataError(String errorMessage) {

    }
}
