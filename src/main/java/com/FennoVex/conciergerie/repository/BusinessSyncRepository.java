/*
 * Pulls a full business snapshot from the API and stores each piece as a JSON snapshot row keyed
 * by name, then re-applies pending offline operations on top. The snapshot covers apartments with
 * their details, planning, calendar, owners, the service catalog and every rental they reference.
 * refresh gathers all data outside the session lock and writes in one database transaction only
 * when two checks pass: the session generation is still active, and the session write revision has
 * not moved since the start. The observe methods expose those rows as LiveData decoded with Gson,
 * mapping negative local ids to server ids once the outbox reports a reconciliation.
 * refreshConflicts and saveAccountScope follow the same lock-then-transaction pattern for conflict
 * state and agency scope.
 */
package com.FennoVex.conciergerie.repository;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.FennoVex.conciergerie.database.AppDatabase;
import com.FennoVex.conciergerie.database.AppartementEntity;
import com.FennoVex.conciergerie.database.OfflineOperation;
import com.FennoVex.conciergerie.database.OfflineOperationDao;
import com.FennoVex.conciergerie.database.ScheduleSnapshot;
import com.FennoVex.conciergerie.database.ScheduleSnapshotDao;
import com.FennoVex.conciergerie.network.APIInterface;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.pojo.Appartement;
import com.FennoVex.conciergerie.pojo.CalendarEvent;
import com.FennoVex.conciergerie.pojo.CatalogService;
import com.FennoVex.conciergerie.pojo.Location;
import com.FennoVex.conciergerie.pojo.LocationDetail;
import com.FennoVex.conciergerie.pojo.PlanningDaySummary;
import com.FennoVex.conciergerie.pojo.Proprietaire;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.functions.Function1;
import retrofit2.Call;
import retrofit2.Response;

/**
 * Stores the business snapshot as one generation-safe local transaction.
 */
public final class BusinessSyncRepository {
    /**
     * Gson type tokens are needed because generic List types are erased at runtime; observeCatalog
     * and observeOwners decode with them.
     */
    private static final Type CATALOG_TYPE = new TypeToken<List<CatalogService>>() {}.getType();
    private static final Type OWNERS_TYPE = new TypeToken<List<Proprietaire>>() {}.getType();
    /**
     * Snapshot keys; each rental is stored under LOCATION_PREFIX followed by its server id, for
     * example "location/42".
     */
    private static final String CATALOG = "service_catalog";
    private static final String OWNERS = "property_owners";
    private static final String LOCATION_PREFIX = "location/";
    private static final String LAST_SYNC = "last_business_sync";

    private final SessionManager session;
    private final AppDatabase database;
    /**
     * The session generation this repository is bound to; every write path checks it is still
     * active, so a repository created for an earlier session does not write into a newer one.
     */
    private final long generation;
    private final ScheduleSnapshotDao snapshots;
    private final APIInterface api;
    private final Gson gson = new Gson();
    public BusinessSyncRepository(SessionManager session, long generation, APIInterface api) {
        this.session = session;
        this.generation = generation;
        this.database = session.getDatabase(generation);
        this.snapshots = database.scheduleSnapshotDao();
        this.api = api;
    }

