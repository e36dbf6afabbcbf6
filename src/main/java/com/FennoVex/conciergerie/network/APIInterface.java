/*
 * Retrofit description of the authenticated backend API. Paths are relative to the configured
 * base URL. The Authorization header is never declared here: AuthInterceptor sets it. The offline
 * write calls take the resource path itself ("appartements/12", "location_services/5/realiser"),
 * with the operation id, base revision and conflict being resolved sent as headers; a null header
 * value is left out.
 */
package com.FennoVex.conciergerie.network;

import com.FennoVex.conciergerie.pojo.Appartement;
import com.FennoVex.conciergerie.pojo.CalendarEvent;
import com.FennoVex.conciergerie.pojo.CatalogService;
import com.FennoVex.conciergerie.pojo.LocationDetail;
import com.FennoVex.conciergerie.pojo.PlanningDay;
import com.FennoVex.conciergerie.pojo.Proprietaire;
import com.FennoVex.conciergerie.pojo.User;
import com.google.gson.JsonObject;

import java.util.List;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface APIInterface {
    /** The response carries the header X-Offline-Write-Version. */
    @GET("me")
    Call<User> getMe();

    /** Only the changed keys among prenom, nom, email, telephone, couleur (+ currentPassword). */
    @PATCH("me")
    Call<User> updateProfile(@Body JsonObject body);

    /** {"currentPassword", "newPassword"} */
    @POST("me/password")
    Call<Void> changePassword(@Body JsonObject body);

    @GET("appartements")
    Call<List<Appartement>> getAppartementsPage(@Query("page") int page);

    @GET("appartements/{id}")
    Call<Appartement> getAppartementById(@Path("id") int id);

    @DELETE("appartements/{id}")
    Call<Void> deleteAppartement(@Path("id") int id);

    /** Without a page, the whole list. */
    @GET("proprietaires")
    Call<List<Proprietaire>> getProprietaires();

    @GET("proprietaires")
    Call<List<Proprietaire>> getProprietairesPage(@Query("page") int page);

    @GET("services")
    Call<List<CatalogService>> getServices(@Query("page") int page);

    @GET("locations/{id}")
    Call<LocationDetail> getLocation(@Path("id") int id);

    @GET("planning")
    Call<List<PlanningDay>> getPlanning();

    /** from and to are yyyy-MM-dd dates. */
    @GET("calendar")
    Call<List<CalendarEvent>> getCalendar(@Query("from") String from, @Query("to") String to);

    /** {"items": [...], "next": cursor or null} */
    @GET("offline/conflicts")
    Call<JsonObject> getOfflineConflicts(@Query("cursor") int cursor);

    @POST("offline/conflicts/{id}/dismiss")
    Call<Void> dismissConflict(@Path("id") int conflictId);

    /** The current server state of "appartements/{id}" or "services/{id}". */
    @GET("{path}")
    Call<JsonObject> getOfflineTarget(@Path(value = "path", encoded = true) String path);

    @POST("{path}")
    Call<JsonObject> postOffline(@Path(value = "path", encoded = true) String path,
                                 @Header("Idempotency-Key") String operationId,
                                 @Header("If-Match") Integer baseRevision,
                                 @Body RequestBody body);

    @PATCH("{path}")
    Call<JsonObject> patchOffline(@Path(value = "path", encoded = true) String path,
                                  @Header("Idempotency-Key") String operationId,
                                  @Header("If-Match") int baseRevision,
                                  @Header("X-Resolves-Conflict") Integer resolutionId,
                                  @Body RequestBody body);

    @DELETE("{path}")
    Call<JsonObject> deleteOffline(@Path(value = "path", encoded = true) String path,
                                   @Header("Idempotency-Key") String operationId,
                                   @Header("If-Match") int baseRevision);
}
