/*
 * Tests RecommendationLoader.fetchRecommendations against a RecommendationServer started inside
 * the test. Frame analyses are built from plain label lists. fetch turns the loader's callback
 * into strings, either "name:ambientLevel:firstSoundId" for each pack or a single "error:" entry.
 * The server is stopped after every test so one test's server cannot answer the next one.
 */
package com.braritia.twiddle.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.TwiddleTestCase;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.AmbientProfile;
import com.braritia.twiddle.model.FrameAnalysis;
import com.example.functions.RecommendationServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RecommendationLoaderTest extends TwiddleTestCase {

    @After
    public void serviceDown() {
        RecommendationServer.stop();
    }

    /** Frame analyses as the labeler would leave them: one frame a second with these labels. */
    static Map<Integer, FrameAnalysis> frames(String... labels) {
        Map<Integer, FrameAnalysis> frames = new TreeMap<>();
        for (int i = 0; i < labels.length; i++)
            frames.put(i * 1000, new FrameAnalysis(Collections.singletonMap(labels[i], 0.8f), new ArrayList<>()));
        return frames;
    }

    /** What the loader hands back: the packs, or the error as a one-element list of "error:" text. */
    static List<String> fetch(Map<Integer, FrameAnalysis> frames) {
        // Each pack is shown by its first sound only, so the expected strings below name the
        // leading sound of each pack.
        List<String> got = new ArrayList<>();
        RecommendationLoader.fetchRecommendations(RuntimeEnvironment.getApplication(), frames, 3000,
                new DataCallback<List<AmbientProfile>>() {
                    @Override
                    public void onDataAvailable(List<AmbientProfile> packs) {
                        for (AmbientProfile pack : packs)
                            got.add(pack.name + ":" + pack.ambientLevel + ":" + pack.sounds.get(0).sound.getId());
                    }

                    @Override
                    public void onDataError(String error) {
                        got.add("error:" + error);
                    }
                });
        // settle() runs up to 200 times, stopping at the first delivery; if neither callback fires
        // in that time the list comes back empty.
        for (int i = 0; i < 200 && got.isEmpty(); i++) settle();
        return got;
    }

    @Test
    public void packsWhoseSoundsMatchTheVideoLabelsComeFirst() throws Exception {
        // The server must be running and a user signed in before any fetch succeeds.
        RecommendationServer.start(RuntimeEnvironment.getApplication());
        TwiddleApp.getAuth().createUserWithEmailAndPassword("dora@example.com", "secret12");
        settle();
        // The leading pack follows the labels: "Beep"/"Funny" bring Party beeps first,
        // "Cinematic"/"Chime" bring Movie night, and "Calm" brings Calm evening.
        assertEquals("Party beeps:80:snd_tone", fetch(frames("Beep", "Funny")).get(0));
        assertEquals("Movie night:60:snd_chime", fetch(frames("Cinematic", "Chime", "paid")).get(0));
        assertEquals("Calm evening:40:snd_calm", fetch(frames("Calm")).get(0));
        // With no frames at all, three packs are still returned.
        assertEquals(3, fetch(frames()).size());
    }

    @Test
    public void noSignInOrNoServiceIsAnError() throws Exception {
        // Before anyone signs in, the loader reports "Unauthorized", even though no server is
        // running.
        assertEquals(Collections.singletonList("error:Unauthorized"), fetch(frames("Calm")));
        TwiddleApp.getAuth().createUserWithEmailAndPassword("erik@example.com", "secret34");
        settle();
        // Signed in but with no server started, the call still ends in exactly one error entry.
        List<String> got = fetch(frames("Calm"));
        assertEquals(1, got.size());
        // The value is null unless the entry starts with "error:", so assertNotNull checks the
        // prefix.
        assertNotNull(got.get(0).startsWith("error:") ? got.get(0) : null);
    }
}
