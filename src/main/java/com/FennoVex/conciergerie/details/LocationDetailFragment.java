/*
 * Shows one rental record, chosen by an id passed in the fragment arguments, and lets the user
 * edit its dates, delete it, or complete or cancel its planned services. open() creates the
 * fragment and pushes it onto the back stack. onViewCreated records the session generation, sets
 * up the toolbar and subscribes to repository LiveData, and every emission re-renders the screen
 * through render(). Every write goes through OfflineWrites and shares one saving flag: the entry
 * points set it and disable the actions, and finishWrite clears it only while the same view and
 * session generation are still current. onDestroyView drops location, writes and toolbar so late
 * callbacks find nothing to update.
 */
package com.FennoVex.conciergerie.details;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.FennoVex.conciergerie.R;
import com.FennoVex.conciergerie.adders.LocationDates;
import com.FennoVex.conciergerie.adders.PrestationActionRequest;
import com.FennoVex.conciergerie.adders.RentalDatePicker;
import com.FennoVex.conciergerie.network.APIClient;
import com.FennoVex.conciergerie.network.APIInterface;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.pojo.LocationDetail;
import com.FennoVex.conciergerie.pojo.LocationServiceSummary;
import com.FennoVex.conciergerie.pojo.User;
import com.FennoVex.conciergerie.repository.BusinessSyncRepository;
import com.FennoVex.conciergerie.repository.OfflineWrites;
import com.FennoVex.conciergerie.sync.BusinessSync;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputLayout;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Currency;
import java.util.List;

public class LocationDetailFragment extends Fragment {
    private static final String ARG_ID = "location_id";
    /**
     * DateTimeFormatter is immutable, so one static short date-time format serves every instance
     * and every date shown or edited here.
     */
    private static final DateTimeFormatter DATE_TIME =
            DateTimeFormatter.ofLocalizedDateTime(FormatStyle.SHORT);

    private SessionManager session;
    private OfflineWrites writes;
    private APIInterface api;
    /**
     * True when the user may act on planned services; set from the cached user first, then
     * recomputed on every observeConcierge emission.
     */
    private boolean concierge;
    private MaterialToolbar toolbar;
    /**
     * Last rendered record; null before the first emission, after the repository reports no
     * record, and after the view is destroyed, and the menu and write paths check it.
     */
    private LocationDetail location;
    private int locationId;
    /**
     * Session generation captured at view creation; callbacks compare it through isSessionActive
     * so data and write results from an ended session are ignored.
     */
    private long generation;
    /**
     * True while a write is outstanding; it blocks the menu, service actions and new writes until
     * finishWrite resets it.
     */
    private boolean saving;

    public static void open(Fragment source, int id) {
        // An id of 0 is treated as no record, and a detached source has no activity to take the
        // fragment manager from.
        if (id == 0 || !source.isAdded()) return;
        LocationDetailFragment fragment = new LocationDetailFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARG_ID, id);
        fragment.setArguments(arguments);
        // replace plus addToBackStack means popBackStack returns to the source; the four
        // animations are enter, exit, pop-enter and pop-exit in that order.
        source.requireActivity().getSupportFragmentManager()
                .beginTransaction()
                .setReorderingAllowed(true)
                .setCustomAnimations(
                        R.anim.slide_in_right,
                        R.anim.slide_out_left,
                        R.anim.slide_in_left,
                        R.anim.slide_out_right)
                .replace(R.id.mainContainer, fragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_location_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The instance can outlive its view on the back stack, so a flag left set by a write that
        // finished against an older view is cleared here.
        saving = false;
        locationId = requireArguments().getInt(ARG_ID);
        session = SessionManager.getInstance(requireContext());
        generation = session.getSessionGeneration();
        api = APIClient.createApi(requireContext());
        toolbar = view.findViewById(R.id.locationDetailToolbar);
        toolbar.setTitle(getString(R.string.location_detail_title, locationId));
        toolbar.setNavigationOnClickListener(button -> getParentFragmentManager().popBackStack());
        toolbar.inflateMenu(R.menu.detail_actions);
        // Actions stay disabled until a record arrives, and render() turns them back on.
        setActionsEnabled(false);
        toolbar.setOnMenuItemClickListener(item -> {
            // Returning false leaves the click unhandled when there is nothing to act on or a
            // write is pending.
            if (location == null || saving) return false;
            if (item.getItemId() == R.id.action_edit_detail) {
                editDates();
                return true;
            }
            if (item.getItemId() == R.id.action_delete_detail) {
                new MaterialAlertDialogBuilder(requireContext())
                        .setTitle(R.string.delete_location_title)
                        .setMessage(R.string.delete_location_confirm)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(R.string.detail_delete,
                                (dialog, which) -> deleteLocation())
                        .show();
                return true;
            }
            return false;
        });
        // With an ended session, setup stops after the toolbar: no writes object, no observers and
        // no sync, so location stays null and the menu stays inert.
        if (!session.isSessionActive(generation)) return;
        writes = new OfflineWrites(requireContext(), session, generation);
        BusinessSyncRepository repository = new BusinessSyncRepository(session, generation, api);
        User user = session.getCurrentUser();
        concierge = user != null && "CONCIERGE".equals(user.getType());
        repository.observeConcierge().observe(getViewLifecycleOwner(), isConcierge -> {
            User currentUser = session.getCurrentUser();
            // The cached user's type wins when present; the repository flag is used only without a
            // cached user, and a null flag counts as false.
            concierge = currentUser == null ?
                    Boolean.TRUE.equals(isConcierge) : "CONCIERGE".equals(currentUser.getType());
            // Re-rendering rebuilds the service rows so their action buttons follow the new role.
            if (location != null) render(view, location);
        });
        repository.observeLocation(locationId).observe(getViewLifecycleOwner(), value -> {
            if (!session.isSessionActive(generation)) return;
            hideProgress(view);
            if (value != null) render(view, value);
            else {
                location = null;
                view.findViewById(R.id.locationDetailContent).setVisibility(View.GONE);
                view.findViewById(R.id.locationDetailError).setVisibility(View.VISIBLE);
                setActionsEnabled(false);
            }
        });
        // Asks for a background sync so the observed record refreshes after the screen opens.
        BusinessSync.request(requireContext());
    }

