/*
 * Test screen that binds three waveform sliders from its layout and gives each one a max of 20000.
 * It also requests all sound categories and, once they arrive, loads the first sound of each of
 * the first three categories into one slider each.
 */
package com.braritia.twiddle.test_screens;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.braritia.twiddle.R;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.SoundCategory;
import com.braritia.twiddle.views.WaveformSlider;

import java.util.List;

public class SoundEditTest extends AppCompatActivity {


    WaveformSlider slider1;
    WaveformSlider slider2;
    WaveformSlider slider3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_edit_test);
        ButterKnife.bind(this);

        SoundCategory.GetAllCategories(this, new DataCallback<List<SoundCategory>>() {
            @Override
            public void onDataAvailable(List<SoundCategory> soundCategories) {
                // Delivered on a background thread; the sliders are views, so they load on the main thread.
                runOnUiThread(() -> {
                // Needs at least three categories, each with at least one sound: a shorter list
                // throws on get, and an empty sounds map throws on next(). The sound used is the
                // first in the map's own iteration order.
                slider1.loadSound(soundCategories.get(0).sounds.values().iterator().next(), null);
                slider2.loadSound(soundCategories.get(1).sounds.values().iterator().next(), null);
                slider3.loadSound(soundCategories.get(2).sounds.values().iterator().next(), null);
                });
            }
        }, false);

        slider1.setMax(20000);
        slider2.setMax(20000);
        slider3.setMax(20000);
    }
}
