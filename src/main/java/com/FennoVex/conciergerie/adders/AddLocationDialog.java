/*
 * Dialog that collects an apartment, arrival and departure times and optional tenant details, then
 * passes a LocationCreateRequest to OfflineWrites.createRental. Once the dialog is shown, it
 * observes the current user's apartments in the local database, and the save button stays disabled
 * until that list is non-empty. Dates are held as ZonedDateTime in RentalDatePicker.ZONE, are
 * edited through RentalDatePicker, and survive recreation as epoch milliseconds. The saving flag
 * and the generation captured in onCreateDialog gate every async step, so double taps and results
 * from a stale session are ignored.
 */
package com.FennoVex.conciergerie.adders;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.FennoVex.conciergerie.R;
import com.FennoVex.conciergerie.database.AppartementEntity;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.repository.OfflineWrites;
import com.FennoVex.conciergerie.sync.BusinessSync;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.ArrayList;
import java.util.List;

/** Dialog creating a rental; dates are picked in {@link RentalDatePicker#ZONE} and sent as instants. */
public final class AddLocationDialog extends DialogFragment {
    /**
     * Fragment tag that open uses to avoid stacking a second copy of the dialog.
     */
    private static final String TAG = "add_location";
    private static final DateTimeFormatter DATE_TIME =
            DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT);
    private SessionManager sessions;
    private long generation;
    private Spinner apartmentPicker;
    private TextView status;
    private Button startButton;
    private Button endButton;
    private EditText name;
    private EditText firstName;
    private EditText phone;
    /**
     * True while a write is pending; it blocks resubmission and keeps the save button off when the
     * apartment list refreshes.
     */
    private boolean saving;
    private ZonedDateTime arrival;
    private ZonedDateTime departure;
    /**
     * Apartment id restored from state, used to reselect that apartment until the spinner has its
     * own selection.
     */
    private int chosenApartment;

    public static void open(FragmentManager manager) {
        if (manager.findFragmentByTag(TAG) == null) new AddLocationDialog()
                .show(manager, TAG);
    }

    @Override public Dialog onCreateDialog(Bundle savedInstance) {
        sessions = SessionManager.getInstance(requireContext());
        generation = sessions.getSessionGeneration();
        // Default arrival is one hour from now with seconds cleared: at 14:37:22 it becomes
        // 15:37:00.
        arrival = ZonedDateTime.now(RentalDatePicker.ZONE).plusHours(1)
                .withSecond(0).withNano(0);
        // Default departure is 10:00 on the day after arrival, so a 23:30 start gives an arrival
        // at 00:30 and a departure at 10:00 the following day.
        departure = arrival.plusDays(1).withHour(10).withMinute(0);
        if (savedInstance != null) {
            arrival = restore(savedInstance, "arrival", arrival);
            departure = restore(savedInstance, "departure", departure);
            chosenApartment = savedInstance.getInt("apartment");
        }
        View form = requireActivity().getLayoutInflater().inflate(
                R.layout.dialog_add_location, null);
        apartmentPicker = form.findViewById(R.id.addLocationApartment);
        status = form.findViewById(R.id.addLocationStatus);
        startButton = form.findViewById(R.id.addLocationStart);
        endButton = form.findViewById(R.id.addLocationEnd);
        name = form.findViewById(R.id.addLocationTenantName);
        firstName = form.findViewById(R.id.addLocationTenantFirstName);
        phone = form.findViewById(R.id.addLocationTenantPhone);
        renderDates();
        // Each picker writes its value back into the field and relabels both buttons; the order of
        // the two dates is checked only on submit.
        startButton.setOnClickListener(view -> RentalDatePicker.pick(requireContext(),
                arrival, value -> {
                    arrival = value;
                    renderDates();
                }));
        endButton.setOnClickListener(view -> RentalDatePicker.pick(requireContext(),
                departure, value -> {
                    departure = value;
                    renderDates();
                }));
        // The positive button gets a null listener here and a real one on show, because a
        // builder-set listener would dismiss the dialog even when validation fails.
        AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.add_location_title)
                .setView(form)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.detail_save, null)
                .create();
        dialog.setOnShowListener(shown -> {
            // Save stays off until showApartments sees a non-empty list.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setOnClickListener(view -> submit(dialog));
            if (!sessions.isSessionActive(generation)) {
                showStatus(R.string.add_location_access_error);
                return;
            }
            // Observed with the fragment as lifecycle owner, so each database change re-runs
            // showApartments while the dialog is alive.
            sessions.getDatabase(generation).appartementDao()
                    .observeForUser(sessions.getCurrentUserId())
                    .observe(this, this::showApartments);
            BusinessSync.request(requireContext());
        });
        return dialog;
    }

    private void showApartments(List<AppartementEntity> apartments) {
        // Emissions after logout or after the dialog is gone are ignored.
        if (!sessions.isSessionActive(generation) || getDialog() == null) return;
        ApartmentChoice selected = (ApartmentChoice) apartmentPicker.getSelectedItem();
        // Keeps the current choice across re-emissions; before the first selection the restored
        // chosenApartment is used.
        int preserved = selected == null ? chosenApartment : selected.id();
        List<ApartmentChoice> choices = new ArrayList<>(apartments.size());
        for (AppartementEntity apartment : apartments) {
            choices.add(new ApartmentChoice(
                    apartment.serverId, apartment.name, apartment.address));
        }
        ArrayAdapter<ApartmentChoice> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_spinner_dropdown_item, choices);
        apartmentPicker.setAdapter(adapter);
        // If the preserved id is not in the new list, the adapter's first item stays selected.
        for (int i = 0; i < choices.size(); i++) {
            if (choices.get(i).id() == preserved) apartmentPicker.setSelection(i);
        }
        status.setVisibility(choices.isEmpty() ? View.VISIBLE : View.GONE);
        if (choices.isEmpty()) status.setText(R.string.add_location_no_apartment);
        ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
                .setEnabled(!choices.isEmpty() && !saving);
    }

    private void submit(AlertDialog dialog) {
        // Ignores a second tap while a write is pending and any tap after the session ended.
        if (saving || !sessions.isSessionActive(generation)) return;
        ApartmentChoice apartment = (ApartmentChoice) apartmentPicker.getSelectedItem();
        if (apartment == null) {
            showStatus(R.string.add_location_no_apartment);
            return;
        }
        // Departure must be strictly later; equal instants are rejected as well.
        if (!departure.isAfter(arrival)) {
            showStatus(R.string.add_location_invalid_dates);
            return;
        }
        saving = true;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        status.setVisibility(View.GONE);
        // Tenant text goes in untrimmed; LocationCreateRequest trims it and decides whether to
        // send a tenant at all.
        LocationCreateRequest request = new LocationCreateRequest(apartment.id(),
                arrival.toInstant(), departure.toInstant(), name.getText().toString(),
                firstName.getText().toString(), phone.getText().toString());
        new OfflineWrites(requireContext(), sessions, generation)
                .createRental(apartment.id(), request, saved -> {
                    // Cleared before the checks below, so the flag resets even when the dialog is
                    // already gone.
                    saving = false;
                    // The result is dropped if the fragment was detached, the dialog was
                    // recreated, or the session changed during the save.
                    if (!isAdded() || getDialog() != dialog
                            || !sessions.isSessionActive(generation)) return;
                    if (saved) {
                        Toast.makeText(requireContext(), R.string.sync_saved_locally,
                                Toast.LENGTH_SHORT).show();
                        dismissAllowingStateLoss();
                    } else {
                        showStatus(R.string.sync_could_not_save);
                        // Re-enabled only if apartments are still listed, keeping the same rule as
                        // showApartments.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(
                                apartmentPicker.getCount() > 0);
                    }
                });
    }

    private void showStatus(int message) {
        status.setText(message);
        status.setVisibility(View.VISIBLE);
    }

    private void renderDates() {
        // Uses the configuration's first locale, so the short date-time pattern follows the device
        // language.
        DateTimeFormatter formatter = DATE_TIME.withLocale(
                getResources().getConfiguration().getLocales().get(0));
        startButton.setText(getString(R.string.location_arrival_date,
                arrival.format(formatter)));
        endButton.setText(getString(R.string.location_departure_date,
                departure.format(formatter)));
    }

    /**
     * Reads epoch milliseconds back into ZONE; if the key is missing, the fallback's own instant
     * is returned unchanged.
     */
    private static ZonedDateTime restore(Bundle state, String key,
                                        ZonedDateTime fallback) {
        return Instant.ofEpochMilli(state.getLong(key,
                fallback.toInstant().toEpochMilli())).atZone(RentalDatePicker.ZONE);
    }

    /**
     * Dates are stored as instants, so a zone change between save and restore keeps the same
     * moment.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("arrival", arrival.toInstant().toEpochMilli());
        outState.putLong("departure", departure.toInstant().toEpochMilli());
        ApartmentChoice selected = (ApartmentChoice) apartmentPicker.getSelectedItem();
        outState.putInt("apartment", selected == null ? chosenApartment : selected.id());
    }

    private record ApartmentChoice(int id, String name, String address) {
        @Override public String toString() {
            // A blank or null address shows only the name, e.g. "Studio"; otherwise the label is
            // "Studio · address".
            return address == null || address.trim().isEmpty()
                    ? String.valueOf(name) : name + " · " + address;
        }
    }
}
