/*
 * Reacts to the storage permission request made for ProfileEditFragment: if it is granted the
 * image picker is started, otherwise the user gets a message.
 */
package com.braritia.twiddle.fragments;

import com.garvonia.androidpermissions.PermissionManager;
import com.braritia.twiddle.R;
import com.braritia.twiddle.util.ImagePicker;
import com.braritia.twiddle.util.UiUtils;

class ProfilePermissionCallback implements PermissionManager.PermissionRequestListener {
    final ProfileEditFragment fragment;
    ProfilePermissionCallback(ProfileEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPermissionGranted() {
        // The picker's result comes back to the fragment with request code 1.
        fragment.startActivityForResult(ImagePicker.createPickerIntent(fragment.getContext()), 1);
    }

    @Override
    public void onPermissionDenied() {
        // onPermissionDenied() shows the storage-required message instead of opening the picker.
        UiUtils.showMessageDialog(fragment.getContext(), fragment.getString(R.string.access_storage_required));
    }
}
