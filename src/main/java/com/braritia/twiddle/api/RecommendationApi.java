package com.braritia.twiddle.api;

import com.braritia.twiddle.model.Recommendations;
import com.braritia.twiddle.model.VideoFrameAnalysis;

import k.w.h_2;
import k.w.l;

/**
 * Sends one video frame analysis for recommendations, with the caller's bearer token under
 * "authorization".
 */
public interface RecommendationApi {
    @l("recommendation")
    k.b_2<Recommendations> recommend(@h_2("authorization") String bearerToken, @k.w.a_2 VideoFrameAnalysis analysis);
}
