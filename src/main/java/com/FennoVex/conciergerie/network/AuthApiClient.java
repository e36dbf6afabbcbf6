/*
 * Holds the single unauthenticated AuthApi, built once from the base URL setting
 * (R.string.api_base_url). It has no AuthInterceptor: a refresh going through it would recurse.
 * init must run once with any Context (APIClient.createApi and AuthActivity do) before
 * getInstance.
 */
package com.FennoVex.conciergerie.network;

import android.content.Context;

import com.FennoVex.conciergerie.R;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class AuthApiClient {
    private static AuthApi instance;

    private AuthApiClient() {
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.api_base_url))
                    .client(APIClient.HTTP)
                    .callbackExecutor(APIClient.MAIN)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(AuthApi.class);
        }
    }

    public static synchronized AuthApi getInstance() {
        if (instance == null) throw new IllegalStateException("AuthApiClient.init was not called");
        return instance;
    }
}