    /** Fetches every required document and publishes them atomically or not at all. */
    public void refresh(Reader reader) throws IOException {
        // The early check runs under the session lock so the active flag and the outbox query see
        // one consistent session; when creations are uncertain the refresh is skipped silently
        // rather than failed.
        synchronized (session) {
            if (!session.isSessionActive(generation)
                    || database.offlineOperationDao().hasUncertainCreations(session.getCurrentUserId())) return;
        }
        // Captured before any network call and compared again before writing, so a local write
        // made while the fetch was running makes the whole refresh fail instead of being
        // overwritten.
        long revisionAtStart = session.getWriteRevision();
        List<Appartement> apartments =
                readPages(api::getAppartementsPage, Appartement::getId, reader);
        AppartementRepository apartmentRepository = new AppartementRepository(session, generation, api);
        ScheduleRepository scheduleRepository = new ScheduleRepository(session, generation, api);
        List<Appartement> details = new ArrayList<>();
        Set<Integer> locationIds = new LinkedHashSet<>();
        // Each listed apartment is fetched again individually; a detail whose id differs or whose
        // locations list is null aborts the whole refresh, so a partial detail is never stored.
        for (Appartement apartment : apartments) {
            int id = apartment.getId();
            Appartement detail = reader.read(api.getAppartementById(id));
            if (detail.getId() != id || detail.getLocations() == null) {
                throw new IOException("Incomplete apartment detail");
            }
            details.add(detail);
            for (Location stay : detail.getLocations()) {
                if (stay == null || stay.getId() <= 0) throw new IOException("Invalid location");
                locationIds.add(stay.getId());
            }
            // The active rental is added separately in case it is absent from the locations list;
            // the LinkedHashSet drops duplicates and keeps first-seen order.
            Location active = detail.getLocationActive();
            if (active != null && active.getId() > 0) locationIds.add(active.getId());
        }

        // Rentals referenced by planning events and by calendar events are collected too, so each
        // of them gets a stored detail; ids of zero or less are skipped.
        List<PlanningDaySummary> planning =
                ScheduleRepository.summarizePlanning(reader.read(api.getPlanning()));
        for (PlanningDaySummary day : planning) {
            for (PlanningDaySummary.Event event : day.events) {
                if (event.locationId > 0) locationIds.add(event.locationId);
            }
        }
        List<CalendarEvent> calendar = ScheduleRepository.validateCalendar(
                reader.read(scheduleRepository.calendarCall(LocalDate.now(ZoneId.of("Europe/Paris")))));
        for (CalendarEvent event : calendar) {
            if (event.id > 0) locationIds.add(event.id);
        }

        List<Proprietaire> owners =
                readPages(api::getProprietairesPage, Proprietaire::getProprietaireId, reader);
        List<CatalogService> catalog =
                readPages(api::getServices, CatalogService::getId, reader);
        // Each collected id is fetched one by one; any invalid detail aborts before anything is
        // written.
        Map<Integer, LocationDetail> locations = new LinkedHashMap<>();
        for (int id : locationIds) {
            LocationDetail location = reader.read(api.getLocation(id));
            if (!validLocation(location, id)) throw new IOException("Incomplete rental detail");
            locations.put(id, location);
        }

        // Second check under the lock: if the session ended or the write revision changed, for
        // example 5 at start and 6 now, the fetched data is discarded by throwing.
        synchronized (session) {
            if (!session.isSessionActive(generation) || revisionAtStart != session.getWriteRevision()) {
                throw new IOException("Session or data changed during synchronization");
            }
            database.runInTransaction(() -> {
                apartmentRepository.saveCompleteSync(apartments, details);
                scheduleRepository.saveForSync(planning, calendar);
                // Old rental rows are deleted by key pattern first, so rentals no longer
                // referenced disappear instead of lingering.
                snapshots.deleteMatching(LOCATION_PREFIX + "%");
                for (Map.Entry<Integer, LocationDetail> location : locations.entrySet()) {
                    save(LOCATION_PREFIX + location.getKey(), location.getValue());
                }
                save(OWNERS, owners);
                save(CATALOG, catalog);
                // Runs after the server data is written so pending local changes are layered over
                // the fresh snapshot instead of being replaced by it.
                restoreProjections();
                // The sync time is written in the same transaction, so observeLastSync only
                // reports it together with the data it describes.
                save(LAST_SYNC, System.currentTimeMillis());
            });
        }
    }

