/*
 * Exercises the signed-in concierge's encrypted store with four tests. The first caches apartments
 * and reads them back through LiveData. The second queues an offline catalog change, the third
 * applies a rental creation twice to the calendar snapshot, and the fourth checks the per-database
 * passphrase. Database calls run off the main thread through TestEnv.offMainThread, while results
 * posted to the main looper are awaited by idling that looper.
 */
package com.FennoVex.conciergerie.repository;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.FennoVex.conciergerie.TestEnv;
import com.FennoVex.conciergerie.database.AppDatabase;
import com.FennoVex.conciergerie.database.AppartementEntity;
import com.FennoVex.conciergerie.database.OfflineOperation;
import com.FennoVex.conciergerie.network.APIClient;
import com.FennoVex.conciergerie.network.APIInterface;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.util.SqlCipherKeyProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** The signed-in user's encrypted database: apartment cache, offline queue, passphrase. */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestEnv.backend();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void apartmentsSavedForTheUserComeBackFromTheCache() throws Exception {
        // The generation returned by signIn selects the database that each repository writes to,
        // so it is passed to every repository and to getDatabase.
        long generation = TestEnv.signIn(TestEnv.CONCIERGE, TestEnv.CONCIERGE_PASSWORD);
        APIInterface api = APIClient.createApi(context);
        AppartementRepository repository =
                new AppartementRepository(SessionManager.getInstance(context), generation, api);
        TestEnv.offMainThread(() -> {
            // Page 1 is saved as a complete sync with an empty second list. The LiveData is then
            // awaited until it emits a non-empty list, since an earlier emission may be empty.
            repository.saveCompleteSync(api.getAppartementsPage(1).execute().body(), List.of());
            return null;
        });
        List<AppartementEntity> rows = await(repository.observeAppartements(), list -> !list.isEmpty());
        assertTrue(rows.stream().map(row -> row.name).collect(Collectors.toList()).contains("Studio du Port"));
    }

    @Test
    public void queuedOfflineChangeIsReadyToSendAndUnfinished() throws Exception {
        long generation = TestEnv.signIn(TestEnv.CONCIERGE, TestEnv.CONCIERGE_PASSWORD);
        SessionManager session = SessionManager.getInstance(context);
        int user = session.getCurrentUserId();
        // The offline queue is queried by both user and agency, and the agency comes from the
        // user's conciergerie.
        int agency = session.getCurrentUser().getConciergerie().getId();
        BusinessSyncRepository sync = new BusinessSyncRepository(session, generation, APIClient.createApi(context));
        TestEnv.offMainThread(() -> {
            // The account scope for this agency is stored before any write is queued.
            sync.saveAccountScope(agency, true);
            return null;
        });
        OfflineWrites writes = new OfflineWrites(context, session, generation, () -> { });
        JsonObject service = new JsonObject();
        service.addProperty("nom", "Blanchisserie");
        AtomicReference<Boolean> saved = new AtomicReference<>();
        // Id 0 asks for a new catalog service. The callback receives whether the local save
        // committed and runs on the main looper, which is why waitFor idles it.
        writes.saveCatalogService(0, service, saved::set);
        waitFor(() -> saved.get() != null);
        assertTrue(saved.get());

        // ready is given the current time, so only operations due by now are listed. The single
        // queued change must be PENDING and must also be the first unfinished entry that
        // OfflineWrites observes.
        List<OfflineOperation> ready = TestEnv.offMainThread(() -> session.getDatabase(generation)
                .offlineOperationDao().ready(user, agency, System.currentTimeMillis()));
        assertEquals(1, ready.size());
        assertEquals("PENDING", ready.get(0).state);
        List<OfflineOperation> unfinished = await(writes.observeUnfinished(), list -> !list.isEmpty());
        assertEquals(ready.get(0).sequence, unfinished.get(0).sequence);
    }

    @Test
    public void aReplayedRentalCreationKeepsOneCalendarEntryUnderItsLocalId() throws Exception {
        long generation = TestEnv.signIn(TestEnv.CONCIERGE, TestEnv.CONCIERGE_PASSWORD);
        SessionManager session = SessionManager.getInstance(context);
        APIInterface api = APIClient.createApi(context);
        AppDatabase db = session.getDatabase(generation);
        RentalProjection projection = new RentalProjection(db, session.getCurrentUserId());
        // A queued creation whose proposed rental carries no id of its own.
        OfflineOperation creation = new OfflineOperation();
        creation.entity = "locations";
        // The proposed rental has no id, so the calendar entry must carry this local id, −5.
        creation.localId = -5;
        creation.proposed = "{\"appartement\":{\"id\":1},\"dateDebut\":\"2030-01-02T15:00:00Z\","
                + "\"dateFin\":\"2030-01-04T10:00:00Z\",\"services\":[]}";
        JsonArray calendar = TestEnv.offMainThread(() -> {
            // Caching page 1 first puts apartment 1, which the rental names, into the store before
            // the projection runs.
            new AppartementRepository(session, generation, api)
                    .saveCompleteSync(api.getAppartementsPage(1).execute().body(), List.of());
            projection.apply(creation);
            // Applying the same operation twice must still leave a single calendar entry, whose id
            // is the local id.
            projection.apply(creation);
            return JsonParser.parseString(db.scheduleSnapshotDao().find(ScheduleRepository.CALENDAR).payload)
                    .getAsJsonArray();
        });
        assertEquals(1, calendar.size());
        assertEquals(-5, calendar.get(0).getAsJsonObject().get("id").getAsInt());
    }

    @Test
    public void passphraseIsKeptPerDatabaseAndRefusedForAnInvalidName() {
        // A database name always maps to the same 32-byte key, so a reopened database gets the
        // same passphrase. A name containing a path part is rejected with
        // IllegalArgumentException.
        byte[] key = SqlCipherKeyProvider.getKey(context, "myconciergerie_user_7.db");
        assertEquals(32, key.length);
        assertArrayEquals(key, SqlCipherKeyProvider.getKey(context, "myconciergerie_user_7.db"));
        assertThrows(IllegalArgumentException.class, () -> SqlCipherKeyProvider.getKey(context, "../user_7.db"));
    }

    /** Runs the main looper (Room and the writes post their results there) until done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs up to 250 rounds of 20 ms, about 5 s, idling the main looper each time so that
        // posted callbacks run. The final assertion fails the test if the condition never held.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("Not done in time", done.getAsBoolean());
    }

    private static <T> T await(LiveData<T> live, Predicate<T> ready) throws InterruptedException {
        // Room's LiveData queries only while it has an active observer, so a do-nothing observer
        // keeps it active. The observer is never removed during the test.
        live.observeForever(value -> { });
        waitFor(() -> live.getValue() != null && ready.test(live.getValue()));
        return live.getValue();
    }
}
