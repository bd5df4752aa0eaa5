/*
 * Asks the recommendation API for ambient profiles that fit a video's frame analyses and duration,
 * authenticating with the user's token. When the body is non-null, the profiles go to the caller
 * first. Then every sound in them whose cache proxy URL is not a local file gets a background GET
 * request.
 */
package com.braritia.twiddle.ai;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.braritia.twiddle.TwiddleApp;
import com.braritia.twiddle.api.ApiClientFactory;
import com.braritia.twiddle.backend.DataCallback;
import com.braritia.twiddle.model.AmbientProfile;
import com.braritia.twiddle.model.FrameAnalysis;
import com.braritia.twiddle.model.Recommendations;
import com.braritia.twiddle.model.SoundCue;
import com.braritia.twiddle.model.VideoFrameAnalysis;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

public class RecommendationLoader {
    /**
     * Walks each profile's sound cues and issues a GET for every cue the cache does not already
     * serve from a file; the response is not used.
     */
    private static void prefetchSounds(List<AmbientProfile> profiles, Context context) {
        for (AmbientProfile profile : profiles) {
            for (SoundCue cue : profile.sounds) {
                String soundUrl = TwiddleApp.getCache(context).getProxyUrl(cue.sound.soundUrl);
                // A proxy URL starting with file points at a copy already on the device, so no
                // request is made.
                if (soundUrl.startsWith("file")) {
                    // Sound already cached
                } else {
                    try {
                        TwiddleApp.getHttpClient().newCall(new Request.Builder().url(soundUrl).get().build()).enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Crashlytics.logException(e);
                                e.printStackTrace();
                            }

                            @Override
                            public void onResponse(Call call, Response response) { }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
                }
            }
        }

    }

    public static void fetchRecommendations(Context context, Map<Integer, FrameAnalysis> frameAnalyses, int videoDuration, DataCallback<List<AmbientProfile>> callback) {
        TwiddleApp.fetchUserToken(new DataCallback<String>() {
            @Override
            public void onDataAvailable(String token) {
                // A null token stops here with Unauthorized, and no API call is made.
                if (token == null) {
                    callback.onDataError("Unauthorized");
                    return;
                }

                // The token goes in a Bearer authorization header along with the frame analysis
                // and video duration.
                ApiClientFactory.create().recommend("Bearer " + token, new VideoFrameAnalysis(frameAnalyses, videoDuration))
                    .enqueue(new retrofit2.Callback<Recommendations>() {
                        @Override
                        public void onResponse(retrofit2.Call<Recommendations> call, retrofit2.Response<Recommendations> response) {
                            // Retrofit leaves body null for unsuccessful HTTP codes, so those
                            // report Null response.
                            if (response.body() != null) {
                                List<AmbientProfile> profiles = response.body().recommendations;
                                callback.onDataAvailable(profiles);
                                // Prefetching runs after the caller already has the profiles.
                                prefetchSounds(profiles, context);
                            } else {
                                callback.onDataError("Null response");
                            }
                        }

                        @Override
                        public void onFailure(retrofit2.Call<Recommendations> call, Throwable t) {
                            // Network or conversion failures are logged and passed on with the
                            // throwable's message.
                            Crashlytics.logException(t);
                            callback.onDataError(t.getMessage());
                        }
                    });
            }
        });
    }
}
