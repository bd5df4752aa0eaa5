/*
 * Starts the sound edit test screen over the seeded sound categories and checks what its three
 * waveform sliders show. Each slider has a maximum of 20000, and together they show the expected
 * sound names. A sound marked isPaid in a category is left out.
 */
package com.braritia.twiddle.test_screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.database.FirestoreSetup;
import com.braritia.twiddle.views.WaveformSlider;

import org.junit.Test;

import java.util.LinkedHashMap;
import java.util.Map;

public class SoundEditTestTest extends TwiddleTestCase {

    @Test
    public void threeSlidersLoadTheFirstSoundOfTheFirstThreeCategories() {
        SoundEditTest activity = start(SoundEditTest.class, new Intent());
        WaveformSlider[] sliders = {activity.slider1, activity.slider2, activity.slider3};
        StringBuilder shown = new StringBuilder();
        for (WaveformSlider slider : sliders) {
            // Every slider has a maximum of 20000.
            assertEquals(20000, slider.getMax());
            // A # between the sliders' texts keeps names from different sliders apart in the
            // joined string.
            shown.append(texts(slider)).append("#");
        }
        assertTrue(shown.toString(), shown.toString().contains("Chime"));
        assertTrue(shown.toString(), shown.toString().contains("Calm Hum"));
    }

    @Test
    public void aPaidSoundOfACategoryIsLeftOut() {
        Map<String, Object> sounds = new LinkedHashMap<>();
        // LinkedHashMap puts the paid sound first, so taking the first entry of the map would pick
        // it; the screen must skip it and show the next one.
        sounds.put("snd_paid", Map.of("name", "Paid Hum", "isPaid", true));
        sounds.put("snd_calm", Map.of("name", "Calm Hum", "soundUrl", "file:///android_asset/seed/tone.mp3"));
        // Replaces the sounds of the ambient category before the screen starts, and settle lets
        // the update finish first.
        FirestoreSetup.getFirestore().collection("soundCategories").document("cat_ambient").update("sounds", sounds);
        settle();
        String shown = texts(start(SoundEditTest.class, new Intent()).findViewById(android.R.id.content));
        // The free sound must appear and the paid one must not.
        assertTrue(shown, shown.contains("Calm Hum") && !shown.contains("Paid Hum"));
    }
}
