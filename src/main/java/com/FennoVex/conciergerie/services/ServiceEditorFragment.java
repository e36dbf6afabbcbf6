/*
 * Shows one catalog service read-only, lets a concierge switch to editing, and stores a new or
 * changed service, or a deactivation, as an offline write. An id of 0 means a new service: the
 * form opens straight in edit mode and saves with that id. Otherwise the form fills from the first
 * observed catalog list that holds the id, and later updates are ignored while editing or saving
 * so typed input is not overwritten. The flags ready, editing, canManage and saving decide through
 * setEditing which controls are shown and enabled. Every callback is checked against the session
 * generation captured when the view was created.
 */
package com.FennoVex.conciergerie.services;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;

import com.FennoVex.conciergerie.R;
import com.FennoVex.conciergerie.network.APIClient;
import com.FennoVex.conciergerie.network.APIInterface;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.pojo.CatalogService;
import com.FennoVex.conciergerie.repository.BusinessSyncRepository;
import com.FennoVex.conciergerie.repository.OfflineWrites;
import com.FennoVex.conciergerie.sync.BusinessSync;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.math.BigDecimal;

/** Views one catalog service and creates or modifies it through offline writes. */
public final class ServiceEditorFragment extends Fragment {
    private static final String ARG_ID = "service_id";
    /**
     * Server rate codes in spinner order: save sends the entry at the selected position and
     * renderService selects by matching it, so the catalog_rate_types array must list its labels
     * in this same order.
     */
    private static final String[] RATE_TYPES = {"GRATUIT", "UNITE", "HORAIRE", "PERSONNALISE"};

    private int serviceId;
    /**
     * ready means the form holds data or is new; editing can only be true when canManage is;
     * saving marks a write in flight and blocks further saves and deletes.
     */
    private boolean ready, editing, canManage, saving;
    private long generation;
    private SessionManager session;
    private APIInterface api;
    private MaterialToolbar toolbar;
    private EditText name, description, price, duration;
    private Spinner rate;
    private Button primary, delete;
    private MenuItem saveAction;
    private TextView status;

