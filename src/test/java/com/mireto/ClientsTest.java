/*
 * One test drives every client factory the SDK exposes against a portal host: the OkHttp3 client
 * with and without a builder, the legacy OkHttp client, Retrofit built from a base URL and from a
 * builder with its own client, and a CFOkUrlFactory connection. It then waits until each request's
 * path shows up in the stats upload. The first request is made before initialize.
 */
package com.mireto;

import static org.junit.Assert.assertEquals;

import com.mireto.api.CFMobile;
import com.mireto.api.CFOkUrlFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import stubs.SdkBackend;

@RunWith(RobolectricTestRunner.class)
public class ClientsTest {
    private static final String SERVER = "http://media-portal.example/";

    interface Catalogue {
        @GET("megaiptv5/kryesore.php")
        Call<ResponseBody> categories();
    }

    private static int okhttp3(OkHttpClient client, String path) throws Exception {
        try (Response response = client.newCall(new Request.Builder().url(SERVER + path).build()).execute()) {
            response.body().string();
            return response.code();
        }
    }

    @Test
    public void eachClientCarriesItsRequestAndOnceInitialisedItsMetricReachesTheStatsUpload() throws Exception {
        Sdk.fresh(Sdk.measuring());
        // A client made before initialize must still carry its request.
        assertEquals(200, okhttp3(CFMobile.createOkHttp3Client(), "megaiptv5/kryesore.php"));
        Sdk.initialized(done -> CFMobile.initialize(Sdk.app(), Sdk.KEY, done));

        // The sdk/ paths are expected to return 404, which shows the request reached the server
        // even though the path is unknown there.
        assertEquals(404, okhttp3(CFMobile.createOkHttp3Client(), "sdk/okhttp3-client"));
        assertEquals(404, okhttp3(CFMobile.createOkHttp3Client(new OkHttpClient.Builder()), "sdk/okhttp3-builder"));

        com.squareup.okhttp.Response legacy = CFMobile.createOkHttpClient()
                .newCall(new com.squareup.okhttp.Request.Builder().url(SERVER + "sdk/okhttp-legacy").build()).execute();
        legacy.body().string();
        assertEquals(404, legacy.code());

        assertEquals(200, CFMobile.createRetrofit(SERVER).create(Catalogue.class).categories().execute().code());
        // This interceptor rewrites every URL to sdk/retrofit-own-client, so that path appears in
        // the stats only if createRetrofit keeps the builder's own client and its interceptors.
        OkHttpClient own = new OkHttpClient.Builder().addInterceptor(chain -> chain.proceed(
                chain.request().newBuilder().url(SERVER + "sdk/retrofit-own-client").build())).build();
        retrofit2.Response<ResponseBody> second = CFMobile.createRetrofit(new Retrofit.Builder().baseUrl(SERVER + "sdk/retrofit/").client(own))
                .create(Catalogue.class).categories().execute();
        // A 404 Retrofit response has no body(), so errorBody() is the one to read.
        second.errorBody().string();
        assertEquals(404, second.code());

        HttpURLConnection connection = new CFOkUrlFactory().open(new URL(SERVER + "megaiptv5/njoftim/shfaqnjoftim.php"));
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            in.readAllBytes();
        }

        // Slashes are written as \/ because that is how paths appear in the uploaded JSON, as the
        // exact check below shows.
        for (String path : new String[]{"okhttp3-client", "okhttp3-builder", "okhttp-legacy", "\\/megaiptv5\\/kryesore.php",
                "sdk\\/retrofit-own-client", "shfaqnjoftim.php"}) {
            Sdk.await(() -> Sdk.anyContains(SdkBackend.STATS, path));
        }
        // Two requests hit this path, the one made before initialize and the first Retrofit call,
        // and exactly one entry is expected.
        assertEquals(1, Sdk.count(SdkBackend.STATS, "\"path\":\"\\/megaiptv5\\/kryesore.php\""));
    }
}
