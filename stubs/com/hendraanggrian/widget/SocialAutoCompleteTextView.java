// Stand-in for SocialView's SocialAutoCompleteTextView: an AutoCompleteTextView that colours the
// hashtags, mentions and links while they are typed.
package com.hendraanggrian.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * Colours hashtags, mentions and links after each edit, all in the link text colour (blue if
 * none), and offers no suggestions, unlike SocialView's widget.
 */
public class SocialAutoCompleteTextView extends AppCompatAutoCompleteTextView {

    public SocialAutoCompleteTextView(Context context) {
        this(context, null);
    }

    public SocialAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Spans.colour(s, true, true, true, colours());
            }
        });
        Spans.colour(getText(), true, true, true, colours());
    }

    private int[] colours() {
        ColorStateList links = getLinkTextColors();
        int colour = links != null ? links.getDefaultColor() : Color.BLUE;
        return new int[]{colour, colour, colour};
    }
}
