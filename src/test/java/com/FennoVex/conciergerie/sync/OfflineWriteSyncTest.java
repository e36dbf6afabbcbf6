/*
 * Runs the offline write path end to end against the backend from TestEnv. An apartment save is
 * committed locally as a queued operation, and a BusinessSync run sends it and records the
 * server's answer on that operation row. Every test starts signed in after one completed sync, so
 * the cached apartment/1 snapshot exists for save to copy from. The cases are a confirmed edit, an
 * edit on an outdated revision that turns into a conflict, and a resent creation that must not
 * create a second apartment.
 */
package com.FennoVex.conciergerie.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.FennoVex.conciergerie.R;
import com.FennoVex.conciergerie.TestEnv;
import com.FennoVex.conciergerie.adders.AppartementCreateDTO;
import com.FennoVex.conciergerie.database.AppDatabase;
import com.FennoVex.conciergerie.database.OfflineOperation;
import com.FennoVex.conciergerie.network.AuthApiClient;
import com.FennoVex.conciergerie.network.LoginRequest;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.pojo.Appartement;
import com.FennoVex.conciergerie.repository.OfflineWrites;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** The offline write protocol: OfflineWrites queues, BusinessSync runs OutboundSync and BusinessSyncRepository. */
@RunWith(RobolectricTestRunner.class)
public class OfflineWriteSyncTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private SessionManager session;
    private AppDatabase database;
    private int user;

    @Before
    public void signInAndSync() throws Exception {
        server = TestEnv.backend();
        long generation = TestEnv.signIn(TestEnv.CONCIERGE, TestEnv.CONCIERGE_PASSWORD);
        session = SessionManager.getInstance(context);
        database = session.getDatabase(generation);
        user = session.getCurrentUserId();
        // This first sync fills the cache that save reads apartment/1 from.
        sync();
    }

    /** One BusinessSync run, as the periodic job starts it, waited for on the main looper. */
    private void sync() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        // start must accept the run. The loop then idles the main looper until the completion
        // callback fires or 30 s pass.
        assertTrue(BusinessSync.start(context, () -> done.set(true)));
        for (long end = System.currentTimeMillis() + 30_000; !done.get() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("sync finished", done.get());
    }

    /** Saves apartment 1 (0: a new one) as the apartment form does and waits for the local commit. */
    private OfflineOperation save(int id, String name) throws Exception {
        // Only the name is chosen by the test; the other form values are copied from the cached
        // apartment 1, even when id 0 creates a new apartment.
        Appartement cached = new Gson().fromJson(TestEnv.offMainThread(
                () -> database.scheduleSnapshotDao().find("apartment/1").payload), Appartement.class);
        AtomicReference<Boolean> saved = new AtomicReference<>();
        new OfflineWrites(context, session, session.getSessionGeneration()).saveApartment(id,
                new AppartementCreateDTO(cached.getProprietaire(), name, cached.getLieu(), cached.getNumero(),
                        cached.getCodeCle(), cached.getCodePorte(), 4), cached.getProprietaire(), saved::set);
        while (saved.get() == null) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(saved.get());
        return operation();
    }

    private OfflineOperation operation() throws Exception {
        return TestEnv.offMainThread(() -> database.offlineOperationDao().find(user, 1));
    }

    @Test
    public void aQueuedApartmentEditReachesTheServerAndIsConfirmed() throws Exception {
        save(1, "Studio rénové");
        sync();

        OfflineOperation edit = operation();
        // The edit was sent against revision 1, so the server applies it and moves the row to
        // revision 2. The operation records that revision as confirmed.
        assertEquals("CONFIRMED", edit.state);
        assertEquals(2, edit.remoteRevision);
        assertEquals("Studio rénové", server.row("appartements", 1).get("nom").getAsString());
        assertEquals(2, server.row("appartements", 1).get("revision").getAsInt());
    }

    @Test
    public void anEditOnAStaleRevisionBecomesAConflictThatRefreshConflictsBringsBack() throws Exception {
        // Another device of the agency renames the apartment first.
        String base = context.getString(R.string.api_base_url);
        // The owner signs in with a token that is kept outside the session, then patches apartment
        // 1 with If-Match 1 and a separate idempotency key. The server moves to revision 2 before
        // the queued edit, still based on revision 1, is sent.
        String token = AuthApiClient.getInstance().login(new LoginRequest("owner@example.test", "owner-pass"))
                .execute().body().getAccessToken();
        new OkHttpClient().newCall(new Request.Builder().url(base + "appartements/1")
                .header("Authorization", "Bearer " + token).header("Idempotency-Key", "other-device")
                .header("If-Match", "1")
                .patch(RequestBody.create("{\"nom\":\"Studio du Quai\"}", MediaType.get("application/merge-patch+json")))
                .build()).execute().close();

        save(1, "Studio rénové");
        sync();

        OfflineOperation edit = operation();
        // The queued edit is refused as stale_revision and kept as CONFLICT. The sync also stores
        // the open conflicts, and their single entry must match the operation's conflictId and
        // hold the proposed name. The server keeps the owner's name.
        assertEquals("CONFLICT", edit.state);
        assertEquals("stale_revision", edit.failure);
        JsonArray open = JsonParser.parseString(TestEnv.offMainThread(
                () -> database.scheduleSnapshotDao().find("offline_conflicts").payload)).getAsJsonArray();
        assertEquals(1, open.size());
        JsonObject conflict = open.get(0).getAsJsonObject();
        assertEquals((int) edit.conflictId, conflict.get("id").getAsInt());
        assertEquals("Studio rénové", conflict.getAsJsonObject("comparison").getAsJsonObject("proposed").get("nom").getAsString());
        assertEquals("Studio du Quai", server.row("appartements", 1).get("nom").getAsString());
    }

    @Test
    public void aReplayedKeyDoesNotApplyTwice() throws Exception {
        String sent = save(0, "Loft Feydeau").payload;
        sync();
        OfflineOperation creation = operation();
        assertEquals("CONFIRMED", creation.state);

        // The answer was lost: the row is still SENDING with what it sent, and goes out again.
        creation.state = "SENDING";
        creation.payload = sent;
        TestEnv.offMainThread(() -> {
            database.offlineOperationDao().update(creation);
            return null;
        });
        sync();

        OfflineOperation replayed = operation();
        assertEquals("CONFIRMED", replayed.state);
        // The resend is confirmed under the same remote id and the name is unchanged. No apartment
        // exists at the next id, which shows the server created only one.
        assertEquals(creation.remoteId, replayed.remoteId);
        assertEquals("Loft Feydeau", server.row("appartements", creation.remoteId).get("nom").getAsString());
        assertNull(server.row("appartements", creation.remoteId + 1));
    }
}
