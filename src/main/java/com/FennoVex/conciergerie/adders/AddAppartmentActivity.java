/*
 * Form that creates an apartment or, when the intent carries a non-zero apartment id, edits that
 * apartment, then hands the request to OfflineWrites for local saving. Every async path checks the
 * session generation captured in onCreate, so results from an older login are dropped. In edit
 * mode the cached apartment fills the fields once, and only then are owners loaded. In create mode
 * owners load at once. Owners come from both the local cache and a network call: the network list
 * is shown only until the cache has emitted, after which later network results are ignored. Submit
 * stays disabled until the owner spinner holds at least one entry.
 */
package com.FennoVex.conciergerie.adders;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.FennoVex.conciergerie.AccountProtectedActivity;
import com.FennoVex.conciergerie.R;
import com.FennoVex.conciergerie.network.APIClient;
import com.FennoVex.conciergerie.network.APIInterface;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.pojo.Proprietaire;
import com.FennoVex.conciergerie.pojo.User;
import com.FennoVex.conciergerie.repository.BusinessSyncRepository;
import com.FennoVex.conciergerie.repository.OfflineWrites;
import com.FennoVex.conciergerie.sync.BusinessSync;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddAppartmentActivity extends AccountProtectedActivity {

    /**
     * Intent extra read with default 0; 0 means create mode, and any other value is the id of the
     * apartment to edit.
     */
    public static final String EXTRA_APPARTEMENT_ID = "appartement_id";
    /**
     * Bundle key for the selected owner id, so the choice survives recreation.
     */
    private static final String STATE_OWNER = "owner_id";

    private SessionManager session;
    private APIInterface api;
    private Spinner owners;
    private Button submit;
    /**
     * Last network owners call, kept so onDestroy can cancel it; isCurrent then drops its late
     * callback.
     */
    private Call<List<Proprietaire>> load;
    /**
     * Session generation captured in onCreate; every callback compares against it before touching
     * the UI.
     */
    private long generation;
    /**
     * Set on the first usable apartment emission so later re-emissions do not overwrite what the
     * user typed.
     */
    private boolean cachedDetails;
    /**
     * Set once the cached owner list has been shown; from then on the network result is ignored.
     */
    private boolean cachedOwners;

    private int apartmentId;
    /**
     * Kit count copied from the loaded apartment so an edit sends it back unchanged; stays 0 when
     * creating.
     */
    private int kits;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_add_appartment);
        // Pads the root view by the system bar insets, since edge-to-edge drawing would otherwise
        // put content under the bars.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
            Insets bars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(bars.left, bars.top, bars.right, bars.bottom);
            return insets;
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        session = SessionManager.getInstance(this);
        generation = session.getSessionGeneration();
        api = APIClient.createApi(this);
        owners = findViewById(R.id.proprietaireSpinner);
        submit = findViewById(R.id.btnAppartmentAdd);
        // Enabled only by showOwners when at least one owner can be chosen.
        submit.setEnabled(false);
        submit.setOnClickListener(view -> submit());

        apartmentId = getIntent().getIntExtra(EXTRA_APPARTEMENT_ID, 0);
        // 0 means no saved choice; showOwners then falls back to the apartment's own owner, if
        // any.
        int selectedOwner = savedInstanceState == null ? 0 : savedInstanceState.getInt(STATE_OWNER);
        if (apartmentId == 0) {
            loadOwners(null, selectedOwner);
            return;
        }

        setTitle(R.string.edit_apartment_title);
        toolbar.setTitle(R.string.edit_apartment_title);
        submit.setText(R.string.detail_save);
        // With no active session nothing loads, so the form stays empty and submit stays disabled.
        if (!session.isSessionActive(generation)) return;
        new BusinessSyncRepository(session, generation, api).observeApartment(apartmentId).observe(this, apartment -> {
            // A null apartment, a second emission or a stale session is ignored; only the first
            // usable value fills the form.
            if (apartment == null || cachedDetails || !session.isSessionActive(generation)) return;
            cachedDetails = true;
            kits = apartment.getNbKitsDispo();
            // After recreation the EditTexts already hold the user's restored text, so it is not
            // replaced with cached values.
            if (savedInstanceState == null) {
                field(R.id.txtAppartmentName).setText(apartment.getNom());
                field(R.id.txtAddress).setText(apartment.getLieu());
                field(R.id.txtAppartmentNumber).setText(apartment.getNumero());
                field(R.id.txtKeyCode).setText(apartment.getCodeCle());
                field(R.id.txtDoorCode).setText(apartment.getCodePorte());
            }
            // Owners load only now, so the apartment's current owner can be appended to the list
            // if it is missing there.
            loadOwners(apartment.getProprietaire(), selectedOwner);
        });
        BusinessSync.request(this);
    }

    private void loadOwners(Proprietaire originalOwner, int selectedOwner) {
        if (session.isSessionActive(generation)) {
            new BusinessSyncRepository(session, generation, api).observeOwners().observe(this, cached -> {
                // Only the first non-null cache emission is used, and only while the captured
                // session is still active.
                if (cachedOwners || cached == null || !session.isSessionActive(generation)) {
                    return;
                }
                cachedOwners = true;
                // A spinner that already shows the network list keeps its selection: if the user
                // picked owner 5, the cache list reopens on 5.
                Proprietaire current = (Proprietaire) owners.getSelectedItem();
                showOwners(cached, originalOwner, current == null
                        ? selectedOwner : current.getProprietaireId());
            });
        }
        (load = api.getProprietaires()).enqueue(result(response -> {
            if (cachedOwners) {
                return;
            }
            if (response.isSuccessful() && response.body() != null) {
                showOwners(response.body(), originalOwner, selectedOwner);
            } else {
                showError();
            }
        }));
    }

    private void showOwners(List<Proprietaire> accounts, Proprietaire originalOwner,
                            int selectedOwner) {
        // Copy so that appending the original owner never changes the list that was passed in.
        List<Proprietaire> choices = new ArrayList<>(accounts);
        if (originalOwner != null) {
            if (selectedOwner == 0) {
                // With no saved choice, edit mode preselects the apartment's current owner.
                selectedOwner = originalOwner.getProprietaireId();
            }
            // Keeps the current owner selectable: if the list has ids 1 and 2 and the apartment
            // belongs to 9, the choices become 1, 2, 9.
            if (findOwner(choices, originalOwner.getProprietaireId()) < 0) {
                choices.add(originalOwner);
            }
        }
        ArrayAdapter<Proprietaire> adapter = new ArrayAdapter<>(
                this, android.R.layout.simple_spinner_item, choices);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        owners.setAdapter(adapter);
        int index = findOwner(choices, selectedOwner);
        // When the id is not found, the spinner stays on the adapter's first item.
        if (index >= 0) owners.setSelection(index);
        User current = session.getCurrentUser();
        // A user of type PROPRIETAIRE cannot change the owner; with no current user the spinner
        // stays enabled.
        owners.setEnabled(current == null || !"PROPRIETAIRE".equals(current.getType()));
        submit.setEnabled(!choices.isEmpty());
    }

    /**
     * Linear scan returning the index of the first owner with this id, or -1 when none matches.
     */
    private static int findOwner(List<Proprietaire> choices, int id) {
        for (int i = 0; i < choices.size(); i++) {
            if (choices.get(i).getProprietaireId() == id) return i;
        }
        return -1;
    }

    private void submit() {
        EditText name = field(R.id.txtAppartmentName);
        EditText address = field(R.id.txtAddress);
        EditText number = field(R.id.txtAppartmentNumber);
        // Validate all fields without short-circuit evaluation to show every error.
        boolean valid = required(name)
                & required(address)
                & required(number);
        Proprietaire proprietaire = (Proprietaire) owners.getSelectedItem();
        // Missing text fields already show their errors; with no owner selected the click does
        // nothing.
        if (!valid || proprietaire == null) return;

        // Key and door codes are optional and may be sent as empty strings; apartmentId 0 below
        // means create.
        AppartementCreateDTO request = new AppartementCreateDTO(proprietaire,
                value(name), value(address), value(number),
                value(field(R.id.txtKeyCode)), value(field(R.id.txtDoorCode)), kits);
        // Disabled before the save starts so a second tap cannot queue a duplicate write.
        submit.setEnabled(false);
        if (!session.isSessionActive(generation)) return;
        new OfflineWrites(this, session, generation).saveApartment(apartmentId, request,
                proprietaire, saved -> {
                    // The save can finish after the activity has closed or the session has ended;
                    // in that case the result is dropped.
                    if (isFinishing() || isDestroyed() || !session.isSessionActive(generation)) {
                        return;
                    }
                    if (saved) {
                        Toast.makeText(this, R.string.sync_saved_locally, Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        submit.setEnabled(true);
                        Toast.makeText(this, R.string.sync_could_not_save, Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Wraps a Retrofit callback so success and failure both pass isCurrent first; any failure
     * shows the generic access error.
     */
    private <T> Callback<T> result(Consumer<Response<T>> success) {
        return new Callback<T>() {
            @Override public void onResponse(Call<T> call, Response<T> response) {
                if (isCurrent(call)) success.accept(response);
            }
            @Override public void onFailure(Call<T> call, Throwable cause) {
                if (isCurrent(call)) showError();
            }
        };
    }

    private boolean isCurrent(Call<?> call) {
        // Rejects calls cancelled in onDestroy, a closing activity and a session generation that
        // has changed since onCreate.
        return !call.isCanceled() && !isFinishing() && !isDestroyed()
                && session.isGenerationCurrent(generation);
    }

    private void showError() {
        Toast.makeText(this, R.string.error_api_access, Toast.LENGTH_LONG).show();
    }

    private EditText field(int id) { return findViewById(id); }

    /**
     * Because value trims, text made only of spaces also counts as empty and gets the error.
     */
    private boolean required(EditText field) {
        if (!value(field).isEmpty()) return true;
        field.setError(getString(R.string.error_empty_fields));
        return false;
    }

    private static String value(EditText field) { return field.getText().toString().trim(); }

    @Override protected void onSaveInstanceState(Bundle outState) {
        // The key is written only when something is selected; otherwise getInt in onCreate returns
        // 0.
        Proprietaire selected = (Proprietaire) owners.getSelectedItem();
        if (selected != null) outState.putInt(STATE_OWNER, selected.getProprietaireId());
        super.onSaveInstanceState(outState);
    }

    @Override public boolean onSupportNavigateUp() { finish(); return true; }
    @Override protected void onDestroy() {
        // Cancelling makes call.isCanceled() true, so the wrapped callback ignores any response
        // still in flight.
        if (load != null) load.cancel();
        super.onDestroy();
    }
}
