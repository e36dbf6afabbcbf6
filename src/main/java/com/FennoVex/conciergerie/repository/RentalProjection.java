/*
 * Keeps the locally cached rental data in step with offline edits: per-rental JSON snapshots keyed
 * by LOCATION_PREFIX plus the rental id, LocationEntity rows, apartment occupancy, and the shared
 * planning and calendar snapshots that ScheduleRepository also reads and writes. apply takes a
 * queued OfflineOperation and first strips the rental from both schedules. It then either deletes
 * the rental's data, when there is no proposal, or rebuilds the snapshot, row, occupancy and
 * schedule entries from the proposed JSON. Every method works directly on the same AppDatabase and
 * is scoped to one user id.
 */
package com.FennoVex.conciergerie.repository;

import com.FennoVex.conciergerie.database.AppDatabase;
import com.FennoVex.conciergerie.database.AppartementEntity;
import com.FennoVex.conciergerie.database.LocationEntity;
import com.FennoVex.conciergerie.database.OfflineOperation;
import com.FennoVex.conciergerie.database.ScheduleSnapshot;
import com.FennoVex.conciergerie.pojo.CalendarEvent;
import com.FennoVex.conciergerie.pojo.LocationDetail;
import com.FennoVex.conciergerie.pojo.LocationServiceSummary;
import com.FennoVex.conciergerie.pojo.PlanningDaySummary;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class RentalProjection {
    /**
     * Snapshot keys are this prefix plus the rental id, so rental 42 is stored under
     * "location/42".
     */
    static final String LOCATION_PREFIX = "location/";

    /**
     * Planning and calendar dates are taken in this zone, so an instant just after midnight in
     * Paris falls on the Paris day whatever the device zone is.
     */
    private static final ZoneId PARIS = ZoneId.of("Europe/Paris");
    private final Gson gson = new Gson();
    private final AppDatabase db;
    private final int user;

    RentalProjection(AppDatabase db, int user) {
        this.db = db;
        this.user = user;
    }

    boolean hasSnapshot(int id) {
        return db.scheduleSnapshotDao().find(LOCATION_PREFIX + id) != null;
    }

    /**
     * Throws if no snapshot exists. It also throws if the payload has no appartement.id, so such a
     * rental must be refreshed before it can be edited.
     */
    JsonObject read(int id) {
        ScheduleSnapshot snapshot = db.scheduleSnapshotDao().find(LOCATION_PREFIX + id);
        if (snapshot == null) throw new IllegalStateException("No cached rental detail");
        JsonObject payload = JsonParser.parseString(snapshot.payload).getAsJsonObject();
        if (!payload.has("appartement") || !payload.getAsJsonObject("appartement").has("id")) {
            throw new IllegalStateException("Refresh required before editing a legacy rental");
        }
        return payload;
    }

    /**
     * Changes the caller's payload in place: the flat appartementId becomes an appartement object
     * with the id and the local name, and services starts empty. The apartment lookup runs first,
     * so an unknown apartment throws before the payload is touched.
     */
    void prepareCreation(int apartmentId, JsonObject payload) {
        AppartementEntity apartment = db.appartementDao().findByServerId(user, apartmentId);
        if (apartment == null) throw new IllegalStateException("Apartment unavailable");
        JsonObject apartmentPayload = new JsonObject();
        apartmentPayload.addProperty("id", apartmentId);
        apartmentPayload.addProperty("nom", apartment.name);
        payload.remove("appartementId");
        payload.add("appartement", apartmentPayload);
        payload.add("services", new JsonArray());
    }

    void remove(int id) {
        db.locationDao().deleteByServerId(id);
        db.scheduleSnapshotDao().deleteMatching(LOCATION_PREFIX + id);
        removeFromSchedules(id);
    }

    void apply(OfflineOperation operation) {
        // Service operations carry the rental id in parentId; every other operation names the
        // rental by localId.
        int locationId = "location_services".equals(operation.entity)
                ? operation.parentId
                : operation.localId;
        // Removing the old entries first means that replaying an update replaces them instead of
        // duplicating them.
        removeFromSchedules(locationId);
        // A null proposal is a deletion: the rental's row and snapshot go, and occupancy is
        // recomputed for parentId.
        if (operation.proposed == null) {
            db.locationDao().deleteByServerId(operation.localId);
            db.scheduleSnapshotDao().deleteMatching(LOCATION_PREFIX + operation.localId);
            updateOccupied(operation.parentId);
            return;
        }

        JsonObject json = JsonParser.parseString(operation.proposed).getAsJsonObject();
        JsonObject apartmentJson = json.getAsJsonObject("appartement");
        int apartmentId = apartmentJson.get("id").getAsInt();
        AppartementEntity apartment = db.appartementDao().findByServerId(user, apartmentId);
        // A negative id is looked up among queued "appartements" operations. If a remote id is
        // recorded, it is written back into the JSON so the snapshot saved below points at that
        // server apartment.
        if (apartment == null && apartmentId < 0) {
            Integer remoteApartmentId = db.offlineOperationDao().remoteId(user, "appartements", apartmentId);
            if (remoteApartmentId != null) {
                apartmentJson.addProperty("id", remoteApartmentId);
                apartment = db.appartementDao().findByServerId(user, remoteApartmentId);
            }
        }

        // Parsed after the id rewrite, so the detail reflects the remote apartment id.
        LocationDetail location = gson.fromJson(json, LocationDetail.class);
        db.scheduleSnapshotDao().save(new ScheduleSnapshot(
                LOCATION_PREFIX + locationId,
                json.toString()));
        // The snapshot is kept even when the apartment is not stored locally; only the row,
        // occupancy and schedule updates are skipped.
        if (apartment == null) return;

        List<LocationEntity> rows = db.locationDao().findForAppartement(apartment.id);
        LocationEntity row = rows.stream().filter(item -> item.serverId == locationId).findFirst().orElse(null);
        if (row == null) {
            row = new LocationEntity();
            row.serverId = locationId;
            row.appartementId = apartment.id;
            // A new row goes after the apartment's existing rows; with three rows already,
            // displayOrder becomes 3.
            row.displayOrder = rows.size();
        }
        row.startDate = location.getDateDebut();
        row.endDate = location.getDateFin();
        row.tenantName = location.getLocataire() == null ? null : location.getLocataire().toString();
        db.locationDao().upsertAll(List.of(row));
        updateOccupied(location.getAppartementId());
        addToSchedules(apartment, location, row);
    }

    /**
     * An apartment counts as occupied when any of its rows covers the current moment, with the
     * start inclusive and the end exclusive, so a rental ending exactly now no longer counts.
     */
    private void updateOccupied(int apartmentId) {
        AppartementEntity apartment = db.appartementDao().findByServerId(user, apartmentId);
        if (apartment == null) return;
        long now = System.currentTimeMillis();
        apartment.occupied = db.locationDao().findForAppartement(apartment.id).stream()
                .anyMatch(row -> row.startDate.getTime() <= now && now < row.endDate.getTime());
        db.appartementDao().update(apartment);
    }

    /**
     * Planning days left without events are dropped. Calendar entries match on id, which holds the
     * rental id.
     */
    private void removeFromSchedules(int locationId) {
        List<PlanningDaySummary> planning = loadPlanning();
        for (PlanningDaySummary day : planning) day.events.removeIf(event -> event.locationId == locationId);
        planning.removeIf(day -> day.events.isEmpty());

        List<CalendarEvent> calendar = loadCalendar();
        calendar.removeIf(event -> event.id == locationId);
        saveSchedules(planning, calendar);
    }

    private void addToSchedules(AppartementEntity apartment, LocationDetail location, LocationEntity row) {
        List<PlanningDaySummary> planning = loadPlanning();
        // Only services with status "PREVUE" are counted, and the same count is stored on both the
        // arrival and the departure events.
        int services = (int) location.getServices().stream()
                .map(LocationServiceSummary::getStatut)
                .filter("PREVUE"::equals)
                .count();
        addPlanningEvent(planning, apartment, row, services, "ARRIVEE", row.startDate.getTime());
        addPlanningEvent(planning, apartment, row, services, "DEPART", row.endDate.getTime());
        // Days are yyyy-MM-dd strings, so string order is date order.
        planning.sort(Comparator.comparing(day -> day.date));

        List<CalendarEvent> calendar = loadCalendar();
        CalendarEvent event = new CalendarEvent();
        event.id = row.serverId;
        // The calendar keeps whole Paris dates, so time of day is lost.
        event.start = row.startDate.toInstant().atZone(PARIS).toLocalDate().toString();
        event.end = row.endDate.toInstant().atZone(PARIS).toLocalDate().toString();
        event.appartementNom = apartment.name;
        event.proprietaireString = apartment.ownerName;
        event.proprietaireColor = apartment.ownerColor;
        calendar.add(event);
        saveSchedules(planning, calendar);
    }

    /**
     * Finds or creates the bucket for the Paris date of time, appends the event, then re-sorts
     * that day by event time, with null times last.
     */
    private static void addPlanningEvent(List<PlanningDaySummary> planning,
                                         AppartementEntity apartment,
                                         LocationEntity row,
                                         int services,
                                         String type,
                                         long time) {
        String date = Instant.ofEpochMilli(time).atZone(PARIS).toLocalDate().toString();
        PlanningDaySummary day = planning.stream().filter(item -> date.equals(item.date)).findFirst().orElse(null);
        if (day == null) {
            day = new PlanningDaySummary(date, new ArrayList<>());
            planning.add(day);
        }
        day.events.add(new PlanningDaySummary.Event(
                row.serverId,
                type,
                apartment.name,
                row.tenantName,
                apartment.address,
                time,
                services));
        day.events.sort(Comparator.comparing(
                event -> event.eventTimeMillis,
                Comparator.nullsLast(Comparator.naturalOrder())));
    }

    /**
     * A missing snapshot yields an empty mutable list, so callers can add to it and save it.
     */
    private List<PlanningDaySummary> loadPlanning() {
        ScheduleSnapshot snapshot = db.scheduleSnapshotDao().find(ScheduleRepository.PLANNING);
        return snapshot == null ? new ArrayList<>()
                : gson.fromJson(snapshot.payload, ScheduleRepository.PLANNING_TYPE);
    }

    private List<CalendarEvent> loadCalendar() {
        ScheduleSnapshot snapshot = db.scheduleSnapshotDao().find(ScheduleRepository.CALENDAR);
        return snapshot == null ? new ArrayList<>()
                : gson.fromJson(snapshot.payload, ScheduleRepository.CALENDAR_TYPE);
    }

    /**
     * Both rows are always rewritten, even when only one projection changed.
     */
    private void saveSchedules(List<PlanningDaySummary> planning, List<CalendarEvent> calendar) {
        db.scheduleSnapshotDao().save(new ScheduleSnapshot(ScheduleRepository.PLANNING, gson.toJson(planning)));
        db.scheduleSnapshotDao().save(new ScheduleSnapshot(ScheduleRepository.CALENDAR, gson.toJson(calendar)));
    }
}
