package com.braritia.twiddle.activities;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.Locale;

public class LocaleBaseActivity extends AppCompatActivity {
    @Override
    protected void attachBaseContext(Context newBase) {
        // Greek ("gre" or "ell") keeps the plain context. Every other language attaches the
        // context returned by ViewPumpContextWrapper.wrap.
        String lang = Locale.getDefault().getISO3Language().toLowerCase();
        if (lang.equals("gre") || lang.equals("ell"))
            super.attachBaseContext(newBase);
        else
            super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
