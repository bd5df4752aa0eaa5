/*
 * Displays the activity_sugestions layout in onCreate and adds no behaviour beyond that inflation.
 */
package com.braritia.twiddle.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.braritia.twiddle.R;

public class SugestionsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sugestions);
    }

}
