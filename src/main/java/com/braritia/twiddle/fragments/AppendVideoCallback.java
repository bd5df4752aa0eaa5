/*
 * Handles the result of a video append step for AIStoryGalleryFragment. Both outcomes first
 * dismiss the progress dialog if there is one. A true result opens VideoEditMain with the appended
 * file, and a false result or an error shows a short toast.
 */
package com.braritia.twiddle.fragments;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.braritia.twiddle.activities.VideoEditMain;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.dialogs.TwiddleProgressDialog;
import com.braritia.twiddle.util.AppUtils;

import java.io.File;

class AppendVideoCallback extends DataCallback<Boolean> {
    final AIStoryGalleryFragment fragment;
    final TwiddleProgressDialog progressDialog;

    AppendVideoCallback(AIStoryGalleryFragment fragment, TwiddleProgressDialog progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onDataAvailable(Boolean data) {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        if (data) {
            Intent intent = new Intent(fragment.getContext(), VideoEditMain.class);
            intent.putExtra("soundUrl", Uri.fromFile(new File(AppUtils.getFilesDirPath(fragment.getContext(), "output_append.mp4"))).toString());
            fragment.startActivity(intent);
        } else {
            // A false result carries no error text, so a fixed message is shown.
            Toast.makeText(fragment.getContext(), "Something went wrong. We are looking into the issue.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDataError(String error) {
        if(progressDialog != null) {
            progressDialog.dismiss();
        }
        // The backend's error string is shown to the user unchanged.
        Toast.makeText(fragment.getContext(), error, Toast.LENGTH_SHORT).show();
    }
}
