package com.braritia.twiddle.api;

import k.s;

public class ApiClientFactory {
    /**
     * Builds a new client on every call, bound to the base URL below.
     */
    public static RecommendationApi create() {
        s.b_2 builder = new s.b_2();
        builder.a("https://api.functions.example/api/");
        builder.a(k.v.a.a_2.a());

        return builder.a().a(RecommendationApi.class);
    }
}
