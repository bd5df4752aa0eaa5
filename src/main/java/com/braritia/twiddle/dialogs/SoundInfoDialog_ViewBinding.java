/*
 * Wires the dialog_music_info views into SoundInfoDialog: each required view is looked up by id
 * and cast into the matching field. Three views get debounced click listeners that call
 * previewSound, buyTrack and done. It runs when onCreateView calls ButterKnife.bind, and a missing
 * id or wrong view type fails at bind time with the quoted description.
 */
package com.braritia.twiddle.dialogs;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;
import com.braritia.twiddle.views.TwiddleProgressBar;

public class SoundInfoDialog_ViewBinding implements Unbinder {
    public SoundInfoDialog_ViewBinding(final SoundInfoDialog target, View source) {
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.artist = Utils.findRequiredViewAsType(source, R.id.artist, "field 'artist'", TextView.class);
        target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
        target.source_text = Utils.findRequiredViewAsType(source, R.id.source_text, "field 'source_text'", TextView.class);
        target.source_image = Utils.findRequiredViewAsType(source, R.id.source_image, "field 'source_image'", ImageView.class);
        target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
        // play_preview is fetched as a plain View first because it feeds both the playPreview
        // field and the click handler.
        View play_preview = Utils.findRequiredView(source, R.id.play_preview, "field 'playPreview' and method 'previewSound'");
        target.playPreview = Utils.castView(play_preview, R.id.play_preview, "field 'playPreview'", ImageView.class);
        // The debouncing listener drops rapid repeat taps, so a double tap does not call
        // previewSound twice in a row.
        play_preview.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.previewSound();
            }
        });
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", TwiddleProgressBar.class);
        target.loading = Utils.findRequiredViewAsType(source, R.id.preview_loading, "field 'loading'", ProgressBar.class);
        // The buy_now view is stored untyped because the dialog only changes its visibility and
        // listens for clicks.
        View buyNow = Utils.findRequiredView(source, R.id.buy_now, "field 'buy_now' and method 'buyTrack'");
        target.buy_now = buyNow;
        buyNow.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.buyTrack();
            }
        });
        // btSave is not kept in a field; only its click is bound, to done, which dismisses the
        // dialog.
        Utils.findRequiredView(source, R.id.btSave, "method 'done'").setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.done();
            }
        });
    }

    public void unbind() {
    }
}
