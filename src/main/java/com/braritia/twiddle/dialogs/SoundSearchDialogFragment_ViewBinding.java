/*
 * Binds SoundSearchDialogFragment's container and searchBar views into its fields and routes
 * clicks on the back view to back. Every text change in the search bar is forwarded to
 * onTermChanged through a TextWatcher kept in a field. Only onTextChanged forwards anything;
 * beforeTextChanged and afterTextChanged are left empty.
 */
package com.braritia.twiddle.dialogs;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

public class SoundSearchDialogFragment_ViewBinding implements Unbinder {
    private TextWatcher searchTextWatcher;

    public SoundSearchDialogFragment_ViewBinding(final SoundSearchDialogFragment target, View source) {
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
        View searchBar = Utils.findRequiredView(source, R.id.searchBar, "field 'search' and method 'onTermChanged'");
        target.search = Utils.castView(searchBar, R.id.searchBar, "field 'search'", AutoCompleteTextView.class);
        this.searchTextWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // castParam narrows the CharSequence to Editable to match onTermChanged's
                // parameter type, failing at runtime if the text is not an Editable.
                target.onTermChanged(Utils.castParam(s, "onTextChanged", 0, "onTermChanged", 0, Editable.class));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        ((TextView) searchBar).addTextChangedListener(this.searchTextWatcher);
        Utils.findRequiredView(source, R.id.back, "method 'back'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.back();
            }
        });
    }

    public void unbind() {
    }
}
