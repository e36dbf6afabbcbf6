/*
 * Drives the offline activity dialog, which opens from the home sync status line, against the
 * seeded backend server, and checks how queued writes that end in conflict or refusal are settled.
 * Each test first signs in as the concierge, unlocks MainActivity and waits for the first sync to
 * fill the status line, because that line is the dialog's only entry point. Writes are made
 * through the real apartment form or directly through OfflineWrites. The tests then poll two
 * things: the local Room table for each queued operation's state by its sequence number, and the
 * server's rows for the final outcome.
 */
package com.FennoVex.conciergerie;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.FennoVex.conciergerie.adders.AddAppartmentActivity;
import com.FennoVex.conciergerie.adders.LocationCreateRequest;
import com.FennoVex.conciergerie.database.AppDatabase;
import com.FennoVex.conciergerie.database.OfflineOperation;
import com.FennoVex.conciergerie.network.APIClient;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.repository.OfflineWrites;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.function.Function;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/** The offline activity dialog opened from the home sync status: conflicts and refused writes. */
@RunWith(RobolectricTestRunner.class)
public class OfflineActivityTest {
    /**
     * Dates are built as wall-clock times in this zone, so the pickers get year, month, day, hour
     * and minute, and the assertions turn the same values back into instants.
     */
    private static final ZoneId PARIS = ZoneId.of("Europe/Paris");
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private SessionManager session;
    private MainActivity main;

    @Before
    public void signInAndSync() throws Exception {
        // The server goes back to its seed and the app singletons are cleared before sign-in, so
        // the sign-in lands on a fresh SessionManager.
        server = TestEnv.backend();
        TestEnv.signIn(TestEnv.CONCIERGE, TestEnv.CONCIERGE_PASSWORD);
        session = SessionManager.getInstance(context);
        main = TestEnv.openMain();
        TextView status = main.findViewById(R.id.homeSyncStatus);
        // A non-empty status means the opening sync has reported. tapRow relies on that line to
        // open the dialog.
        TestEnv.await(() -> status.getText().length() > 0);
    }

    /**
     * For example, inDays(1, 15) is tomorrow at 15:00 in Paris, and a negative day count goes back
     * in time.
     */
    private static ZonedDateTime inDays(int days, int hour) {
        return LocalDate.now(PARIS).plusDays(days).atTime(hour, 0).atZone(PARIS);
    }

