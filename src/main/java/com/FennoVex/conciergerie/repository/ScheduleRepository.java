/*
 * Serves the planning and calendar read models from JSON snapshots in the session database and
 * refreshes them from the API. A refresh records the session write revision before the call. The
 * response is stored only if, while holding the session lock, the session generation is still
 * active, the revision is unchanged and OfflineWrites does not require the local view to be
 * preserved. Before every save, planning events get their reminder identities from the offline
 * operation table. Observers receive parsed lists through LiveData whenever a snapshot row
 * changes.
 */
package com.FennoVex.conciergerie.repository;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;

import com.FennoVex.conciergerie.database.AppDatabase;
import com.FennoVex.conciergerie.database.ScheduleSnapshot;
import com.FennoVex.conciergerie.network.APIInterface;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.pojo.Appartement;
import com.FennoVex.conciergerie.pojo.CalendarEvent;
import com.FennoVex.conciergerie.pojo.Locataire;
import com.FennoVex.conciergerie.pojo.Location;
import com.FennoVex.conciergerie.pojo.PlanningDay;
import com.FennoVex.conciergerie.pojo.PlanningDaySummary;
import com.FennoVex.conciergerie.pojo.PlanningEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import kotlin.jvm.functions.Function1;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class ScheduleRepository {
    private static final String TAG = "ScheduleRepository";
    static final String PLANNING = "planning", CALENDAR = "calendar";
    /**
     * Gson needs these captured generic types to rebuild the lists; RentalProjection uses the same
     * keys and types.
     */
    static final Type PLANNING_TYPE = new TypeToken<List<PlanningDaySummary>>() {}.getType();
    static final Type CALENDAR_TYPE = new TypeToken<List<CalendarEvent>>() {}.getType();
    private final SessionManager session;
    /**
     * Ties this repository to one session; every write checks that this generation is still
     * active.
     */
    private final long generation;
    private final AppDatabase database;
    private final APIInterface api;
    private final Gson gson = new Gson();

    public ScheduleRepository(SessionManager session, long generation, APIInterface api) {
        this.session = session; this.generation = generation;
        this.database = session.getDatabase(generation); this.api = api;
    }

    public LiveData<List<PlanningDaySummary>> observePlanning() { return observe(PLANNING, PLANNING_TYPE); }

    /** Read only the persisted projection. */
    public List<PlanningDaySummary> readCachedPlanning() {
        ScheduleSnapshot snapshot = database.scheduleSnapshotDao().find(PLANNING);
        // Returns null rather than an empty list when nothing was ever saved, so "never loaded"
        // stays distinct from "no events".
        return snapshot == null ? null : gson.fromJson(snapshot.payload, PLANNING_TYPE);
    }

    /** Commit a server response only if the projection it supersedes is still current. */
    public List<PlanningDaySummary> savePlanningForReminders(List<PlanningDay> plans, long baseline) {
        // Summarizing happens before the lock is taken. It returns null when the response is
        // superseded, or the cached list when pending offline writes must stay visible.
        List<PlanningDaySummary> days = summarizePlanning(plans);
        synchronized (session) {
            if (!session.isSessionActive(generation) || baseline != session.getWriteRevision()) return null;
            if (OfflineWrites.preservesLocalView(database, session.getCurrentUserId())) return readCachedPlanning();
            attachReminderIdentities(days);
            database.scheduleSnapshotDao().save(new ScheduleSnapshot(PLANNING, gson.toJson(days)));
            return days;
        }
    }

    public LiveData<List<CalendarEvent>> observeCalendar() { return observe(CALENDAR, CALENDAR_TYPE); }

    public Call<?> refreshPlanning() { return refresh(PLANNING, api.getPlanning(), ScheduleRepository::summarizePlanning); }

    public Call<?> refreshCalendar(LocalDate today) {
        return refresh(CALENDAR, calendarCall(today), ScheduleRepository::validateCalendar);
    }

    Call<List<CalendarEvent>> calendarCall(LocalDate today) {
        YearMonth month = YearMonth.from(today);
        // For a day in May, this asks for the first of February up to the first of September:
        // three months back and four months ahead.
        return api.getCalendar(month.minusMonths(3).atDay(1).toString(), month.plusMonths(3).plusMonths(1).atDay(1).toString());
    }

    /** Prepare and commit both derived read-model rows. */
    void saveForSync(List<PlanningDaySummary> planning, List<CalendarEvent> calendar) {
        // Writes unconditionally; unlike the refresh path, it checks neither the revision nor
        // pending offline writes.
        attachReminderIdentities(planning);
        database.scheduleSnapshotDao().save(new ScheduleSnapshot(PLANNING, gson.toJson(planning)));
        database.scheduleSnapshotDao().save(new ScheduleSnapshot(CALENDAR, gson.toJson(calendar)));
    }

    /**
     * Takes List<?> so the generic adapted list from refresh can be passed in; items that are not
     * PlanningDaySummary are skipped. There is one DAO query per event.
     */
    private void attachReminderIdentities(List<?> rows) {
        int user = session.getCurrentUserId();
        for (Object value : rows) if (value instanceof PlanningDaySummary)
            for (PlanningDaySummary.Event event : ((PlanningDaySummary) value).events)
                event.reminderIdentity = database.offlineOperationDao().reminderIdentity(user, event.locationId);
    }

    private <T> LiveData<List<T>> observe(String kind, Type type) {
        // Each emission is parsed again; a missing row maps to null.
        return Transformations.map(database.scheduleSnapshotDao().observe(kind),
                (Function1<ScheduleSnapshot, List<T>>) snapshot ->
                        snapshot == null ? null : gson.fromJson(snapshot.payload, type));
    }

    private <T, R> Call<List<T>> refresh(String kind, Call<List<T>> call, Function<List<T>, List<R>> adapt) {
        // Read before enqueueing, so any local write while the call is in flight changes the
        // revision and the response is dropped.
        long baseline = session.getWriteRevision();
        call.enqueue(new Callback<List<T>>() {
            @Override public void onResponse(Call<List<T>> request, Response<List<T>> response) {
                List<T> body = response.body();
                // Error statuses, empty bodies, cancelled calls and ended sessions are ignored
                // here, leaving the cache as it is.
                if (!response.isSuccessful() || body == null || request.isCanceled() || !session.isSessionActive(generation)) return;
                // Adapting and saving run on the database transaction executor, not on the
                // callback thread.
                database.getTransactionExecutor().execute(() -> {
                    // Failures are caught here so a bad response leaves the cached projection untouched.
                    try {
                        List<R> adapted = adapt.apply(body);
                        // Re-check and write under the session lock.
                        synchronized (session) {
                            if (request.isCanceled() || !session.isSessionActive(generation) || baseline != session.getWriteRevision() ||
                                    OfflineWrites.preservesLocalView(database, session.getCurrentUserId())) return;
                            if (PLANNING.equals(kind)) attachReminderIdentities(adapted);
                            database.scheduleSnapshotDao().save(new ScheduleSnapshot(kind, gson.toJson(adapted)));
                        }
                    } catch (RuntimeException failure) {
                        // A partial or malformed response must never erase the last valid projection.
                        Log.w(TAG, "Could not update " + kind + " cache", failure);
                    }
                });
            }
            // Network failures are dropped silently; the cached projection stays.
            @Override public void onFailure(Call<List<T>> request, Throwable ignored) {}
        });
        // Returned so the caller can cancel it; cancellation is checked both on response and under
        // the lock.
        return call;
    }

    static List<PlanningDaySummary> summarizePlanning(List<PlanningDay> plans) {
        List<PlanningDaySummary> summaries = new ArrayList<>(plans.size());
        for (PlanningDay plan : plans) {
            // Parsing normalizes the date and throws on a malformed value, which the refresh path
            // catches.
            String date = LocalDate.parse(plan.getDate()).toString();
            List<PlanningDaySummary.Event> events = new ArrayList<>(plan.getEvents().size());
            for (PlanningEvent event : plan.getEvents()) {
                Location location = event.getLocation();
                Appartement apartment = location.getAppartement();
                Locataire tenant = location.getLocataire();
                Date eventDate = event.getDate();
                if (eventDate == null) {
                    // Without its own date, an arrival uses the rental start and any other type
                    // uses the rental end; if that is also null, the time stays null.
                    eventDate = "ARRIVEE".equals(event.getType()) ? location.getDateDebut() : location.getDateFin();
                }
                events.add(new PlanningDaySummary.Event(location.getId(), event.getType(), apartment.getNom(),
                        tenant == null ? null : joinLabel(tenant.getPrenom(), tenant.getNom()),
                        joinLabel(apartment.getNumero(), apartment.getLieu()),
                        eventDate == null ? null : eventDate.getTime(), event.getNombreServicesPrevus()));
            }
            summaries.add(new PlanningDaySummary(date, events));
        }
        return summaries;
    }

    /**
     * Joins the parts with one space and trims it, so ("12", null) gives "12" and two nulls give
     * "".
     */
    private static String joinLabel(String left, String right) {
        return ((left == null ? "" : left) + " " + (right == null ? "" : right)).trim();
    }

    /**
     * One inverted event rejects the whole list; equal start and end dates pass. Inside refresh,
     * the exception is logged and the cache is kept.
     */
    static List<CalendarEvent> validateCalendar(List<CalendarEvent> events) {
        for (CalendarEvent event : events)
            if (LocalDate.parse(event.end).isBefore(LocalDate.parse(event.start))) throw new IllegalArgumentException("Calendar event ends before it starts");
        return events;
    }
}
