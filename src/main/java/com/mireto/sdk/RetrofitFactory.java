package com.mireto.sdk;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/** Retrofit instances whose calls go through the SDK's measured OkHttp3 client. */
public final class RetrofitFactory {

    private RetrofitFactory() {
    }

    /** The builder's own client keeps its settings; the SDK's measurement and proxy selector are added to it. */
    public static Retrofit create(Retrofit.Builder builder) {
        Call.Factory own = builder.build().callFactory();
        OkHttpClient.Builder client = own instanceof OkHttpClient ? ((OkHttpClient) own).newBuilder() : new OkHttpClient.Builder();
        return builder.client(OkHttp3ClientFactory.createClient(client)).build();
    }
}
