/*
 * Finds the two continue buttons and the subscription button in the save-options layout. The
 * continue buttons go into SaveOptionsDialog's fields for it to wire up, while the subscription
 * button is hooked up here to call subscribe.
 */
package com.braritia.twiddle.dialogs;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.braritia.twiddle.R;

public class SaveOptionsDialog_ViewBinding implements Unbinder {
  public SaveOptionsDialog_ViewBinding(SaveOptionsDialog target, View source) {
    target.watermarkBtn = Utils.findRequiredViewAsType(source, R.id.continue_with_watermark, "field 'watermarkBtn'", TextView.class);
    target.adBtn = Utils.findRequiredViewAsType(source, R.id.continue_with_ad, "field 'adBtn'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.buy_subscription, "method 'subscribe'");
    // Rapid repeat taps are dropped, so a double tap logs only one subscription click event.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.subscribe();
      }
    });
  }

  @Override
  public void unbind() {
  }
}