    /** Restores local projections for operations which have not been accepted by the server. */
    private void restoreProjections() {
        // Operations are grouped per lifecycle: services and apartments by local id, rentals and
        // their services by rental id (the local id of a locations operation, the parent id of a
        // location_services one), so a rental and its services are handled together.
        int user = session.getCurrentUserId();
        OfflineOperationDao outbox = database.offlineOperationDao();
        List<OfflineOperation> projected = outbox.projections(user);

        Map<Integer, List<OfflineOperation>> apartmentLifecycles = new LinkedHashMap<>();
        Map<Integer, List<OfflineOperation>> serviceLifecycles = new LinkedHashMap<>();
        Map<Integer, List<OfflineOperation>> locationLifecycles = new LinkedHashMap<>();
        for (OfflineOperation operation : projected) {
            if ("services".equals(operation.entity)) {
                serviceLifecycles.computeIfAbsent(operation.localId, id -> new ArrayList<>())
                        .add(operation);
            }
            if ("appartements".equals(operation.entity)) {
                apartmentLifecycles.computeIfAbsent(operation.localId, id -> new ArrayList<>())
                        .add(operation);
            }
            if ("locations".equals(operation.entity) || "location_services".equals(operation.entity)) {
                int root = "locations".equals(operation.entity) ? operation.localId : operation.parentId;
                locationLifecycles.computeIfAbsent(root, id -> new ArrayList<>()).add(operation);
            }
        }
        // A group whose operations are all CONFIRMED or ABANDONED is finished and its projection
        // data is cleared; otherwise every non-abandoned catalog operation is re-applied in list
        // order.
        for (List<OfflineOperation> lifecycle : serviceLifecycles.values()) {
            if (resolved(lifecycle)) clearProjections(outbox, lifecycle);
            else {
                for (OfflineOperation operation : lifecycle) {
                    if (!"ABANDONED".equals(operation.state)) {
                        OfflineWrites.applyCatalog(database, user, operation);
                    }
                }
            }
        }
        for (Map.Entry<Integer, List<OfflineOperation>> entry : apartmentLifecycles.entrySet()) {
            List<OfflineOperation> lifecycle = entry.getValue();
            // newest is the last non-abandoned operation in the order the outbox returned them, or
            // the last operation when all are abandoned; only it is applied to the apartment.
            OfflineOperation newest = lifecycle.stream()
                    .filter(operation -> !"ABANDONED".equals(operation.state))
                    .reduce((previous, current) -> current)
                    .orElse(lifecycle.get(lifecycle.size() - 1));
            if (resolved(lifecycle)) {
                clearProjections(outbox, lifecycle);
                continue;
            }
            // A negative key is a locally created apartment; if the outbox already maps it to a
            // server id, the row the sync just stored for that server id and its rentals are
            // deleted first, so the apartment does not appear twice.
            if (entry.getKey() < 0) {
                Integer serverId = outbox.remoteId(user, "appartements", entry.getKey());
                AppartementEntity row = serverId == null
                        ? null
                        : database.appartementDao().findByServerId(user, serverId);
                if (row != null) {
                    database.appartementDao().deleteLocations(row.id);
                    database.appartementDao().delete(row);
                }
            }
            OfflineWrites.applyApartment(database, user, newest);
        }
        RentalProjection rentalProjection = new RentalProjection(database, user);
        for (Map.Entry<Integer, List<OfflineOperation>> entry : locationLifecycles.entrySet()) {
            int rootId = entry.getKey();
            List<OfflineOperation> lifecycle = entry.getValue();
            OfflineOperation newest = lifecycle.stream()
                    .filter(operation -> !"ABANDONED".equals(operation.state))
                    .reduce((previous, current) -> current)
                    .orElse(lifecycle.get(lifecycle.size() - 1));
            if (resolved(lifecycle)) {
                clearProjections(outbox, lifecycle);
                continue;
            }
            // Same rule for rentals: a locally created rental already known on the server is
            // removed from the rental projection before the newest operation is applied.
            if (rootId < 0) {
                Integer serverId = outbox.remoteId(user, "locations", rootId);
                if (serverId != null) rentalProjection.remove(serverId);
            }
            rentalProjection.apply(newest);
        }
    }

    /**
     * True when every operation is CONFIRMED or ABANDONED; groups are never empty because a group
     * is only created when an operation is added to it.
     */
    private static boolean resolved(List<OfflineOperation> lifecycle) {
        return lifecycle.stream().allMatch(operation -> "CONFIRMED".equals(operation.state)
                || "ABANDONED".equals(operation.state));
    }

    /**
     * Marks each operation as no longer projected, drops its payload and its original and proposed
     * copies, and persists each change through the outbox.
     */
    private static void clearProjections(
            OfflineOperationDao outbox, List<OfflineOperation> lifecycle) {
        for (OfflineOperation operation : lifecycle) {
            operation.projected = false;
            operation.payload = "{}";
            operation.original = null;
            operation.proposed = null;
            outbox.update(operation);
        }
    }