    /** The first text view under root whose text starts so (rows and buttons have no ids). */
    private static TextView text(View root, String start) {
        // Depth-first search that checks the node before its children, so the first match in
        // layout order wins. Matching a prefix lets a label formatted with an empty argument find
        // the shown label, which has its value appended.
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(start)) return (TextView) root;
        // The instanceof test in the loop condition skips the loop for plain views. The method
        // returns null when nothing matches, and TestEnv.await treats null as "keep polling".
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = text(((ViewGroup) root).getChildAt(i), start);
            if (found != null) return found;
        }
        return null;
    }

    /** Opens the dialog from the status line and taps the row once it shows. */
    private void tapRow(String row) throws InterruptedException {
        main.findViewById(R.id.homeSyncStatus).performClick();
        // The dialog and its rows fill in asynchronously, so both the dialog and the row are
        // awaited rather than read once.
        View list = TestEnv.await(() -> ShadowDialog.getLatestDialog()).getWindow().getDecorView();
        TestEnv.await(() -> text(list, row)).performClick();
    }

    /**
     * Reads the database of the current session generation on the worker thread. Checked
     * exceptions are rewrapped as IllegalStateException so this can be called inside await's
     * Supplier lambdas, which cannot throw them.
     */
    private <T> T read(Function<AppDatabase, T> query) {
        AppDatabase db = session.getDatabase(session.getSessionGeneration());
        try {
            return TestEnv.offMainThread(() -> query.apply(db));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String state(long sequence) {
        // Returns null while no operation with that sequence exists for the current user. The
        // equals checks in the callers then stay false and await keeps polling.
        OfflineOperation operation = read(db -> db.offlineOperationDao().find(session.getCurrentUserId(), sequence));
        return operation == null ? null : operation.state;
    }

    @Test
    public void keepingTheServerVersionOfAConflictAbandonsTheLocalEdit() throws Exception {
        // Another device of the account renames apartment 1 after this one cached it.
        APIClient.createApi(context).patchOffline("appartements/1", "other-device", 1, null,
                RequestBody.create("{\"nom\":\"Studio du Quai\"}", MediaType.get("application/merge-patch+json"))).execute();
        // Apartment 1 is now stale locally, because the server copy was renamed by the call above.
        Intent edit = new Intent(context, AddAppartmentActivity.class).putExtra(AddAppartmentActivity.EXTRA_APPARTEMENT_ID, 1);
        AddAppartmentActivity form = Robolectric.buildActivity(AddAppartmentActivity.class, edit).setup().get();
        EditText name = form.findViewById(R.id.txtAppartmentName);
        // Waits for the form to load the cached name first; otherwise the asynchronous load could
        // overwrite the edit made next.
        TestEnv.await(() -> name.getText().length() > 0);
        name.setText("Studio rénové");
        // Returns the button only once it is enabled, and null until then, so await polls until
        // the form can be submitted.
        TestEnv.<View>await(() -> form.findViewById(R.id.btnAppartmentAdd).isEnabled() ? form.findViewById(R.id.btnAppartmentAdd) : null)
                .performClick();
        // The conflict is listed once the sync has brought the server's record of it.
        TestEnv.await(() -> "CONFLICT".equals(state(1)) && read(db -> db.scheduleSnapshotDao().find("offline_conflicts"))
                .payload.contains("Studio rénové"));

        // The row label is sync_operation_line formatted with the apartment type, sequence 1 and
        // the conflict state label, found by prefix.
        tapRow(context.getString(R.string.sync_operation_line, context.getString(R.string.sync_apartment), 1,
                context.getString(R.string.sync_state_conflict)));
        // The neutral button keeps the server's version. The local operation should then move to
        // ABANDONED.
        TestEnv.press(DialogInterface.BUTTON_NEUTRAL);
        TestEnv.await(() -> "ABANDONED".equals(state(1)));
        // Conflicts are fetched from offset 0. The only conflict the test created is the first
        // item.
        JsonObject conflict = APIClient.createApi(context).getOfflineConflicts(0).execute().body()
                .getAsJsonArray("items").get(0).getAsJsonObject();
        assertEquals("server_kept", conflict.get("outcome").getAsString());
        // The name the other device set is still on the server, so the local rename was never
        // applied.
        assertEquals("Studio du Quai", server.row("appartements", 1).get("nom").getAsString());
    }

    @Test
    public void refusedOverlappingRentalsAreRedatedOrAbandoned() throws Exception {
        // Writes are queued under the current session generation. The two rentals get sequences 1
        // and 2 in call order.
        OfflineWrites writes = new OfflineWrites(context, session, session.getSessionGeneration());
        // Rental on apartment 1 from tomorrow 15:00 to the day after at 10:00; the second runs
        // from day 2 at 15:00 to day 3 at 10:00. The server refuses both, as the await below
        // requires.
        writes.createRental(1, new LocationCreateRequest(1, inDays(1, 15).toInstant(), inDays(2, 10).toInstant(),
                "Roux", "", ""), saved -> { });
        writes.createRental(3, new LocationCreateRequest(3, inDays(2, 15).toInstant(), inDays(3, 10).toInstant(),
                "Blanc", "", ""), saved -> { });
        TestEnv.await(() -> "CONFLICT".equals(state(1)) && "CONFLICT".equals(state(2)));
        String rental = context.getString(R.string.sync_rental);

        // The label alone matches the first rental row, which is sequence 1 at this point.
        tapRow(rental);
        // The negative button opens the date editor for the refused rental.
        TestEnv.press(DialogInterface.BUTTON_NEGATIVE);
        View dates = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AlertDialog editor = (AlertDialog) ShadowDialog.getLatestDialog();
        // The arrival label is formatted with an empty value, so the prefix match finds it
        // whatever date it shows.
        text(dates, context.getString(R.string.location_arrival_date, "")).performClick();
        // Thirty and thirty-two days out, the new dates no longer collide with the refused range.
        TestEnv.pick(inDays(30, 15));
        text(dates, context.getString(R.string.location_departure_date, "")).performClick();
        TestEnv.pick(inDays(32, 10));
        editor.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The re-dated write is created on the server as location 4, on the same apartment and
        // with the picked arrival.
        JsonObject redated = TestEnv.await(() -> server.row("locations", 4));
        assertEquals(1, redated.get("appartementId").getAsInt());
        assertEquals(inDays(30, 15).toInstant(), Instant.parse(redated.get("dateDebut").getAsString()));
        // Until the answer is stored, the re-dated write is still listed first.
        TestEnv.await(() -> "CONFIRMED".equals(state(1)));

        // Sequence 1 is now CONFIRMED, so the first rental row found is sequence 2.
        tapRow(rental);
        TestEnv.press(DialogInterface.BUTTON_NEUTRAL);
        // The neutral button asks to abandon, and the positive button confirms it.
        TestEnv.press(DialogInterface.BUTTON_POSITIVE);
        TestEnv.await(() -> "ABANDONED".equals(state(2)));
    }
}