    /**
     * An id of 0 opens a blank form for a new service; any other id edits that service.
     */
    public static ServiceEditorFragment newInstance(int id) {
        ServiceEditorFragment fragment = new ServiceEditorFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_service_editor, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewCompat.setOnApplyWindowInsetsListener(view, (v, insets) -> {
            int ime = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom;
            int bars = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom;
            // Pads the bottom only by the part of the keyboard above the navigation bar: keyboard
            // 800 and bar 48 give 752; with the keyboard hidden, 0 minus 48 is clamped to 0.
            v.setPadding(0, 0, 0, Math.max(0, ime - bars));
            return insets;
        });
        ViewCompat.requestApplyInsets(view);

        // Read before setEditing runs, since both the title and the delete button depend on
        // whether it is 0.
        serviceId = requireArguments().getInt(ARG_ID);
        session = SessionManager.getInstance(requireContext());
        generation = session.getSessionGeneration();
        api = APIClient.createApi(requireContext());
        toolbar = view.findViewById(R.id.serviceEditorToolbar);
        toolbar.setNavigationOnClickListener(v -> getParentFragmentManager().popBackStack());
        toolbar.inflateMenu(R.menu.service_editor_actions);
        saveAction = toolbar.getMenu().findItem(R.id.catalogServiceSave);
        saveAction.setOnMenuItemClickListener(item -> {
            save();
            return true;
        });
        name = view.findViewById(R.id.catalogServiceName);
        description = view.findViewById(R.id.catalogServiceDescription);
        price = view.findViewById(R.id.catalogServicePrice);
        duration = view.findViewById(R.id.catalogServiceDuration);
        rate = view.findViewById(R.id.catalogServiceRate);
        primary = view.findViewById(R.id.catalogServicePrimary);
        delete = view.findViewById(R.id.catalogServiceDelete);
        status = view.findViewById(R.id.catalogServiceStatus);

        ArrayAdapter<CharSequence> rateAdapter = ArrayAdapter.createFromResource(
                requireContext(), R.array.catalog_rate_types,
                android.R.layout.simple_spinner_item);
        rateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        rate.setAdapter(rateAdapter);
        rate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View selected, int position,
                                       long id) {
                updatePriceVisibility();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                updatePriceVisibility();
            }
        });
        primary.setOnClickListener(v -> setEditing(true));
        delete.setOnClickListener(v -> confirmDelete());
        // Starts from the stored user so controls are right before the confirmation arrives.
        canManage = CatalogLoader.canManage(session);
        if (session.isSessionActive(generation)) {
            BusinessSyncRepository businessRepository = new BusinessSyncRepository(session,
                    generation, api);
            businessRepository.observeConcierge().observe(getViewLifecycleOwner(), confirmed -> {
                canManage = session.getCurrentUser() == null
                        ? Boolean.TRUE.equals(confirmed)
                        : CatalogLoader.canManage(session);
                // Re-applies the mode with the new permission: a new service stays in edit mode,
                // an existing one keeps its current mode, and losing the permission turns editing
                // off.
                setEditing(serviceId == 0 || editing);
            });
        }

        if (serviceId == 0) {
            // A new service needs no data, so the form is ready at once.
            ready = true;
            setEditing(true);
            return;
        }
        setEditing(false);
        if (session.isSessionActive(generation)) {
            new BusinessSyncRepository(session, generation, api).observeCatalog()
                    .observe(getViewLifecycleOwner(), services -> {
                // Skipped while the user is editing or a write is in flight, so a sync refresh
                // cannot overwrite the form.
                if (editing || saving || services == null || !session.isSessionActive(generation)) {
                    return;
                }
                for (CatalogService service : services) {
                    // If the id is never found, ready stays false and the modify, save and delete
                    // controls stay disabled.
                    if (service.getId() == serviceId) {
                        renderService(service);
                        return;
                    }
                }
            });
        }
        BusinessSync.request(requireContext());
    }

    private void renderService(CatalogService service) {
        toolbar.setTitle(service.toString());
        name.setText(service.toString());
        description.setText(service.getDescription());
        price.setText(service.getTarif() == null ? "" :
                BigDecimal.valueOf(service.getTarif().intValue(), 2).toPlainString());
        duration.setText(service.getDureeEstimee() != null ? service.getDureeEstimee().toString() : "");
        for (int i = 0; i < RATE_TYPES.length; i++) {
            // An unknown rate code leaves the spinner on its current selection.
            if (RATE_TYPES[i].equals(service.getTypeTarification())) {
                rate.setSelection(i);
                break;
            }
        }
        ready = true;
        status.setVisibility(View.GONE);
        setEditing(false);
    }

    private void setEditing(boolean enabled) {
        // Editing is granted only to users who may manage, whatever the caller asks.
        editing = enabled && canManage;
        if (serviceId == 0) toolbar.setTitle(R.string.catalog_add);
        name.setEnabled(editing);
        description.setEnabled(editing);
        duration.setEnabled(editing);
        rate.setEnabled(editing);
        updatePriceVisibility();
        // The modify button shows only to managers not yet editing, and delete only for an
        // existing service outside edit mode.
        primary.setVisibility(canManage && !editing ? View.VISIBLE : View.GONE);
        primary.setEnabled(ready && canManage);
        saveAction.setVisible(editing);
        saveAction.setEnabled(ready && canManage);
        delete.setVisibility(canManage && serviceId != 0 && !editing ? View.VISIBLE : View.GONE);
        delete.setEnabled(ready && canManage);
    }

    /** Only per-unit and hourly rates take a price. */
    private void updatePriceVisibility() {
        int selected = rate.getSelectedItemPosition();
        // Positions 1 and 2 are UNITE and HORAIRE in RATE_TYPES; free and custom rates hide the
        // price field.
        boolean paid = selected == 1 || selected == 2;
        price.setVisibility(paid ? View.VISIBLE : View.GONE);
        price.setEnabled(paid && editing);
    }

    private void save() {
        // Also blocks the toolbar action while read-only, before data loads, or during a write.
        if (saving || !ready || !editing) return;
        String serviceName = value(name);
        // The trimmed name must be 1 to 255 characters.
        if (serviceName.isEmpty() || serviceName.length() > 255) {
            name.setError(getString(R.string.catalog_invalid_name));
            return;
        }
        int rateIndex = rate.getSelectedItemPosition();
        if (rateIndex < 0) return;
        Integer cents = null;
        if (rateIndex == 1 || rateIndex == 2) {
            try {
                // A comma is accepted as decimal separator; a negative amount is routed to the
                // same price error as unparsable text.
                BigDecimal amount = new BigDecimal(value(price).replace(',', '.'));
                if (amount.signum() < 0) throw new NumberFormatException();
                // Example: "12,5" becomes 12.5 and then 1250 cents; "12.345" becomes 1234.5, which
                // intValueExact rejects, and so does an amount beyond int range.
                cents = amount.movePointRight(2).intValueExact();
            } catch (NumberFormatException | ArithmeticException exception) {
                price.setError(getString(R.string.catalog_invalid_price));
                return;
            }
        }
        Integer minutes = null;
        if (!value(duration).isEmpty()) {
            try {
                minutes = Integer.parseInt(value(duration));
                // An empty duration sends null; "0" or text gives the duration error.
                if (minutes < 1) throw new NumberFormatException();
            } catch (NumberFormatException exception) {
                duration.setError(getString(R.string.catalog_invalid_duration));
                return;
            }
        }

        JsonObject payload = new JsonObject();
        payload.addProperty("nom", serviceName);
        if (value(description).isEmpty()) {
            // An empty description is sent as an explicit JSON null so it clears the stored value
            // instead of being left out.
            payload.add("description", JsonNull.INSTANCE);
        } else {
            payload.addProperty("description", value(description));
        }
        payload.addProperty("typeTarification", RATE_TYPES[rateIndex]);
        // A null cents or minutes value is written by Gson as JSON null, so free and custom rates
        // clear the price.
        payload.addProperty("tarif", cents);
        payload.addProperty("dureeEstimee", minutes);
        send(payload);
    }

    private void confirmDelete() {
        if (saving || !ready) return;
        new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.catalog_delete_title)
                .setMessage(R.string.catalog_delete_confirm)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.detail_delete, (dialog, button) -> {
                    JsonObject payload = new JsonObject();
                    // Deleting only marks the service inactive; the catalog lists skip inactive
                    // services, so it disappears from them.
                    payload.addProperty("actif", false);
                    send(payload);
                })
                .show();
    }

    private void send(JsonObject payload) {
        // Rechecked here because the dialog button can be pressed after the session or permission
        // changed.
        if (saving || !session.isGenerationCurrent(generation) || !canManage) return;
        // The current view is kept so the callback can tell whether it was replaced or destroyed
        // meanwhile.
        View owner = requireView();
        setSaving(true);
        status.setVisibility(View.GONE);
        new OfflineWrites(requireContext(), session, generation).saveCatalogService(
                serviceId, payload, saved -> {
                    // Results for a destroyed or replaced view, or for an ended session, are
                    // dropped.
                    if (getView() != owner || !session.isSessionActive(generation)) return;
                    saving = false;
                    if (saved) {
                        Toast.makeText(requireContext(), R.string.sync_saved_locally,
                                Toast.LENGTH_SHORT).show();
                        getParentFragmentManager().popBackStack();
                    } else {
                        // setEditing re-enables the controls that setSaving turned off, keeping
                        // the current mode so the user can retry.
                        setEditing(editing);
                        showError(R.string.sync_could_not_save);
                    }
                });
    }

    private void setSaving(boolean enabled) {
        saving = enabled;
        // All actions are disabled whatever the flag; only setEditing turns them back on.
        primary.setEnabled(false);
        saveAction.setEnabled(false);
        delete.setEnabled(false);
    }

    private void showError(int message) {
        status.setText(message);
        status.setVisibility(View.VISIBLE);
    }

    private static String value(EditText field) {
        // Trims surrounding spaces, so blank input counts as empty in every check.
        return field.getText().toString().trim();
    }
}
