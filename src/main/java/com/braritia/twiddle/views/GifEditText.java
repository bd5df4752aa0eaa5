/*
 * Edit text that accepts GIF content committed by a keyboard. Each input connection advertises
 * image/gif as a supported content type. The connection is wrapped so that committed content
 * reaches the registered callback as a content URI; without a callback, the content is reported as
 * handled and nothing else happens.
 */
package com.braritia.twiddle.views;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.os.BuildCompat;
import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;

import com.braritia.twiddle.backend.DataCallback;

public class GifEditText extends AppCompatEditText {

    DataCallback<Uri> gifCallback;

    public GifEditText(Context context) {
        super(context);
    }

    public GifEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
        InputConnection ic = super.onCreateInputConnection(editorInfo);
        // support GIF only
        EditorInfoCompat.setContentMimeTypes(editorInfo, new String[]{"image/gif"});
        return InputConnectionCompat.createWrapper(ic, editorInfo, new InputConnectionCompat.OnCommitContentListener() {
            @Override
            public boolean onCommitContent(InputContentInfoCompat inputContentInfo, int flags, Bundle opts) {
                if (gifCallback == null) {
                    return true;
                }

                // On API 25 and up, when the keyboard grants read access, the permission must be
                // requested before the URI is read. If that request throws, the commit is rejected
                // by returning false and the callback is not called.
                if(BuildCompat.isAtLeastNMR1() && (flags & InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
                    try {
                        inputContentInfo.requestPermission();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                }
                gifCallback.onDataAvailable(inputContentInfo.getContentUri());
                // The permission is released as soon as the callback returns, so the callback must
                // finish reading the URI before returning.
                inputContentInfo.releasePermission();
                return true;
            }
        });
    }

    public void setGifCallback(DataCallback<Uri> gifCallback) {
        this.gifCallback = gifCallback;
    }
}
