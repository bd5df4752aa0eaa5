/*
 * Edits a post's description in a bottom sheet. newInstance stores the post in the arguments.
 * setupDialog inflates the layout, binds the views, reads the post back and prefills the text box,
 * so it must run before checkFieldsAndSubmit can use twiddle. Submitting sends the new
 * description, the old description and the post id to DatabaseUtilities.editPost. On success, a
 * target fragment that is a ResultListener gets the new text with RESULT_OK, and the sheet closes.
 */
package com.braritia.twiddle.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;
import com.braritia.twiddle.model.Twiddle2;
import com.braritia.twiddle.navigation.ResultListener;

public class PostEditDialog extends BottomSheetDialogFragment {

    Twiddle2 twiddle;

    EditText description;

    public static PostEditDialog newInstance(Twiddle2 twiddle) {
        PostEditDialog dialog = new PostEditDialog();
        Bundle bundle = new Bundle();
        // The post is passed as a Serializable, and setupDialog reads it back from the same
        // "twiddle" key.
        bundle.putSerializable("twiddle", twiddle);
        dialog.setArguments(bundle);

        return dialog;
    }

    void cancel() {
        dismiss();
    }

    void checkFieldsAndSubmit() {
        String desc = this.description.getText().toString();

        DatabaseUtilities.editPost(desc, twiddle.description, twiddle.id, new DataCallback<Boolean>() {
            @Override
            public void onDataAvailable(Boolean data) {
                if (data) {
                    if (getTargetFragment() instanceof ResultListener) {
                        Bundle result = new Bundle();
                        // The text is read from the field again when the reply arrives rather than
                        // taken from desc, so anything typed while waiting is what the caller
                        // receives.
                        result.putString("description", description.getText().toString());
                        ((ResultListener)getTargetFragment()).onResult(Activity.RESULT_OK, result);
                    }

                    dismiss();
                } else if (isAdded()) {
                    // On failure the sheet stays open, so the edit can be retried. A sheet
                    // cancelled meanwhile has nothing left to tell.
                    Toast.makeText(getContext(), getString(R.string.post_changes_could_not_be_saved), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.dialog_post_edit, null, false);
        ButterKnife.bind(this, contentView);
        dialog.setContentView(contentView);

        ((FrameLayout) dialog.getWindow().findViewById(R.id.design_bottom_sheet)).setBackgroundColor(Color.TRANSPARENT);

        twiddle = (Twiddle2) getArguments().getSerializable("twiddle");
        description.setText(twiddle.description);
    }
}
