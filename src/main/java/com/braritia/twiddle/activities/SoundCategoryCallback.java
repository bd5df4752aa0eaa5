/*
 * Returns a chosen Sound to the caller of SoundCategoryDetail. The sound goes into a result Intent
 * under "sound", the result is set to RESULT_OK and the detail activity finishes.
 */
package com.braritia.twiddle.activities;

import android.app.Activity;
import android.content.Intent;

import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.Sound;

class SoundCategoryCallback extends DataCallback<Sound> {
    final SoundCategoryDetail detail;

    SoundCategoryCallback(SoundCategoryDetail detail) {
        this.detail = detail;
    }

    @Override
    public void onDataAvailable(Sound sound) {
        Intent intent = new Intent();
        intent.putExtra("sound", sound);
        detail.setResult(Activity.RESULT_OK, intent);
        detail.finish();
    }
}
