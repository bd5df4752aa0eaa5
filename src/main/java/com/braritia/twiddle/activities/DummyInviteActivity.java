/*
 * On creation it hands itself to AppUtils.shareInvite, then finishes on the first activity result
 * it receives, whatever the request or result code.
 */
package com.braritia.twiddle.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.braritia.twiddle.util.AppUtils;

public class DummyInviteActivity extends AppCompatActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Finishing here closes this activity as soon as any result returns to it.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.shareInvite(this);
    }
}
