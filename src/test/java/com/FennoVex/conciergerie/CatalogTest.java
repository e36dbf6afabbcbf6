/*
 * Robolectric tests for the service catalog list and the service editor, reached from the home
 * screen's manage-services action. Helpers open a service by name once the list holds it, and poll
 * the backend until a services row carries an expected value. Together they let each test act in
 * the UI and then check what the server stored. The concierge account can list, create, edit and
 * deactivate services, while the owner account gets the same screens with every editing control
 * hidden.
 */
package com.FennoVex.conciergerie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;

import com.FennoVex.conciergerie.services.ServiceCatalogFragment;
import com.FennoVex.conciergerie.services.ServiceEditorFragment;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/** The service catalog and its editor, from the home actions to the server. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private MainActivity main;

    @Before
    public void backend() throws Exception {
        server = TestEnv.backend();
    }

    private void openCatalog(String email, String password) throws Exception {
        TestEnv.signIn(email, password);
        main = TestEnv.openMain();
        main.findViewById(R.id.homeActionManageServices).performClick();
    }

    /**
     * Names come from each item's toString, in list order.
     */
    private List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(list.getItemAtPosition(i).toString());
        return names;
    }

    /** Opens the service from the catalog list once listed, and waits for its name in the editor. */
    private EditText open(String name) throws InterruptedException {
        ListView list = TestEnv.await(() -> TestEnv.shown(main) instanceof ServiceCatalogFragment
                ? main.findViewById(R.id.catalogList) : null);
        // The lambda yields null until the name is listed, then its row index.
        int row = TestEnv.await(() -> names(list).contains(name) ? names(list).indexOf(name) : null);
        list.performItemClick(null, row, row);
        EditText field = TestEnv.await(() -> main.findViewById(R.id.catalogServiceName));
        // Waiting for the name shows the editor has loaded the chosen service and not an empty
        // form.
        TestEnv.await(() -> name.contentEquals(field.getText()));
        return field;
    }

    /**
     * Polls until the row exists and its key, read as a string, equals the value. Numbers are
     * therefore compared as text such as "5000", and booleans as "false".
     */
    private JsonObject onServer(int id, String key, String value) throws InterruptedException {
        return TestEnv.await(() -> {
            JsonObject row = server.row("services", id);
            return row != null && value.equals(row.get(key).getAsString()) ? row : null;
        });
    }

    /**
     * Saving goes through the editor toolbar's menu item, the same item the owner test expects to
     * be hidden.
     */
    private void save() {
        ((Toolbar) main.findViewById(R.id.serviceEditorToolbar)).getMenu().performIdentifierAction(R.id.catalogServiceSave, 0);
    }

    /**
     * The concierge sees four active services sorted by name. An opened service shows its price
     * with two decimals and a name field that cannot be edited.
     */
    @Test
    public void theCatalogListsActiveServicesByNameAndOpensOneReadOnly() throws Exception {
        openCatalog(TestEnv.CONCIERGE, TestEnv.CONCIERGE_PASSWORD);
        ListView list = TestEnv.await(() -> TestEnv.shown(main) instanceof ServiceCatalogFragment
                ? main.findViewById(R.id.catalogList) : null);
        TestEnv.await(() -> list.getCount() == 4);
        assertEquals(List.of("Accueil voyageurs", "Ménage", "Petite réparation", "Remise des clés"), names(list));
        assertEquals(View.VISIBLE, main.findViewById(R.id.catalogAdd).getVisibility());

        EditText name = open("Ménage");
        assertTrue(TestEnv.shown(main) instanceof ServiceEditorFragment);
        assertEquals("45.00", ((EditText) main.findViewById(R.id.catalogServicePrice)).getText().toString());
        assertFalse(name.isEnabled());
    }

    /**
     * "12.345" is rejected with catalog_invalid_price before anything is saved. "12,5" is accepted
     * and stored as tarif 1250, and the spinner's second rate is stored as "UNITE". The new
     * service gets id 5. A price of 50 for Ménage is stored as 5000 on row 1. Deleting Petite
     * réparation leaves row 4 on the server with actif false.
     */
    @Test
    public void theEditorCreatesEditsAndDeletesServices() throws Exception {
        openCatalog(TestEnv.CONCIERGE, TestEnv.CONCIERGE_PASSWORD);
        TestEnv.<View>await(() -> main.findViewById(R.id.catalogAdd)).performClick();
        EditText name = TestEnv.await(() -> main.findViewById(R.id.catalogServiceName));
        name.setText("Blanchisserie");
        ((Spinner) main.findViewById(R.id.catalogServiceRate)).setSelection(1);
        EditText price = main.findViewById(R.id.catalogServicePrice);
        price.setText("12.345");
        save();
        assertEquals(context.getString(R.string.catalog_invalid_price), price.getError().toString());
        price.setText("12,5");
        ((EditText) main.findViewById(R.id.catalogServiceDuration)).setText("30");
        save();
        JsonObject created = onServer(5, "nom", "Blanchisserie");
        assertEquals("UNITE", created.get("typeTarification").getAsString());
        assertEquals(1250, created.get("tarif").getAsInt());
        assertEquals(30, created.get("dureeEstimee").getAsInt());

        open("Ménage");
        main.findViewById(R.id.catalogServicePrimary).performClick();
        ((EditText) main.findViewById(R.id.catalogServicePrice)).setText("50");
        save();
        onServer(1, "tarif", "5000");

        open("Petite réparation");
        main.findViewById(R.id.catalogServiceDelete).performClick();
        TestEnv.press(DialogInterface.BUTTON_POSITIVE);
        onServer(4, "actif", "false");
    }

    /**
     * For the owner, the add, primary and delete controls are gone and the save item is hidden.
     */
    @Test
    public void anOwnerReadsTheCatalogWithoutWaysToChangeIt() throws Exception {
        openCatalog("owner@example.test", "owner-pass");
        View add = TestEnv.await(() -> main.findViewById(R.id.catalogAdd));
        assertEquals(View.GONE, add.getVisibility());
        open("Ménage");
        assertEquals(View.GONE, main.findViewById(R.id.catalogServicePrimary).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.catalogServiceDelete).getVisibility());
        assertFalse(((Toolbar) main.findViewById(R.id.serviceEditorToolbar)).getMenu()
                .findItem(R.id.catalogServiceSave).isVisible());
    }
}
