/*
 * Builds the authenticated API for the current session generation. Every call gets a new
 * AuthInterceptor, which is bound to the generation it was created in, on top of one shared
 * OkHttpClient (one connection pool) and one shared TokenRefreshService, so concurrent requests
 * share renewals and rate-limit blocks. The base URL is the api_base_url setting.
 */
package com.FennoVex.conciergerie.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.FennoVex.conciergerie.R;

import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class APIClient {
    static final OkHttpClient HTTP = new OkHttpClient();
    /**
     * Callbacks on the main thread, as Retrofit gives them on a device; off a Dalvik VM (the
     * Robolectric host) it would call them on OkHttp's threads.
     */
    static final Executor MAIN = command -> new Handler(Looper.getMainLooper()).post(command);
    private static TokenRefreshService refreshService;

    private APIClient() {
    }

    public static synchronized APIInterface createApi(Context context) {
        AuthApiClient.init(context);
        if (refreshService == null) refreshService = new TokenRefreshService(AuthApiClient.getInstance());
        // Application interceptor: it may proceed twice (refresh and retry after a 401).
        OkHttpClient client = HTTP.newBuilder()
                .addInterceptor(new AuthInterceptor(SessionManager.getInstance(context), refreshService))
                .build();
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.api_base_url))
                .client(client)
                .callbackExecutor(MAIN)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(APIInterface.class);
    }
}