    /**
     * Rebuilds the whole screen from one record and stores it as the current location; it runs for
     * every repository or role emission.
     */
    private void render(View view, LocationDetail value) {
        location = value;
        view.findViewById(R.id.locationDetailError).setVisibility(View.GONE);
        view.findViewById(R.id.locationDetailContent).setVisibility(View.VISIBLE);
        text(view, R.id.locationApartment, value.getAppartementNom());
        text(view, R.id.locationTenant, value.getLocataire() == null
                ? getString(R.string.no_locataire_name) : value.getLocataire().toString());
        // A missing date shows as empty text; dates are shown in the system zone, while editDates
        // uses RentalDatePicker.ZONE.
        text(view, R.id.locationArrival, value.getDateDebut() == null ? ""
                : getString(R.string.location_arrival_date,
                value.getDateDebut().toInstant().atZone(ZoneId.systemDefault()).format(DATE_TIME)));
        text(view, R.id.locationDeparture, value.getDateFin() == null ? ""
                : getString(R.string.location_departure_date,
                value.getDateFin().toInstant().atZone(ZoneId.systemDefault()).format(DATE_TIME)));
        LinearLayout services = view.findViewById(R.id.locationServices);
        // Old rows are removed first so repeated emissions do not stack duplicate service rows.
        services.removeAllViews();
        List<LocationServiceSummary> summaries = value.getServices();
        view.findViewById(R.id.locationNoServices).setVisibility(
                summaries == null || summaries.isEmpty() ? View.VISIBLE : View.GONE);
        if (summaries != null) for (LocationServiceSummary summary : summaries)
            addServiceRow(services, summary);
        // Actions come back only if no write is pending; setActionsEnabled also requires both
        // dates before edit is enabled.
        setActionsEnabled(!saving);
    }

    private void addServiceRow(LinearLayout services, LocationServiceSummary summary) {
        View row = getLayoutInflater().inflate(R.layout.item_location_service, services, false);
        text(row, R.id.locationServiceName, summary.getNomServiceApplique());
        // The summary line starts with quantity and status, then adds amount and duration only
        // when they are present, each joined by the separator string.
        String details = getString(R.string.location_service_quantity, summary.getQuantite(),
                serviceStatus(summary.getStatut()));
        if (summary.getMontantTotal() != null) {
            NumberFormat money = NumberFormat.getCurrencyInstance(
                    getResources().getConfiguration().getLocales().get(0));
            money.setCurrency(Currency.getInstance("EUR"));
            // The total is read as cents: scale 2 turns 12345 into 123.45, formatted as euros in
            // the first configured locale.
            details += getString(R.string.service_summary_separator)
                    + money.format(BigDecimal.valueOf(summary.getMontantTotal().intValue(), 2));
        }
        if (summary.getDureeReelle() != null)
            details += getString(R.string.service_summary_separator)
                    + getString(R.string.service_duration_value, summary.getDureeReelle());
        text(row, R.id.locationServiceSummary, details);
        // Complete and cancel appear only for a concierge, on a persisted service (id not 0) whose
        // status is PREVUE; the listeners are attached anyway but stay hidden otherwise.
        boolean planned = concierge && summary.getId() != 0 && "PREVUE".equals(summary.getStatut());
        row.findViewById(R.id.locationServiceActions).setVisibility(
                planned ? View.VISIBLE : View.GONE);
        View complete = row.findViewById(R.id.locationServiceComplete);
        // Completion needs a pricing type, since confirmServiceAction uses it to decide which
        // value to ask for.
        complete.setEnabled(summary.getTypeTarificationApplique() != null);
        complete.setOnClickListener(button -> confirmServiceAction(summary, true));
        row.findViewById(R.id.locationServiceCancel).setOnClickListener(button ->
                confirmServiceAction(summary, false));
        services.addView(row);
    }

