package com.braritia.twiddle.camera;

import com.braritia.twiddle.backend.DataCallback;

import java.util.Map;

class CameraDataCallback extends DataCallback<Map<String, Float>> {

    final TwiddleCameraViewCustom cameraView;

    CameraDataCallback(TwiddleCameraViewCustom cameraView) {
        this.cameraView = cameraView;
    }

    @Override
    public void onDataAvailable(Map<String, Float> data) {
        // Results are dropped unless both the sound player and processor exist. This path and
        // onDataError both clear the processor's busy flag.
        if (cameraView.soundPlayer != null && cameraView.aiProcessor != null) {
            cameraView.cameraListener.onAnalysis(data);
            cameraView.soundPlayer.onTagsRecognized(data);
            cameraView.aiProcessor.setBusy(false);
        }
    }

    @Override
    public void onDataError(String error) {
        if (cameraView.aiProcessor != null) {
            cameraView.aiProcessor.setBusy(false);
        }
    }
}
