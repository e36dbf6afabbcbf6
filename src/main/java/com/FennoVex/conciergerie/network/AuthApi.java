/*
 * Retrofit description of the unauthenticated account calls: login, refresh, e-mail links
 * ("verify" or "reset") and registration. Paths are relative to the configured base URL.
 */
package com.FennoVex.conciergerie.network;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AuthApi {
    @POST("auth/login")
    Call<TokenPair> login(@Body LoginRequest request);

    @POST("auth/refresh")
    Call<TokenPair> refresh(@Body RefreshRequest request);

    /** {"email": address} */
    @POST("auth/links/{purpose}")
    Call<Void> requestLink(@Path("purpose") String purpose, @Body JsonObject body);

    /**
     * {"nom", "prenom", "email", "password", "telephone", "type": "CONCIERGE" or "PROPRIETAIRE",
     * "codeSynchro" (owners: the conciergerie's code), "couleur" (owners, #RRGGBB)}. A failure
     * carries {"error": code}.
     */
    @POST("auth/register")
    Call<Void> register(@Body JsonObject body);
}
