/*
 * Opens SoundCategoryDetail from SoundSelection with the chosen category under "category". It is
 * started for result with request code 1, so the result the detail sets (see
 * SoundCategoryCallback) comes back to SoundSelection.
 */
package com.braritia.twiddle.activities;

import android.content.Intent;

import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.SoundCategory;

class SoundCategorySelectCallback extends DataCallback<SoundCategory> {
    final SoundSelection selection;

    SoundCategorySelectCallback(SoundSelection selection) {
        this.selection = selection;
    }

    @Override
    public void onDataAvailable(SoundCategory category) {
        Intent intent = new Intent(selection, SoundCategoryDetail.class);
        intent.putExtra("category", category);
        selection.startActivityForResult(intent, 1);
    }
}