    /**
     * Requests pages 1, 2, 3 and so on until a page comes back empty; an empty first page gives an
     * empty list. A null item, an id of zero or less, or an id seen earlier throws, for example
     * ids 4 and 5 on page 1 then 5 on page 2.
     */
    static <T> List<T> readPages(
            java.util.function.IntFunction<Call<List<T>>> request,
            java.util.function.ToIntFunction<T> id,
            Reader reader) throws IOException {
        Set<Integer> seen = new HashSet<>();
        List<T> items = new ArrayList<>();
        for (int page = 1; ; page++) {
            List<T> result = reader.read(request.apply(page));
            if (result.isEmpty()) return items;
            for (T item : result) {
                if (item == null || id.applyAsInt(item) <= 0 || !seen.add(id.applyAsInt(item))) {
                    throw new IOException("Incomplete or repeated collection page");
                }
                items.add(item);
            }
        }
    }
    /**
     * Executes the call synchronously, closes any error body and throws with the HTTP code for a
     * non-2xx status or a missing body, so callers only receive a non-null body.
     */
    public static <T> T requireSuccess(Call<T> call) throws IOException {
        Response<T> response = call.execute();
        if (response.errorBody() != null) response.errorBody().close();
        if (!response.isSuccessful() || response.body() == null) {
            throw new IOException("Synchronization request failed: HTTP " + response.code());
        }
        return response.body();
    }

    public LiveData<Long> observeLastSync() {
        return observe(LAST_SYNC, Long.class);
    }

    /**
     * Executes one call and returns its body or throws; refresh, readPages and refreshConflicts do
     * all their network access through it.
     */
    public interface Reader {
        <T> T read(Call<T> call) throws IOException;
    }

    /** Replaces the cached view of stable conflict references. */
    public void refreshConflicts(Reader reader) throws IOException {
        List<JsonObject> conflicts = new ArrayList<>();
        // Pages follow the server's next cursor starting at 0; a next not greater than the current
        // cursor throws, which rules out an endless loop, and a missing or null next ends paging.
        for (int cursor = 0; ; ) {
            JsonObject result = reader.read(api.getOfflineConflicts(cursor));
            JsonArray items = result.getAsJsonArray("items");
            for (JsonElement item : items) conflicts.add(item.getAsJsonObject());
            if (!result.has("next") || result.get("next").isJsonNull()) break;
            int next = result.get("next").getAsInt();
            if (next <= cursor) throw new IOException("Invalid conflict page");
            cursor = next;
        }
        synchronized (session) {
            // If the session ended while fetching, the fetched conflicts are dropped without
            // error.
            if (!session.isSessionActive(generation)) return;
            database.runInTransaction(() -> {
                List<JsonObject> open = new ArrayList<>();
                OfflineOperationDao outbox = database.offlineOperationDao();
                int user = session.getCurrentUserId();
                for (JsonObject conflict : conflicts) {
                    // Unresolved conflicts are kept for the snapshot; resolved ones are not stored
                    // but update the matching local operation.
                    if (!conflict.get("resolved").getAsBoolean()) {
                        open.add(conflict);
                        continue;
                    }
                    JsonElement remoteRevision = conflict.get("resolvedRevision");
                    OfflineOperation operation = outbox.forConflict(user, conflict.get("id").getAsInt());
                    // A resolved revision means the server applied the change, so the operation
                    // becomes CONFIRMED with the server entity id and revision. Without one, the
                    // outcomes target_unavailable and server_kept mark it REJECTED with that
                    // outcome as failure, and other outcomes leave it unchanged.
                    if (operation != null && remoteRevision != null && !remoteRevision.isJsonNull()) {
                        operation.state = "CONFIRMED";
                        operation.remoteId = conflict.get("entityId").getAsInt();
                        operation.remoteRevision = remoteRevision.getAsInt();
                        operation.failure = null;
                        outbox.update(operation);
                    } else if (operation != null && conflict.has("outcome")) {
                        String outcome = conflict.get("outcome").getAsString();
                        if (List.of("target_unavailable", "server_kept").contains(outcome)) {
                            operation.state = "REJECTED";
                            operation.failure = outcome;
                            outbox.update(operation);
                        }
                    }
                }
                // Replaces the stored list, so conflicts resolved on the server drop out of
                // observeServerConflicts.
                save("offline_conflicts", open);
            });
        }
    }

