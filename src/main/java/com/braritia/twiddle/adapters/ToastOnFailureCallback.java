/*
 * Shows a short toast asking the user to check the connection when the Boolean result is false,
 * using the given CommentAdapter's activity; a true result does nothing.
 */
package com.braritia.twiddle.adapters;

import android.widget.Toast;

import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;

class ToastOnFailureCallback extends DataCallback<Boolean> {

    final CommentAdapter adapter;

    ToastOnFailureCallback(CommentAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onDataAvailable(Boolean data) {
        if (data == false) {
            Toast.makeText(adapter.activity, R.string.check_connection_try_again, Toast.LENGTH_SHORT).show();
        }
    }
}
