/*
 * Offers a choice of how to save: continue with an ad or continue with a watermark, plus a
 * subscription button that only shows a notice. onCreate binds the views and routes both continue
 * buttons to onClick. onClick logs an analytics event and reports the choice through the callback
 * set by setResultCallback.
 */
package com.braritia.twiddle.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;

public class SaveOptionsDialog extends Dialog implements View.OnClickListener {

    TextView watermarkBtn;
    TextView adBtn;

    /**
     * Receives true for the ad choice and false for the watermark choice. While it is unset,
     * clicks are only logged.
     */
    private DataCallback<Boolean> resultCallback;

    public SaveOptionsDialog(Activity context) {
        super(context);
    }

    public void setResultCallback(DataCallback<Boolean> resultCallback) {
        this.resultCallback = resultCallback;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view match no case and do nothing. Neither branch closes the
        // dialog.
        switch (v.getId()) {
            case R.id.continue_with_ad:
                FirebaseAnalytics.getInstance(getContext()).logEvent("save_with_rewarded", null);
                if (resultCallback != null) {
                    resultCallback.onDataAvailable(true);
                }
                break;
            case R.id.continue_with_watermark:
                FirebaseAnalytics.getInstance(getContext()).logEvent("save_with_watermark", null);
                if (resultCallback != null) {
                    resultCallback.onDataAvailable(false);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_save_options);
        // A transparent window background lets the layout draw its own background.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        ButterKnife.bind(this);

        adBtn.setOnClickListener(this);
        watermarkBtn.setOnClickListener(this);
    }

    void subscribe() {
        FirebaseAnalytics.getInstance(getContext()).logEvent("buy_subscription_click", null);
        Toast.makeText(getContext(), R.string.subscription_not_available_yet, Toast.LENGTH_SHORT).show();
    }
}
