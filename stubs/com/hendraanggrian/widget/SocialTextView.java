// Stand-in for SocialView's SocialTextView: a TextView that colours the hashtags, mentions (unless turned
// off) and links in its text and reports a tap on a hashtag or a link to its listener with that piece of
// text (a hashtag with its '#'). Taps elsewhere are ordinary clicks.
package com.hendraanggrian.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Layout;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Colours all three kinds in the link text colour (blue if none), where SocialView colours each
 * kind on its own. Taps on mentions are never reported, since there is no mention listener here. A
 * hashtag or link counts as a tap target only while its listener is set; any other tap goes to
 * ordinary click handling.
 */
public class SocialTextView extends AppCompatTextView {

    private boolean ready;
    private boolean mentionEnabled = true;
    private List<Spans.Found> found = new ArrayList<>();
    private Function2<SocialTextView, CharSequence, Unit> hashtagListener;
    private Function2<SocialTextView, CharSequence, Unit> hyperlinkListener;
    private Spans.Found pressed;

    public SocialTextView(Context context) {
        this(context, null);
    }

    public SocialTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ready = true;
        setText(getText());
    }

    public void setOnHashtagClickListener(Function2<SocialTextView, CharSequence, Unit> listener) {
        hashtagListener = listener;
    }

    public void setOnHyperlinkClickListener(Function2<SocialTextView, CharSequence, Unit> listener) {
        hyperlinkListener = listener;
    }

    public void setMentionEnabled(boolean enabled) {
        mentionEnabled = enabled;
        setText(getText());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!ready) {
            super.setText(text, type);
            return;
        }
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        found = Spans.colour(spannable, true, mentionEnabled, true, colours());
        super.setText(spannable, BufferType.SPANNABLE);
    }

    private int[] colours() {
        ColorStateList links = getLinkTextColors();
        int colour = links != null ? links.getDefaultColor() : Color.BLUE;
        return new int[]{colour, colour, colour};
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pressed = clickableAt(event.getX(), event.getY());
                if (pressed != null)
                    return true;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pressed != null)
                    return true;
                break;
            case MotionEvent.ACTION_UP:
                if (pressed != null) {
                    Spans.Found tapped = pressed;
                    pressed = null;
                    if (tapped == clickableAt(event.getX(), event.getY()))
                        report(tapped);
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pressed != null) {
                    pressed = null;
                    return true;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    private void report(Spans.Found tapped) {
        CharSequence piece = getText().subSequence(tapped.start, tapped.end);
        if (tapped.kind == Spans.HASHTAG && hashtagListener != null)
            hashtagListener.invoke(this, piece);
        else if (tapped.kind == Spans.HYPERLINK && hyperlinkListener != null)
            hyperlinkListener.invoke(this, piece);
    }

    /** The hashtag or link (one with a listener) under the given point, or null. */
    private Spans.Found clickableAt(float x, float y) {
        Layout layout = getLayout();
        if (layout == null)
            return null;
        int line = layout.getLineForVertical(Math.round(y) - getTotalPaddingTop() + getScrollY());
        float lineX = x - getTotalPaddingLeft() + getScrollX();
        if (lineX < layout.getLineLeft(line) || lineX > layout.getLineRight(line))
            return null;
        int offset = layout.getOffsetForHorizontal(line, lineX);
        for (Spans.Found f : found) {
            boolean listened = (f.kind == Spans.HASHTAG && hashtagListener != null)
                    || (f.kind == Spans.HYPERLINK && hyperlinkListener != null);
            if (listened && offset >= f.start && offset < f.end)
                return f;
        }
        return null;
    }
}
