/*
 * Test screen that sets its layout and then passes the please-wait and processing strings to
 * UiUtils.showProgressDialog; nothing here dismisses what that call shows.
 */
package com.braritia.twiddle.test_screens;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.braritia.twiddle.R;
import com.braritia.twiddle.util.UiUtils;

public class DialogsTest extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialogs_test);

        UiUtils.showProgressDialog(this, getString(R.string.please_wait), getString(R.string.twiddle_being_processed));
    }
}