    public LiveData<List<JsonObject>> observeServerConflicts() {
        return observe("offline_conflicts", new TypeToken<List<JsonObject>>() {}.getType());
    }

    public LiveData<Appartement> observeApartment(int id) {
        // Positive ids are server ids and are read directly; a negative local id follows the
        // outbox reconciliation, for example local -3 reconciled to 57 reads "apartment/57", and
        // until then it reads "apartment/-3".
        if (id > 0) return observe("apartment/" + id, Appartement.class);
        return Transformations.switchMap(
                database.offlineOperationDao().observeReconciled(
                        session.getCurrentUserId(), "appartements", id),
                (Function1<Integer, LiveData<Appartement>>) remoteId -> observe("apartment/" + (remoteId != null ? remoteId : id), Appartement.class));
    }

    public LiveData<Boolean> observeConcierge() {
        return observe("account_concierge", Boolean.class);
    }

    /** Stores the account scope and quarantines local mutations from another agency. */
    public void saveAccountScope(int agencyId, boolean concierge) {
        // Non-positive agency ids are ignored.
        if (agencyId <= 0) return;
        synchronized (session) {
            if (!session.isSessionActive(generation)) return;
            database.runInTransaction(() -> {
                int user = session.getCurrentUserId();
                ScheduleSnapshot previous = snapshots.find("offline_agency");
                // Only a change from a previously stored agency wipes data; the first call stores
                // the scope without clearing anything. The wipe quarantines other agencies' outbox
                // operations, clears their projections, empties the user's apartments and deletes
                // every snapshot row, the last sync time included, before the new scope is saved.
                if (previous != null && !previous.payload.equals(Integer.toString(agencyId))) {
                    database.offlineOperationDao().quarantineOtherAgencies(user, agencyId);
                    database.offlineOperationDao().clearOtherProjections(user, agencyId);
                    database.appartementDao().replaceForUser(user, Collections.emptyList());
                    snapshots.deleteMatching("%");
                }
                save("account_concierge", concierge);
                save("offline_agency", agencyId);
            });
        }
    }

    public LiveData<List<CatalogService>> observeCatalog() {
        return observe(CATALOG, CATALOG_TYPE);
    }

    public LiveData<List<Proprietaire>> observeOwners() {
        return observe(OWNERS, OWNERS_TYPE);
    }

    public LiveData<LocationDetail> observeLocation(int locationId) {
        // Same resolution as observeApartment, under LOCATION_PREFIX keys.
        if (locationId > 0) return observe(LOCATION_PREFIX + locationId, LocationDetail.class);
        return Transformations.switchMap(
                database.offlineOperationDao().observeReconciled(
                        session.getCurrentUserId(), "locations", locationId),
                (Function1<Integer, LiveData<LocationDetail>>) remoteId -> observe(
                        LOCATION_PREFIX + (remoteId != null ? remoteId : locationId),
                        LocationDetail.class));
    }
    /**
     * A rental is accepted only if it has the requested id, both dates with the end not before the
     * start (equal dates pass), and a non-null services list.
     */
    private static boolean validLocation(LocationDetail location, int requestedId) {
        return location != null && location.getId() == requestedId
                && location.getDateDebut() != null && location.getDateFin() != null
                && !location.getDateFin().before(location.getDateDebut())
                && location.getServices() != null;
    }

    private void save(String key, Object value) {
        snapshots.save(new ScheduleSnapshot(key, gson.toJson(value)));
    }

    /**
     * A missing row yields null rather than an error; each emission decodes the stored JSON with
     * the given type.
     */
    private <T> LiveData<T> observe(String key, Type type) {
        return Transformations.map(snapshots.observe(key), (Function1<ScheduleSnapshot, T>) snapshot ->
                snapshot == null ? null : gson.fromJson(snapshot.payload, type));
    }
}
