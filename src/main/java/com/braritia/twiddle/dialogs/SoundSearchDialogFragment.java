/*
 * A dialog fragment holding an autocomplete search field and a container layout, with term-change
 * and back entry points that its binding class calls.
 */
package com.braritia.twiddle.dialogs;

import android.text.Editable;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

public class SoundSearchDialogFragment extends DialogFragment {

    AutoCompleteTextView search;
    FrameLayout container;

    public void onTermChanged(Editable sequence) {
        throw null;
    }

    public void back() {
        throw null;
    }

}
