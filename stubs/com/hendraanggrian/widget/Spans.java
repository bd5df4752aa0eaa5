// Part of the stand-in for SocialView (SocialTextView, SocialAutoCompleteTextView): finds hashtags,
// mentions and links in a text and colours them.
package com.hendraanggrian.widget;

import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Spans {

    static final int HASHTAG = 0;
    static final int MENTION = 1;
    static final int HYPERLINK = 2;

    private static final Pattern HASHTAG_PATTERN = Pattern.compile("#[\\p{L}\\p{N}_]+");
    private static final Pattern MENTION_PATTERN = Pattern.compile("@[\\p{L}\\p{N}_.]+");

    /** One found piece: its kind and where it lies. */
    static final class Found {
        final int kind;
        final int start;
        final int end;

        Found(int kind, int start, int end) {
            this.kind = kind;
            this.start = start;
            this.end = end;
        }
    }

    /** Our colour spans, so they can be told from others. */
    static final class Colour extends ForegroundColorSpan {
        Colour(int color) {
            super(color);
        }
    }

    private Spans() {
    }

    /** Links first; hashtags and mentions only outside links. */
    static List<Found> find(CharSequence text, boolean hashtags, boolean mentions, boolean links) {
        List<Found> found = new ArrayList<>();
        if (text == null)
            return found;
        if (links)
            collect(Patterns.WEB_URL.matcher(text), HYPERLINK, found);
        if (hashtags)
            collect(HASHTAG_PATTERN.matcher(text), HASHTAG, found);
        if (mentions)
            collect(MENTION_PATTERN.matcher(text), MENTION, found);
        return found;
    }

    private static void collect(Matcher matcher, int kind, List<Found> found) {
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            boolean overlaps = false;
            for (Found f : found)
                overlaps |= start < f.end && f.start < end;
            if (!overlaps)
                found.add(new Found(kind, start, end));
        }
    }

    /** Replaces our colour spans on the text with ones for what is found now. */
    static List<Found> colour(Spannable text, boolean hashtags, boolean mentions, boolean links, int[] colours) {
        for (Colour old : text.getSpans(0, text.length(), Colour.class))
            text.removeSpan(old);
        List<Found> found = find(text, hashtags, mentions, links);
        for (Found f : found)
            text.setSpan(new Colour(colours[f.kind]), f.start, f.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return found;
    }
}
