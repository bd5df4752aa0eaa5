/*
 * Lets the user edit an existing comment in a dialog-styled activity. onCreate reads the comment
 * id, the post id and the current text from the launching intent, binds the views and prefills the
 * text box. Pressing ok sends the new text through submitComment to
 * DatabaseUtilities.updateComment, and the activity closes only once the backend reports success.
 * Cancel closes it at once.
 */
package com.braritia.twiddle.dialogs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.backend.DatabaseUtilities;

public class CommentEditDialog extends AppCompatActivity {

    View ok;
    View cancel;
    EditText comment;
    private String twiddleId;
    private String commentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        commentId = getIntent().getStringExtra("comment_id");
        twiddleId = getIntent().getStringExtra("twiddle_id");
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_comment_edit);
        // Fills ok, cancel and comment, so it must run after setContentView and before any of
        // those fields is used below.
        ButterKnife.bind(this);

        comment.setText(getIntent().getStringExtra("comment_text"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitComment();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void submitComment() {
        // Empty text is refused here with a toast, so no update request is sent.
        if (TextUtils.isEmpty(comment.getText())) {
            Toast.makeText(this, R.string.comment_not_empty, Toast.LENGTH_SHORT).show();
        } else {
            DatabaseUtilities.updateComment(twiddleId, commentId, comment.getText().toString(), new DataCallback<Boolean>() {
                @Override
                public void onDataAvailable(Boolean data) {
                    // A false result keeps the dialog open with the edited text, so the user can
                    // retry.
                    if (data) {
                        CommentEditDialog.this.finish();
                    } else {
                        Toast.makeText(CommentEditDialog.this, CommentEditDialog.this.getString(R.string.check_connection_try_again), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
}
