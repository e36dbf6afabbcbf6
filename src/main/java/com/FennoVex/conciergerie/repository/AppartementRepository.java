/*
 * Links the apartment API to the local Room cache for one signed-in user. Reads are LiveData
 * straight from the DAOs. Deletes and refreshes go through Retrofit, are applied to the database
 * on its transaction executor, and are reported back on the main thread. The constructor captures
 * the database and user id for one session generation. Every cache write and every callback first
 * checks that this generation is still active, so results from an ended session are dropped.
 * Server payloads are validated before caching, and one invalid row aborts the whole save.
 */
package com.FennoVex.conciergerie.repository;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.FennoVex.conciergerie.database.AppDatabase;
import com.FennoVex.conciergerie.database.AppartementDao;
import com.FennoVex.conciergerie.database.AppartementEntity;
import com.FennoVex.conciergerie.database.AppartementWithLocations;
import com.FennoVex.conciergerie.database.LocationEntity;
import com.FennoVex.conciergerie.database.ScheduleSnapshot;
import com.FennoVex.conciergerie.network.APIInterface;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.pojo.Appartement;
import com.FennoVex.conciergerie.pojo.Location;
import com.FennoVex.conciergerie.pojo.Proprietaire;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import kotlin.jvm.functions.Function1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class AppartementRepository {
    private static final String TAG = "AppartementRepository";
    private final SessionManager session;
    /**
     * The session generation this repository belongs to. It is checked before each write and each
     * callback.
     */
    private final long generation;
    private final int userId;
    private final AppDatabase database;
    private final APIInterface api;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppartementRepository(SessionManager session, long generation, APIInterface api) {
        this.session = session;
        this.generation = generation;
        this.api = api;
        // Both values are read under the session lock, so they are taken together relative to
        // other code that locks the session.
        synchronized (session) {
            database = session.getDatabase(generation);
            userId = session.getCurrentUserId();
        }
    }

    public LiveData<List<AppartementEntity>> observeAppartements() {
        return database.appartementDao().observeForUser(userId);
    }

    /**
     * Deletes on the server first and only then removes the cached row. onResult receives the HTTP
     * status code, or 0 when the request itself failed.
     */
    public Call<Void> deleteAppartement(int serverId, Consumer<Integer> onResult) {
        Call<Void> call = api.deleteAppartement(serverId);
        call.enqueue(new Callback<Void>() {
            @Override public void onResponse(Call<Void> request, Response<Void> response) {
                // On a non-2xx reply, the cache is left untouched and only the code is reported.
                if (!response.isSuccessful()) {
                    deliver(response.code());
                    return;
                }
                database.getTransactionExecutor().execute(() -> {
                    try {
                        synchronized (session) {
                            if (!session.isSessionActive(generation)) {
                                return;
                            }
                            database.runInTransaction(() -> {
                                AppartementDao dao = database.appartementDao();
                                AppartementEntity entity = dao.findByServerId(userId, serverId);
                                if (entity != null) {
                                    // Stays are deleted before their apartment inside one
                                    // transaction, so either both go or neither does.
                                    dao.deleteLocations(entity.id);
                                    dao.delete(entity);
                                }
                            });
                        }
                    } catch (RuntimeException error) {
                        // A cache failure is only logged. The server delete already succeeded, so
                        // its code is still reported.
                        Log.w(TAG, "Could not remove the cached apartment", error);
                    }
                    deliver(response.code());
                });
            }

            @Override public void onFailure(Call<Void> request, Throwable error) {
                deliver(0);
            }

            // Drops the result if the call was cancelled or the generation ended before the main
            // thread ran the post.
            private void deliver(int code) {
                mainHandler.post(() -> {
                    if (!call.isCanceled() && session.isSessionActive(generation)) {
                        onResult.accept(code);
                    }
                });
            }
        });
        return call;
    }

    /**
     * Positive ids are queried directly. For others, the reconciled id replaces the local one once
     * it is non-null. For example, the query uses -3 while the reconciled value is null, then
     * switches to apartment 42 when 42 is observed.
     */
    public LiveData<AppartementWithLocations> observeDetails(int serverId) {
        if (serverId > 0) {
            return database.appartementDao().observeDetails(userId, serverId);
        }
        // A non-positive id belongs to a locally created apartment; follow its reconciled id once known.
        return Transformations.switchMap(
                database.offlineOperationDao().observeReconciled(userId, "appartements", serverId),
                (Function1<Integer, LiveData<AppartementWithLocations>>) created ->
                        database.appartementDao().observeDetails(userId, created != null ? created : serverId)
        );
    }

    /**
     * Deletes every snapshot keyed with the apartment/ prefix, replaces the user's apartment rows
     * from the summaries, then stores each detail under its own id. Invalid input throws
     * IllegalArgumentException.
     */
    void saveCompleteSync(List<Appartement> summaries, List<Appartement> details) {
        database.scheduleSnapshotDao().deleteMatching("apartment/%");
        database.appartementDao().replaceForUser(userId, toCacheRows(summaries));
        for (Appartement detail : details) {
            saveDetails(detail.getId(), detail);
        }
    }

    /**
     * onResult gets true only after the detail is saved. It gets false on network, HTTP,
     * empty-body or cache errors, and no call at all when pending offline writes skip the save.
     */
    public Call<Appartement> refreshDetails(int id, Consumer<Boolean> onResult) {
        return refresh(api.getAppartementById(id),
                detail -> saveDetails(id, detail), onResult);
    }

    /**
     * Saves a non-empty successful body on the transaction executor, under the session lock, after
     * checking cancellation, the generation and pending offline writes.
     */
    private <T> Call<T> refresh(Call<T> call, Consumer<T> save, Consumer<Boolean> onResult) {
        call.enqueue(new Callback<T>() {
            @Override public void onFailure(Call<T> request, Throwable t) {
                report(request, onResult, false);
            }

            @Override public void onResponse(Call<T> request, Response<T> response) {
                T body = response.body();
                if (!response.isSuccessful() || body == null) {
                    report(request, onResult, false);
                    return;
                }
                database.getTransactionExecutor().execute(() -> {
                    // A cheap exit before taking the lock. The same conditions are checked again
                    // under the lock because they can change while waiting for it.
                    if (request.isCanceled() || !session.isSessionActive(generation)) {
                        return;
                    }
                    try {
                        synchronized (session) {
                            // Pending offline writes keep the local view; the server copy is not applied then.
                            if (request.isCanceled() || !session.isSessionActive(generation)
                                    || OfflineWrites.preservesLocalView(database, userId)) {
                                return;
                            }
                            save.accept(body);
                        }
                        report(request, onResult, true);
                    } catch (RuntimeException error) {
                        // Validation failures thrown by save end up here and are reported as
                        // false.
                        Log.w(TAG, "Could not update the apartments cache", error);
                        report(request, onResult, false);
                    }
                });
            }
        });
        return call;
    }

    private void report(Call<?> call, Consumer<Boolean> onResult, boolean success) {
        mainHandler.post(() -> {
            if (!call.isCanceled() && session.isSessionActive(generation)) {
                onResult.accept(success);
            }
        });
    }

    /**
     * Rejects null entries, non-positive ids and repeated ids, detected through the set's add
     * result. So summaries with ids 5 and 5 throw before any row is returned.
     */
    private List<AppartementEntity> toCacheRows(List<Appartement> summaries) {
        List<AppartementEntity> rows = new ArrayList<>(summaries.size());
        Set<Integer> ids = new HashSet<>();
        for (Appartement summary : summaries) {
            if (summary == null || summary.getId() <= 0 || !ids.add(summary.getId())) {
                throw new IllegalArgumentException("Invalid apartment in API response");
            }
            rows.add(toCacheRow(summary));
        }
        return rows;
    }

    private AppartementEntity toCacheRow(Appartement source) {
        AppartementEntity row = new AppartementEntity();
        row.userId = userId;
        row.serverId = source.getId();
        row.name = source.getNom();
        row.address = source.getAdresse();
        Proprietaire proprietor = source.getProprietaire();
        // The owner name needs both the proprietor and its user, while the colour needs only the
        // proprietor.
        row.ownerName = proprietor != null && proprietor.getUser() != null ? proprietor.toString() : null;
        row.ownerColor = proprietor != null ? proprietor.getCouleur() : null;
        row.kitsAvailable = source.getNbKitsDispo();
        row.occupied = source.isOccupe();
        return row;
    }

    /**
     * The detail's id must match the requested one and its stays list must be present. Stays are
     * validated before any write, so a bad stay aborts without touching the database.
     */
    private void saveDetails(int id, Appartement detail) {
        if (detail.getId() != id || detail.getLocations() == null) {
            throw new IllegalArgumentException("Invalid apartment detail response");
        }
        List<LocationEntity> stays = new ArrayList<>();
        Set<Integer> stayIds = new HashSet<>();
        for (Location stay : detail.getLocations()) {
            addStay(stays, stayIds, stay);
        }
        Location activeStay = detail.getLocationActive();
        // The active stay is appended only when it is not already listed. Stays 3 and 8 plus
        // active stay 9 get display orders 0, 1 and 2.
        if (activeStay != null && !stayIds.contains(activeStay.getId())) {
            addStay(stays, stayIds, activeStay);
        }
        AppartementEntity apartment = toCacheRow(detail);
        apartment.detailsSynced = true;
        database.runInTransaction(() -> {
            // The raw detail JSON is kept under the key apartment/ followed by the id, which is
            // the prefix saveCompleteSync clears.
            database.scheduleSnapshotDao().save(new ScheduleSnapshot(
                    "apartment/" + id, new Gson().toJson(detail)));
            AppartementDao dao = database.appartementDao();
            AppartementEntity current = dao.findByServerId(userId, id);
            // Reuses the local primary key when the server id is already cached. Otherwise it
            // takes the inserted row id, which Math.toIntExact rejects if it exceeds int range.
            // The stays below are keyed by this local id.
            if (current == null) {
                apartment.id = Math.toIntExact(dao.insertDetails(apartment));
            } else {
                apartment.id = current.id;
                dao.update(apartment);
            }
            database.locationDao().replaceForAppartement(apartment.id, stays);
        });
    }

    private static void addStay(List<LocationEntity> stays, Set<Integer> stayIds, Location stay) {
        // Equal start and end dates pass. Only an end strictly before the start is rejected.
        if (stay == null || stay.getId() <= 0 || !stayIds.add(stay.getId())
                || stay.getDateDebut() == null || stay.getDateFin() == null
                || stay.getDateFin().before(stay.getDateDebut())) {
            throw new IllegalArgumentException("Invalid stay in apartment detail response");
        }
        LocationEntity row = new LocationEntity();
        row.serverId = stay.getId();
        row.startDate = stay.getDateDebut();
        row.endDate = stay.getDateFin();
        row.tenantName = stay.getLocataire() == null ? null : stay.getLocataire().toString();
        row.displayOrder = stays.size();
        stays.add(row);
    }
}
