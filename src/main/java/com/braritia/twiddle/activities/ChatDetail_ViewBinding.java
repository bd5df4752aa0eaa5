/*
 * Connects a ChatDetail screen's views to its fields and sends their events to its methods, all
 * inside the constructor. Each view is looked up in source by id. ButterKnife's Utils throws when
 * a required id is missing or the view has the wrong type, and its error message names the field
 * or method given in the description string. The username and profile photo both lead to
 * viewProfile, and the send button leads to sendTextMessage. The text box passes its editor
 * actions to imeText and every change of its text to userTyped.
 */
package com.braritia.twiddle.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;
import com.braritia.twiddle.views.GifEditText;
import com.braritia.twiddle.views.LoadingView;

public class ChatDetail_ViewBinding implements Unbinder {

    private TextWatcher textWatcher;

    public ChatDetail_ViewBinding(final ChatDetail target, View source) {
        target.messages = Utils.findRequiredViewAsType(source, R.id.messages, "field 'messages'", RecyclerView.class);
        target.messages_loading = Utils.findRequiredViewAsType(source, R.id.messages_loading, "field 'messages_loading'", LoadingView.class);
        target.more_options_layout = Utils.findRequiredView(source, R.id.more_options, "field 'more_options_layout'");
        // A single lookup serves both the field and the click listener, so the description names
        // both for the error message.
        View view = Utils.findRequiredView(source, R.id.username, "field 'username' and method 'viewProfile'");
        target.username = Utils.castView(view, R.id.username, "field 'username'", TextView.class);
        // DebouncingOnClickListener ignores a repeat click that arrives before the previous one
        // has been handled, so a quick double tap reaches viewProfile once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewProfile();
            }
        });
        target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
        // The profile photo reuses the view variable and gets its own listener that calls the same
        // viewProfile as the username.
        view = Utils.findRequiredView(source, R.id.profile_photo, "field 'photo' and method 'viewProfile'");
        target.photo = Utils.castView(view, R.id.profile_photo, "field 'photo'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.viewProfile();
            }
        });
        view = Utils.findRequiredView(source, R.id.send, "field 'send' and method 'sendTextMessage'");
        target.send = Utils.castView(view, R.id.send, "field 'send'", ImageView.class);
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.sendTextMessage();
            }
        });
        view = Utils.findRequiredView(source, R.id.text, "field 'text', method 'imeText', and method 'userTyped'");
        target.text = Utils.castView(view, R.id.text, "field 'text'", GifEditText.class);
        ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
                return target.imeText(p0, p1, p2);
            }
        });
        // Only onTextChanged forwards anything. userTyped receives the new text on every edit,
        // including edits made by setText, and the watcher is kept in a field.
        textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                target.userTyped(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) view).addTextChangedListener(textWatcher);
        // These four views have no field on ChatDetail; only their click handlers are bound.
        Utils.findRequiredView(source, R.id.back, "method 'onBackClick'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick();
            }
        });
        Utils.findRequiredView(source, R.id.more_options_button, "method 'openOptions'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openOptions();
            }
        });
        Utils.findRequiredView(source, R.id.close_more_options, "method 'closeOptions'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.closeOptions();
            }
        });
        Utils.findRequiredView(source, R.id.context_menu, "method 'openContextMenu'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.openContextMenu();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