    private void confirmServiceAction(LocationServiceSummary summary, boolean complete) {
        if (saving) return;
        String pricing = summary.getTypeTarificationApplique();
        // HORAIRE completion asks for minutes, PERSONNALISE asks for an amount with decimals
        // allowed, and any other pricing or a cancel only asks for confirmation.
        boolean askDuration = complete && "HORAIRE".equals(pricing);
        boolean askAmount = complete && "PERSONNALISE".equals(pricing);
        // The positive button gets a null listener here and is replaced after show(), because
        // getButton only returns the button once the dialog is shown, and a custom listener keeps
        // the dialog open on invalid input.
        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(complete ? R.string.service_complete_action
                        : R.string.service_cancel_action)
                .setMessage(getString(complete ? R.string.service_complete_confirm
                                : R.string.service_cancel_confirm,
                        summary.getNomServiceApplique()))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(complete ? R.string.service_complete_action
                                : R.string.service_cancel_action,
                        null);
        EditText value = null;
        if (askDuration || askAmount) {
            View dialog = getLayoutInflater().inflate(R.layout.dialog_service_action, null);
            value = dialog.findViewById(R.id.serviceActionValue);
            ((TextInputLayout) dialog.findViewById(R.id.serviceActionField))
                    .setHint(askDuration ? R.string.service_actual_duration
                            : R.string.service_custom_amount);
            value.setInputType(InputType.TYPE_CLASS_NUMBER
                    | (askAmount ? InputType.TYPE_NUMBER_FLAG_DECIMAL : 0));
            builder.setView(dialog);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        // Copy for the lambda, because value is reassigned above and cannot be captured
        // directly.
        EditText activeValue = value;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
            Integer actualMinutes = null;
            Integer customCents = null;
            if (activeValue != null) {
                try {
                    String raw = activeValue.getText().toString().trim();
                    if (askDuration) actualMinutes = PrestationActionRequest.minutes(raw);
                    if (askAmount) customCents = PrestationActionRequest.cents(raw);
                } catch (IllegalArgumentException | ArithmeticException invalid) {
                    activeValue.setError(getString(askDuration ? R.string.service_invalid_duration
                            : R.string.service_invalid_amount));
                    return;
                }
            }
            // Reached only with valid input; both values stay null when no field was shown.
            dialog.dismiss();
            submitServiceAction(summary, complete,
                    new PrestationActionRequest(actualMinutes, customCents));
        });
    }

    private void submitServiceAction(LocationServiceSummary summary, boolean complete,
                                     PrestationActionRequest request) {
        // Service changes also require the concierge role and a live session, in addition to the
        // shared write guards; a record gone while the dialog was open drops the action.
        if (saving || writes == null || location == null || !concierge
                || !session.isSessionActive(generation))
            return;
        // The view is captured so finishWrite can tell whether it was recreated before the result
        // arrived.
        View expectedView = requireView();
        saving = true;
        setActionsEnabled(false);
        writes.changeService(location.getId(), summary.getId(), complete, request, saved ->
                finishWrite(expectedView, saved, false));
    }

    private String serviceStatus(String status) {
        if ("REALISEE".equals(status)) return getString(R.string.location_service_done);
        if ("ANNULEE".equals(status)) return getString(R.string.location_service_canceled);
        // Any status other than REALISEE or ANNULEE, null included, is shown as planned.
        return getString(R.string.location_service_planned);
    }

    /**
     * Needs both dates to be non-null, which setActionsEnabled ensures by enabling edit only then.
     */
    private void editDates() {
        ZoneId zone = RentalDatePicker.ZONE;
        // A one-element-per-date array acts as a mutable holder that the picker callbacks can
        // update from inside lambdas.
        ZonedDateTime[] selected = {
                location.getDateDebut().toInstant().atZone(zone),
                location.getDateFin().toInstant().atZone(zone)};
        View dialog = getLayoutInflater().inflate(R.layout.dialog_edit_location, null);
        Button arrival = dialog.findViewById(R.id.editLocationArrival);
        Button departure = dialog.findViewById(R.id.editLocationDeparture);
        dialog.findViewById(R.id.addLocationService).setOnClickListener(button -> {
            String tag = "location_service_added";
            // The tag check keeps a double tap from opening two add-service dialogs, and a record
            // gone while this dialog was open leaves nothing to add to.
            if (location != null && getChildFragmentManager().findFragmentByTag(tag) == null)
                AddLocationServiceDialog.newInstance(location.getId())
                        .show(getChildFragmentManager(), tag);
        });
        updateDateButton(arrival, R.string.location_arrival_date, selected[0]);
        updateDateButton(departure, R.string.location_departure_date, selected[1]);
        arrival.setOnClickListener(button -> RentalDatePicker.pick(requireContext(), selected[0],
                value -> {
            selected[0] = value;
            updateDateButton(arrival, R.string.location_arrival_date, value);
        }));
        departure.setOnClickListener(button -> RentalDatePicker.pick(requireContext(), selected[1],
                value -> {
            selected[1] = value;
            updateDateButton(departure, R.string.location_departure_date, value);
        }));
        AlertDialog alert = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.edit_location_title)
                .setView(dialog)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.detail_save, null)
                .create();
        alert.show();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
            // Departure must be strictly later than arrival, so equal times such as 14:00 and
            // 14:00 are rejected and the dialog stays open.
            if (!selected[1].isAfter(selected[0])) {
                dialog.findViewById(R.id.locationDateError).setVisibility(View.VISIBLE);
                return;
            }
            alert.dismiss();
            // Both zoned times are turned into instants, so the zone affects only how the dates
            // are shown and picked.
            saveDates(new LocationDates(selected[0].toInstant(), selected[1].toInstant()));
        });
    }

    private void updateDateButton(Button button, int label, ZonedDateTime value) {
        button.setText(getString(label, value.format(DATE_TIME)));
    }

    private void saveDates(LocationDates dates) {
        // Same guard pattern as the service writes: nothing runs without a writes object, a loaded
        // record, or while another write is pending.
        if (saving || writes == null || location == null) return;
        View expectedView = requireView();
        saving = true;
        setActionsEnabled(false);
        writes.editRental(location.getId(), dates, saved -> finishWrite(expectedView, saved, false));
    }

    private void deleteLocation() {
        if (saving || writes == null || location == null) return;
        View expectedView = requireView();
        saving = true;
        setActionsEnabled(false);
        // close is true only for delete, so a successful delete leaves this screen.
        writes.deleteRental(location.getId(), saved -> finishWrite(expectedView, saved, true));
    }

    private void finishWrite(View expectedView, boolean saved, boolean close) {
        // If the view was replaced or the session ended, the result is dropped with no toast and
        // no navigation.
        if (getView() != expectedView || !session.isSessionActive(generation)) return;
        saving = false;
        setActionsEnabled(location != null);
        // A true result is reported as saved locally, matching the offline write path, and false
        // as not saved.
        Toast.makeText(requireContext(), saved ? R.string.sync_saved_locally
                        : R.string.sync_could_not_save,
                Toast.LENGTH_SHORT).show();
        // The screen closes only when a delete succeeded; a failed delete keeps it open with
        // actions enabled again.
        if (saved && close) getParentFragmentManager().popBackStack();
    }

    private void setActionsEnabled(boolean enabled) {
        // Edit also needs both dates because editDates reads them directly; delete depends only on
        // the flag passed in.
        toolbar.getMenu().findItem(R.id.action_edit_detail).setEnabled(enabled &&
                location != null && location.getDateDebut() != null && location.getDateFin() != null);
        toolbar.getMenu().findItem(R.id.action_delete_detail).setEnabled(enabled);
    }

    private static void text(View view, int id, String value) {
        ((TextView) view.findViewById(id)).setText(value);
    }

    private static void hideProgress(View view) {
        view.findViewById(R.id.locationDetailProgress).setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        // Clearing these makes late write callbacks fail the view check in finishWrite and stops
        // the menu from acting on a stale record.
        location = null;
        writes = null;
        toolbar = null;
        super.onDestroyView();
    }
}
