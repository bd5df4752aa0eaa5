/*
 * Builds the Retrofit client for the recommendation API, with Jackson converting JSON request and
 * response bodies.
 */
package com.braritia.twiddle.api;

import retrofit2.Retrofit;

public class ApiClientFactory {
    public static RecommendationApi create() {
        Retrofit.Builder builder = new Retrofit.Builder();
        // The twiddle.api.baseUrl system property overrides the built-in base URL.
        builder.baseUrl(System.getProperty("twiddle.api.baseUrl", "https://api.functions.example/api/"));
        builder.addConverterFactory(retrofit2.converter.jackson.JacksonConverterFactory.create());

        return builder.build().create(RecommendationApi.class);
    }
}
