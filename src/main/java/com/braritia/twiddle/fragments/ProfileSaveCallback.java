/*
 * Handles the Boolean reply to a profile save from ProfileEditFragment; false stores the edited
 * description and username and leaves the screen, true reports that the username already exists.
 */
package com.braritia.twiddle.fragments;

import android.widget.Toast;

import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;

class ProfileSaveCallback extends DataCallback<Boolean> {
    final ProfileEditFragment fragment;
    ProfileSaveCallback(ProfileEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDataAvailable(Boolean data) {
        if (!data) {
            // The text is read from the fragment's fields when the reply arrives, so those current
            // contents are what gets stored.
            DatabaseUtilities.setDescription(String.valueOf(fragment.description.getText()));
            DatabaseUtilities.setUsername(String.valueOf(fragment.username.getText()));

            Toast.makeText(fragment.getContext(), R.string.changes_saved, Toast.LENGTH_SHORT)
                    .show();

            fragment.editMode = false;
            fragment.getActivity().onBackPressed();
        } else {
            Toast.makeText(fragment.getContext(), R.string.username_already_exists, Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
