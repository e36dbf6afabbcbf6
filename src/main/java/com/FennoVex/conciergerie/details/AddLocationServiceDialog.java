/*
 * Shows a dialog where the user picks an active catalog service and a quantity to add to the
 * location whose ID is passed in its arguments. The session generation is captured when the dialog
 * is built and checked again before loading, before saving and when the save result arrives, so
 * work from a changed session is dropped. onStart observes the catalog and requests a sync. The
 * add button stays disabled until a non-empty list is shown.
 */
package com.FennoVex.conciergerie.details;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;

import com.FennoVex.conciergerie.R;
import com.FennoVex.conciergerie.network.APIClient;
import com.FennoVex.conciergerie.network.APIInterface;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.pojo.CatalogService;
import com.FennoVex.conciergerie.repository.BusinessSyncRepository;
import com.FennoVex.conciergerie.repository.OfflineWrites;
import com.FennoVex.conciergerie.sync.BusinessSync;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.List;
import java.util.stream.Collectors;

public final class AddLocationServiceDialog extends DialogFragment {
    static final String RESULT = "location_service_added";

    private static final String LOCATION_ID = "location_id";

    private SessionManager session;
    private APIInterface api;
    /**
     * Captured once in onCreateDialog, and every later session check compares against it.
     */
    private long generation;
    private Spinner selector;
    private EditText quantity;
    private TextView status;
    /**
     * Set when a write starts and cleared only on failure. While it is set, catalog updates are
     * ignored and submit returns early, so a second write cannot start.
     */
    private boolean saving;
    /** The catalog observed since the last start; the next start stops observing it. */
    private LiveData<List<CatalogService>> observedCatalog;

    static AddLocationServiceDialog newInstance(int locationId) {
        AddLocationServiceDialog fragment = new AddLocationServiceDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(LOCATION_ID, locationId);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        session = SessionManager.getInstance(requireContext());
        generation = session.getSessionGeneration();
        api = APIClient.createApi(requireContext());
        View content = getLayoutInflater().inflate(R.layout.dialog_add_location_service, null);
        selector = content.findViewById(R.id.locationServiceSelector);
        quantity = content.findViewById(R.id.locationServiceQuantity);
        status = content.findViewById(R.id.locationServiceStatus);

        return new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.location_add_service)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.add, null)
                .create();
    }

    @Override
    public void onStart() {
        super.onStart();
        AlertDialog dialog = (AlertDialog) requireDialog();
        // Buttons exist only once the dialog has started. Replacing the add button's own click
        // listener stops the dialog from closing by itself, so a bad quantity can keep it open.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> submit());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        if (!session.isSessionActive(generation)) {
            return;
        }

        if (observedCatalog != null) observedCatalog.removeObservers(this);
        (observedCatalog = new BusinessSyncRepository(session, generation, api).observeCatalog())
                .observe(this, catalog -> {
                    // Ignored while saving so that a late catalog update cannot re-enable the add
                    // button during a write.
                    if (!isAdded() || getDialog() == null || saving) {
                        return;
                    }
                    // A null catalog stays null, which showServices reports as a load error.
                    // Otherwise only active services are kept.
                    showServices(catalog == null ? null : catalog.stream()
                            .filter(CatalogService::isActif)
                            .collect(Collectors.toList()));
                });
        BusinessSync.request(requireContext());
    }

    private void showServices(List<CatalogService> services) {
        // A null or empty update withdraws an earlier list: the status shows and adding stops.
        status.setVisibility(View.VISIBLE);
        selector.setEnabled(false);
        ((AlertDialog) requireDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        if (services == null) {
            status.setText(R.string.location_catalog_error);
            return;
        }
        if (services.isEmpty()) {
            status.setText(R.string.location_catalog_empty);
            return;
        }
        ArrayAdapter<CatalogService> adapter = new ArrayAdapter<>(
                requireContext(),
                android.R.layout.simple_spinner_item,
                services);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        selector.setAdapter(adapter);
        selector.setEnabled(true);
        status.setVisibility(View.GONE);
        ((AlertDialog) requireDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
    }

    private void submit() {
        CatalogService service = (CatalogService) selector.getSelectedItem();
        if (service == null || saving || !session.isGenerationCurrent(generation)) {
            return;
        }

        int requestedQuantity;
        try {
            // The trimmed text must be a whole number of at least 1. " 3" gives 3, while "0",
            // "-2", "" or "1.5" all set the field error and return with the dialog still open.
            requestedQuantity = Integer.parseInt(quantity.getText().toString().trim());
            if (requestedQuantity < 1) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException exception) {
            quantity.setError(getString(R.string.location_invalid_service_quantity));
            return;
        }

        AlertDialog dialog = (AlertDialog) requireDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(false);
        // Both buttons and back cancelling are locked before the write so the dialog cannot close
        // or resubmit while it runs. showAddError undoes all three.
        setCancelable(false);
        status.setText(R.string.location_service_adding);
        status.setVisibility(View.VISIBLE);
        saving = true;
        new OfflineWrites(requireContext(), session, generation).assignService(
                requireArguments().getInt(LOCATION_ID),
                service,
                requestedQuantity,
                saved -> {
                    // The result is dropped unless the dialog captured at submit is still the one
                    // shown and the same session is still active.
                    if (!isAdded() || getDialog() != dialog || !session.isSessionActive(generation)) {
                        return;
                    }
                    if (saved) {
                        Toast.makeText(
                                requireContext(),
                                R.string.sync_saved_locally,
                                Toast.LENGTH_SHORT).show();
                        dismissAllowingStateLoss();
                    } else {
                        showAddError();
                    }
                });
    }

    private void showAddError() {
        // Clears saving so a retry and catalog updates work again. The status line stays visible,
        // now showing the failure.
        saving = false;
        AlertDialog dialog = (AlertDialog) requireDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setEnabled(true);
        setCancelable(true);
        status.setText(R.string.sync_could_not_save);
    }
}
