/*
 * Receives a Boolean result and, when it is true, starts AccountDeleteConfirmDialog from the
 * owning settings fragment's activity; false starts nothing.
 */
package com.braritia.twiddle.activities;

import android.content.Intent;

import com.braritia.twiddle.backend.DataCallback;

class AccountDeleteCallback extends DataCallback<Boolean> {
    final SettingsActivity.SettingsFragment owner;

    AccountDeleteCallback(SettingsActivity.SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDataAvailable(Boolean confirmed) {
        if (confirmed) {
            owner.startActivity(new Intent(owner.getActivity(), AccountDeleteConfirmDialog.class));
        }
    }
}
