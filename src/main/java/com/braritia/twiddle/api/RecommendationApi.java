/*
 * Declares the recommendation endpoint, a POST that sends a frame analysis and returns
 * recommendations.
 */
package com.braritia.twiddle.api;

import com.braritia.twiddle.model.Recommendations;
import com.braritia.twiddle.model.VideoFrameAnalysis;

import retrofit2.http.Header;
import retrofit2.http.POST;

public interface RecommendationApi {
    /**
     * The token is sent unchanged as the authorization header.
     */
    @POST("recommendation")
    retrofit2.Call<Recommendations> recommend(@Header("authorization") String bearerToken, @retrofit2.http.Body VideoFrameAnalysis analysis);
}
