package com.mireto.sdk;

import retrofit2.Retrofit;

/** Retrofit instances whose calls go through the SDK's measured OkHttp3 client. */
public final class RetrofitFactory {

    private RetrofitFactory() {
    }

    public static Retrofit create(Retrofit.Builder builder) {
        return builder.client(OkHttp3ClientFactory.createClient()).build();
    }
}
