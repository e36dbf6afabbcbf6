/*
 * Exercises planning, the rental form and detail, a rental's services and the apartment form, each
 * time through their views up to the seeded backend server. Every test signs in as the concierge
 * and opens MainActivity first. An edit is saved locally first, shown by the "saved locally"
 * toast, and the app's sync pushes it afterwards. For that reason the assertions poll server rows
 * until a field holds the expected value instead of reading them once. Helpers open a rental's
 * detail and wait for its service rows, and wait for a detail toolbar item to become enabled
 * before firing it. Other tests answer dialogs after the rental was deleted from another device,
 * or after the activity saved its state, and check that the dialogs still close or do nothing.
 */
package com.FennoVex.conciergerie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.FennoVex.conciergerie.adders.AddAppartmentActivity;
import com.FennoVex.conciergerie.details.LocationDetailFragment;
import com.FennoVex.conciergerie.network.APIClient;
import com.FennoVex.conciergerie.sync.BusinessSync;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;

import backend.BackendServer;

/** Planning, the rental form and detail, services of a rental, and the apartment form, up to the server. */
@RunWith(RobolectricTestRunner.class)
public class RentalScreensTest {
    /**
     * Wall-clock dates are built here, so picker input and the instants compared against the
     * server agree.
     */
    private static final ZoneId PARIS = ZoneId.of("Europe/Paris");
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        // Resets the server to its seed and clears singletons left by the previous test, before
        // signing in again.
        server = TestEnv.backend();
        TestEnv.signIn(TestEnv.CONCIERGE, TestEnv.CONCIERGE_PASSWORD);
        main = TestEnv.openMain();
    }

    private static ZonedDateTime inDays(int days, int hour) {
        // For example, inDays(4, 11) is four days from today at 11:00 Paris time.
        return LocalDate.now(PARIS).plusDays(days).atTime(hour, 0).atZone(PARIS);
    }

    /** The server's row once the check holds for it (the app's sync pushes the queued write). */
    private JsonObject onServer(String table, int id, String key, String value) throws InterruptedException {
        return TestEnv.await(() -> {
            // A missing row or a field with another value returns null, which keeps await polling
            // until the sync has pushed the write. Values are compared as strings, for example
            // statut REALISEE.
            JsonObject row = server.row(table, id);
            return row != null && value.equals(row.get(key).getAsString()) ? row : null;
        });
    }

    private void savedLocally() throws InterruptedException {
        String saved = context.getString(R.string.sync_saved_locally);
        // Waits for the saved-locally toast text. The reset clears it so that a later call cannot
        // match this toast again.
        TestEnv.await(() -> saved.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    /** Opens the rental's detail and returns its service rows once the record is shown. */
    private ViewGroup openRental(int id) throws InterruptedException {
        // Opening goes through the fragment MainActivity currently shows. The service rows are
        // added only after the record loads, so the container is awaited until it has children.
        LocationDetailFragment.open(TestEnv.shown(main), id);
        ViewGroup services = TestEnv.await(() -> main.findViewById(R.id.locationServices));
        return TestEnv.await(() -> services.getChildCount() > 0 ? services : null);
    }

    private Menu detailMenu(int enabledItem) throws InterruptedException {
        Menu menu = ((Toolbar) main.findViewById(R.id.locationDetailToolbar)).getMenu();
        // Fires the action only once the item is enabled, the state in which a user could tap it.
        TestEnv.await(() -> menu.findItem(enabledItem).isEnabled());
        return menu;
    }

    @Test
    public void planningListsUpcomingDaysAndAnEventOpensItsRental() throws Exception {
        ((ViewPager2) main.findViewById(R.id.homeViewPager)).setCurrentItem(1, false);
        RecyclerView days = TestEnv.await(() -> {
            RecyclerView list = main.findViewById(R.id.recyclerPlanning);
            return list != null && list.getAdapter().getItemCount() > 0 ? list : null;
        });
        // Arrivals and departures from tomorrow on; stay 1's arrival two days ago is left out.
        assertEquals(5, days.getAdapter().getItemCount());
        // The view holder is null until the list has laid out, so it is awaited.
        ViewGroup firstDay = TestEnv.await(() -> days.findViewHolderForAdapterPosition(0)).itemView
                .findViewById(R.id.containerEvents);
        // Opens the first event of the earliest upcoming day. The title check that follows shows
        // it belongs to rental 3.
        firstDay.getChildAt(0).performClick();
        assertTrue(TestEnv.shown(main) instanceof LocationDetailFragment);
        assertEquals(context.getString(R.string.location_detail_title, 3),
                ((Toolbar) main.findViewById(R.id.locationDetailToolbar)).getTitle().toString());
    }

    @Test
    public void aRentalAddedFromTheHomeActionsReachesTheServer() throws Exception {
        // Opens the home actions panel, then the add-rental dialog.
        main.findViewById(R.id.homeActionsToggle).performClick();
        main.findViewById(R.id.homeActionAddRental).performClick();
        AlertDialog form = TestEnv.await(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        // The form is submitted only after its positive button becomes enabled, which happens
        // asynchronously.
        TestEnv.await(() -> form.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        Spinner apartment = form.findViewById(R.id.addLocationApartment);
        // Position 1 of the spinner is the apartment the server stores as id 2.
        apartment.setSelection(1);
        assertTrue(apartment.getSelectedItem().toString().startsWith("Duplex Graslin"));
        ((EditText) form.findViewById(R.id.addLocationTenantName)).setText("Petit");
        // Only the departure is picked, so the arrival keeps the form's default.
        form.findViewById(R.id.addLocationEnd).performClick();
        TestEnv.pick(inDays(4, 11));
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        savedLocally();

        // The new rental becomes server location 4 once the sync has pushed it.
        JsonObject rental = TestEnv.await(() -> server.row("locations", 4));
        assertEquals(2, rental.get("appartementId").getAsInt());
        assertEquals("Petit", rental.getAsJsonObject("locataire").get("nom").getAsString());
        assertEquals(inDays(4, 11).toInstant(), Instant.parse(rental.get("dateFin").getAsString()));
    }

    @Test
    public void theRentalDetailCompletesAServiceEditsTheDatesAndDeletesTheRental() throws Exception {
        // Stay 2 has one hourly service: completing it asks for the time spent.
        View service = openRental(2).getChildAt(0);
        // Completing an hourly service asks for a value, here 45, and the server stores the total
        // that results.
        service.findViewById(R.id.locationServiceComplete).performClick();
        AlertDialog complete = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) complete.findViewById(R.id.serviceActionValue)).setText("45");
        complete.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Returns only once the server has the service as REALISEE, so the amount is read from the
        // finished row.
        JsonObject done = onServer("location_services", 2, "statut", "REALISEE");
        assertEquals(2250, done.get("montantTotal").getAsInt());

        // The edit action opens the date editor. Both dates are re-picked 20 and 22 days out.
        detailMenu(R.id.action_edit_detail).performIdentifierAction(R.id.action_edit_detail, 0);
        AlertDialog dates = (AlertDialog) ShadowDialog.getLatestDialog();
        dates.findViewById(R.id.editLocationArrival).performClick();
        TestEnv.pick(inDays(20, 15));
        dates.findViewById(R.id.editLocationDeparture).performClick();
        TestEnv.pick(inDays(22, 10));
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server's dateDebut must read exactly like Instant.toString of the picked time.
        onServer("locations", 2, "dateDebut", inDays(20, 15).toInstant().toString());

        // After the delete is confirmed, the server row goes away and the app returns to home.
        detailMenu(R.id.action_delete_detail).performIdentifierAction(R.id.action_delete_detail, 0);
        TestEnv.press(DialogInterface.BUTTON_POSITIVE);
        TestEnv.await(() -> server.row("locations", 2) == null);
        assertTrue(TestEnv.shown(main) instanceof HomeFragment);
    }

    @Test
    public void aServiceIsCancelledAndAnotherAddedFromTheDateEditor() throws Exception {
        // Cancels the first service of rental 3 and confirms, so the server marks it ANNULEE.
        ViewGroup services = openRental(3);
        services.getChildAt(0).findViewById(R.id.locationServiceCancel).performClick();
        TestEnv.press(DialogInterface.BUTTON_POSITIVE);
        onServer("location_services", 3, "statut", "ANNULEE");

        detailMenu(R.id.action_edit_detail).performIdentifierAction(R.id.action_edit_detail, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.addLocationService).performClick();
        // Runs the main looper so the add dialog opened by the click is shown before it is fetched
        // as the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        TestEnv.await(() -> add.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        Spinner choice = add.findViewById(R.id.locationServiceSelector);
        // Selects by label. The loop does not stop, so if the label appears twice the last match
        // wins; if it is absent, the default choice stays.
        for (int i = 0; i < choice.getCount(); i++) {
            if (choice.getItemAtPosition(i).toString().equals("Remise des clés")) choice.setSelection(i);
        }
        ((EditText) add.findViewById(R.id.locationServiceQuantity)).setText("2");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        savedLocally();
        // The new service row is 4, linking rental 3 and service 3 with quantity 2.
        JsonObject added = TestEnv.await(() -> server.row("location_services", 4));
        assertEquals(3, added.get("locationId").getAsInt());
        assertEquals(3, added.get("serviceId").getAsInt());
        assertEquals(2, added.get("quantite").getAsInt());
    }

    /** Another device of the account deletes the rental; the next sync takes it off the open detail. */
    private void deletedElsewhere(int id) throws Exception {
        // Deletes through the API as another device would, passing the row's current revision read
        // from the server.
        APIClient.createApi(context).deleteOffline("locations/" + id, "other-device-" + id,
                server.row("locations", id).get("revision").getAsInt()).execute();
        // A sync already running may have read the rental before, so another one follows it.
        BusinessSync.requestAfterWrite(context);
        // The open detail shows its error view once the sync has removed the rental.
        View detail = TestEnv.shown(main).requireView();
        TestEnv.await(() -> detail.findViewById(R.id.locationDetailError).getVisibility() == View.VISIBLE);
    }

    @Test
    public void dialogsAnsweredAfterTheRentalWasDeletedElsewhereDoNothing() throws Exception {
        // A cancel dialog is opened on rental 3, and the rental is deleted elsewhere before the
        // dialog is answered.
        openRental(3).getChildAt(0).findViewById(R.id.locationServiceCancel).performClick();
        AlertDialog cancel = (AlertDialog) ShadowDialog.getLatestDialog();
        deletedElsewhere(3);
        cancel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming then only closes the dialog.
        assertFalse(cancel.isShowing());

        openRental(2);
        detailMenu(R.id.action_edit_detail).performIdentifierAction(R.id.action_edit_detail, 0);
        AlertDialog dates = (AlertDialog) ShadowDialog.getLatestDialog();
        // The date editor stays the latest dialog: tapping add-service after the remote delete
        // opens nothing new.
        deletedElsewhere(2);
        dates.findViewById(R.id.addLocationService).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() == dates);
    }

    @Test
    public void writesAnsweredAfterTheUserLeftTheAppStillCloseTheirDialogs() throws Exception {
        // This bundle only receives saved state and is reused for both writes.
        Bundle state = new Bundle();
        main.findViewById(R.id.homeActionAddRental).performClick();
        AlertDialog form = TestEnv.await(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        TestEnv.await(() -> form.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        form.findViewById(R.id.addLocationEnd).performClick();
        TestEnv.pick(inDays(4, 11));
        // Saving instance state right after submitting mimics leaving the app while the write is
        // still pending.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        savedLocally();
        // The dialog still closes after the state was saved.
        assertFalse(form.isShowing());
        // Clears the saved-state flag so the fragment transactions that open the rental detail are
        // allowed again.
        main.onStateNotSaved();

        openRental(3);
        detailMenu(R.id.action_edit_detail).performIdentifierAction(R.id.action_edit_detail, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.addLocationService).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        TestEnv.await(() -> add.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        ((EditText) add.findViewById(R.id.locationServiceQuantity)).setText("1");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Same check for a service added from the date editor: the state is saved before the
        // answer arrives, and the dialog still closes.
        ShadowInstrumentation.getInstrumentation().callActivityOnSaveInstanceState(main, state);
        savedLocally();
        assertFalse(add.isShowing());
    }

    @Test
    public void aDepartureNotAfterTheArrivalIsRefusedByBothRentalForms() throws Exception {
        main.findViewById(R.id.homeActionAddRental).performClick();
        AlertDialog form = TestEnv.await(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        TestEnv.await(() -> form.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        // Only the arrival is moved, to 10 days out, which leaves the departure not after it.
        form.findViewById(R.id.addLocationStart).performClick();
        TestEnv.pick(inDays(10, 15));
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(context.getString(R.string.add_location_invalid_dates),
                ((TextView) form.findViewById(R.id.addLocationStatus)).getText().toString());
        // The form reports invalid dates and stays open. It is dismissed so the next latest-dialog
        // lookup finds the date editor.
        assertTrue(form.isShowing());
        form.dismiss();

        openRental(1);
        detailMenu(R.id.action_edit_detail).performIdentifierAction(R.id.action_edit_detail, 0);
        AlertDialog dates = (AlertDialog) ShadowDialog.getLatestDialog();
        // The departure goes back to two days ago at 15:00, which is not after rental 1's arrival.
        dates.findViewById(R.id.editLocationDeparture).performClick();
        TestEnv.pick(inDays(-2, 15));
        dates.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(View.VISIBLE, dates.findViewById(R.id.locationDateError).getVisibility());
        assertTrue(dates.isShowing());
        // Neither refused form sent a create or a patch of the rental to the server.
        assertEquals(0, server.requestCount("POST locations") + server.requestCount("PATCH locations/1"));
    }

    @Test
    public void theApartmentFormCreatesAnApartmentAndEditsAnotherKeepingItsKits() throws Exception {
        main.findViewById(R.id.homeActionAddApartment).performClick();
        // Robolectric only records the started intent, so the form is built from that intent by
        // hand.
        Intent create = shadowOf(main).getNextStartedActivity();
        AddAppartmentActivity form = Robolectric.buildActivity(AddAppartmentActivity.class, create).setup().get();
        ((EditText) form.findViewById(R.id.txtAppartmentName)).setText("Loft Feydeau");
        ((EditText) form.findViewById(R.id.txtAddress)).setText("allée Duguay-Trouin, Nantes");
        ((EditText) form.findViewById(R.id.txtAppartmentNumber)).setText("5");
        View submit = form.findViewById(R.id.btnAppartmentAdd);
        TestEnv.await(submit::isEnabled);
        submit.performClick();
        // The form finishes after submit. The new apartment, row 4, belongs to owner 1.
        TestEnv.await(form::isFinishing);
        assertEquals(1, onServer("appartements", 4, "nom", "Loft Feydeau").get("proprietaireId").getAsInt());

        Intent edit = new Intent(context, AddAppartmentActivity.class).putExtra(AddAppartmentActivity.EXTRA_APPARTEMENT_ID, 2);
        AddAppartmentActivity editor = Robolectric.buildActivity(AddAppartmentActivity.class, edit).setup().get();
        TextView name = editor.findViewById(R.id.txtAppartmentName);
        // Waits for the stored name to load, so the edit is not overwritten.
        TestEnv.await(() -> "Duplex Graslin".contentEquals(name.getText()));
        name.setText("Duplex Graslin rénové");
        View save = editor.findViewById(R.id.btnAppartmentAdd);
        TestEnv.await(save::isEnabled);
        save.performClick();
        JsonObject edited = onServer("appartements", 2, "nom", "Duplex Graslin rénové");
        // Only the name changed: the kit count and the place remain as the seed had them.
        assertEquals(1, edited.get("nbKitDispo").getAsInt());
        assertEquals("place Graslin, Nantes", edited.get("lieu").getAsString());
    }
}
