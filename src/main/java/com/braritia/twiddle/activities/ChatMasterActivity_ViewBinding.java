/*
 * Connects a ChatMasterActivity's lists, search box, loaders and back view to its fields, and
 * routes clicks on back and new_message to its methods. Every lookup is required, so a layout
 * missing one of these ids fails when the binding is built.
 */
package com.braritia.twiddle.activities;

import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;
import com.braritia.twiddle.views.LoadingView;

public class ChatMasterActivity_ViewBinding implements Unbinder {


    public ChatMasterActivity_ViewBinding(final ChatMasterActivity target, View source) {
        target.suggested = Utils.findRequiredViewAsType(source, R.id.recycler_new, "field 'suggested'", RecyclerView.class);
        target.conversations = Utils.findRequiredViewAsType(source, R.id.recycler_conversations, "field 'conversations'", RecyclerView.class);
        // The back view is bound as a field and also given a listener that calls back(), which
        // behaves like a back press.
        View view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'back'");
        target.back = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
        target.more_options = Utils.findRequiredView(source, R.id.more_options, "field 'more_options'");
        target.search = Utils.findRequiredViewAsType(source, R.id.searchBar, "field 'search'", AutoCompleteTextView.class);
        target.suggested_loading = Utils.findRequiredViewAsType(source, R.id.suggested_loading, "field 'suggested_loading'", LoadingView.class);
        target.conversations_loading = Utils.findRequiredViewAsType(source, R.id.conversations_loading, "field 'conversations_loading'", LoadingView.class);
        // new_message has no field; clicking it calls newMessage, which focuses the search box.
        Utils.findRequiredView(source, R.id.new_message, "method 'newMessage'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.newMessage();
            }
        });
    }

    @Override
    public void unbind() {
    }
}
