/*
 * Builds a scrollable dialog that lists queued offline writes, server-reported conflicts and
 * recently confirmed writes, and lets the user inspect and resolve each one. When a session is
 * active, three live-data observers (unfinished writes, recent confirmations and server conflicts)
 * each replace one of the shared lists and call render, which rebuilds every row from all three
 * lists. Tapping a row opens a detail dialog. Resolving a conflict may first fetch the current
 * server record or rental, then opens an editor and ends in an OfflineWrites call whose boolean
 * result goes to announceResolution. Every asynchronous callback checks that the fragment is still
 * added and that the session generation captured before the call is still active.
 */
package com.FennoVex.conciergerie.sync;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.FennoVex.conciergerie.R;
import com.FennoVex.conciergerie.adders.LocationDates;
import com.FennoVex.conciergerie.adders.RentalDatePicker;
import com.FennoVex.conciergerie.database.OfflineOperation;
import com.FennoVex.conciergerie.network.APIClient;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.pojo.LocationDetail;
import com.FennoVex.conciergerie.repository.BusinessSyncRepository;
import com.FennoVex.conciergerie.repository.OfflineWrites;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** Lists pending, conflicting and recently confirmed offline writes, with actions to resolve them. */
public final class OfflineActivityDialog extends DialogFragment {

    /**
     * Container that render rebuilds each time. It stays null until onCreateDialog runs, and
     * render uses that to skip early calls.
     */
    private LinearLayout rows;
    /**
     * Stays null when no session was active at creation. Rows with actions only appear through the
     * observers registered alongside it, so its handlers run only once it is set.
     */
    private OfflineWrites writes;
    /**
     * The three lists start empty so render can run before any observer has delivered.
     */
    private List<OfflineOperation> operations = Collections.emptyList();
    private List<JsonObject> conflicts = Collections.emptyList();
    private List<OfflineOperation> confirmed = Collections.emptyList();

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle state) {
        rows = new LinearLayout(requireContext());
        rows.setOrientation(LinearLayout.VERTICAL);
        // Converts 20 dp to pixels. For example, a density of 2.0 gives 40 px of padding on each
        // side.
        int p = Math.round(20f * getResources().getDisplayMetrics().density);
        rows.setPadding(p, p, p, p);
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(rows);
        SessionManager session = SessionManager.getInstance(requireContext());
        // The generation is captured once. OfflineWrites and BusinessSyncRepository are both bound
        // to it, so data from a later session is not mixed in.
        long generation = session.getSessionGeneration();
        if (session.isSessionActive(generation)) {
            writes = new OfflineWrites(requireContext(), session, generation);
            // Observing with the fragment as lifecycle owner stops updates when it is destroyed.
            // Each observer replaces only its own list and then redraws all rows.
            writes.observeUnfinished().observe(this, list -> {
                operations = list;
                render();
            });
            writes.observeRecentConfirmations().observe(this, list -> {
                confirmed = list;
                render();
            });
            new BusinessSyncRepository(session, generation,
                            APIClient.createApi(requireContext()))
                    .observeServerConflicts().observe(this, list -> {
                        // A null conflict list is treated as empty so the loops in render keep
                        // working.
                        conflicts = list == null ? Collections.emptyList() : list;
                        render();
                    });
        }
        // The first render shows the empty message. With no active session it stays that way,
        // because no observer is ever registered.
        render();
        return new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.sync_activity)
                .setView(scroll)
                .setNeutralButton(R.string.sync_now,
                        (dialog, which) -> BusinessSync.request(requireContext()))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    private void render() {
        // Observers can fire after the fragment detaches, and requireContext would throw once it
        // is no longer added.
        if (rows == null || !isAdded()) return;
        rows.removeAllViews();
        // The empty message ignores confirmed writes, so it can appear above a list of
        // confirmations.
        if (operations.isEmpty() && conflicts.isEmpty()) {
            TextView empty = new TextView(requireContext());
            empty.setText(R.string.sync_no_pending);
            rows.addView(empty);
        }
        // Collects the server conflict ids so local writes pointing at one are skipped. For
        // example, conflict id 7 and a local write with conflictId 7 give one conflict row and no
        // local row.
        Set<Integer> conflictingWrites = new HashSet<>();
        for (JsonObject conflict : conflicts) conflictingWrites.add(conflict.get("id").getAsInt());
        for (OfflineOperation operation : operations) {
            // Writes already shown as a server conflict are listed only once, below.
            if (operation.conflictId != null && conflictingWrites.contains(operation.conflictId)) {
                continue;
            }
            MaterialButton row = new MaterialButton(requireContext(), null,
                    com.google.android.material.R.attr.materialButtonOutlinedStyle);
            row.setText(getString(R.string.sync_operation_line,
                    label(operation.entity), operation.localId, getString(state(operation))));
            row.setOnClickListener(view -> showLocal(operation));
            rows.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Conflict rows are built only from the server JSON fields resource and entityId. They
        // always show the conflict state, whatever the local write says.
        for (JsonObject conflict : conflicts) {
            MaterialButton row = new MaterialButton(requireContext(), null,
                    com.google.android.material.R.attr.materialButtonOutlinedStyle);
            row.setText(getString(R.string.sync_operation_line,
                    label(conflict.get("resource").getAsString()),
                    conflict.get("entityId").getAsInt(),
                    getString(R.string.sync_state_conflict)));
            row.setOnClickListener(view -> showConflict(conflict));
            rows.addView(row, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Confirmed writes are plain, non-clickable text. They show the server id once one is
        // assigned (remoteId > 0), otherwise the local id.
        for (OfflineOperation operation : confirmed) {
            TextView row = new TextView(requireContext());
            row.setText(getString(R.string.sync_operation_line,
                    label(operation.entity),
                    operation.remoteId > 0 ? operation.remoteId : operation.localId,
                    getString(R.string.sync_state_confirmed)));
            rows.addView(row);
        }
    }

    private String label(String entity) {
        // Any entity other than the three listed, including "locations", gets the rental label.
        int subject = switch (entity) {
            case "appartements" -> R.string.sync_apartment;
            case "location_services" -> R.string.sync_service;
            case "services" -> R.string.sync_catalog;
            default -> R.string.sync_rental;
        };
        return getString(subject);
    }

    @StringRes
    private static int state(OfflineOperation operation) {
        // Unknown states, including a freshly queued write, display as waiting.
        return switch (operation.state) {
            case "SENDING" -> R.string.sync_state_sending;
            case "CONFLICT" -> R.string.sync_state_conflict;
            case "REJECTED" -> R.string.sync_state_rejected;
            case "RETRY" -> R.string.sync_state_retry;
            default -> R.string.sync_state_waiting;
        };
    }

    /**
     * The body is built in three parts: the state text, then the failure reason, then for rentals
     * the base and proposed values.
     */
    private void showLocal(OfflineOperation operation) {
        String body = getString(state(operation));
        if (operation.failure != null) {
            // Known failure codes map to explanations. Any other code is shown as it is stored.
            String reason = switch (operation.failure) {
                case "rental_overlap" -> getString(R.string.sync_overlap_outcome);
                case "target_unavailable" -> getString(R.string.sync_target_unavailable);
                case "server_kept" -> getString(R.string.sync_server_kept_outcome);
                default -> operation.failure;
            };
            body += "\n" + reason;
        }
        // original and proposed are stored as JSON strings. A null string becomes a null object,
        // which values prints as a dash.
        if ("locations".equals(operation.entity)) {
            body += "\n\n" + values(R.string.sync_base_value, asJson(operation.original));
            body += "\n" + values(R.string.sync_proposed_value, asJson(operation.proposed));
        }
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(label(operation.entity)).setMessage(body)
                .setPositiveButton(android.R.string.ok, null);
        // Abandon is offered only for writes the server refused or that conflict, and it needs a
        // second confirmation. Success needs no message, since the observer drops the row.
        if ("CONFLICT".equals(operation.state)
                || "REJECTED".equals(operation.state)) {
            dialog.setNeutralButton(R.string.sync_abandon,
                    (nested, button) -> new MaterialAlertDialogBuilder(requireContext())
                            .setMessage(R.string.sync_abandon_confirm)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(R.string.sync_abandon,
                                    (confirm, command) -> writes.abandon(operation.sequence,
                                            saved -> {
                                                // The callback can arrive after the dialog has
                                                // closed, so the toast is shown only while the
                                                // fragment is attached.
                                                if (isAdded() && !saved) {
                                                    Toast.makeText(requireContext(),
                                                            R.string.sync_could_not_save,
                                                            Toast.LENGTH_SHORT).show();
                                                }
                                            }))
                            .show());
        }
        // Only a rejected rental creation can be re-dated. The dates in the submitted payload seed
        // the picker, and the chosen pair is passed to correctOverlappingCreation with the write's
        // sequence.
        if ("rental_overlap".equals(operation.failure)
                && "locations".equals(operation.entity)
                && "POST".equals(operation.action)) {
            dialog.setNegativeButton(R.string.sync_edit_proposal, (d, w) -> {
                JsonObject submitted = asJson(operation.payload);
                chooseDates(
                        OffsetDateTime.parse(submitted.get("dateDebut").getAsString()).toInstant(),
                        OffsetDateTime.parse(submitted.get("dateFin").getAsString()).toInstant(),
                        dates -> writes.correctOverlappingCreation(operation.sequence, dates,
                                this::announceResolution));
            });
        }
        dialog.show();
    }

    private void showConflict(JsonObject conflict) {
        JsonObject comparison = conflict.getAsJsonObject("comparison");
        // Finds the queued local write linked to this conflict. When there is none, the base-value
        // line is left out of the message.
        OfflineOperation local = operations.stream()
                .filter(operation -> operation.conflictId != null
                        && operation.conflictId == conflict.get("id").getAsInt())
                .findFirst().orElse(null);
        String body = local == null ? ""
                : values(R.string.sync_base_value, asJson(local.original)) + "\n";
        // The message lists, in order: the base (if any), the server state at detection, the
        // proposal, the creation timestamp as sent, and then the revision numbers and actor id.
        body += values(R.string.sync_detection_value, comparison.getAsJsonObject("server")) + "\n"
                + values(R.string.sync_proposed_value, comparison.getAsJsonObject("proposed")) + "\n"
                + conflict.get("createdAt").getAsString()
                + "\n\n" + getString(R.string.sync_revision_details,
                conflict.get("baseRevision").getAsInt(),
                conflict.get("serverRevision").getAsInt(),
                conflict.get("actorId").getAsInt());
        MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.sync_state_conflict)
                .setMessage(body).setPositiveButton(android.R.string.ok, null)
                .setNeutralButton(R.string.sync_keep_server,
                        (nested, button) -> dismissServer(conflict.get("id").getAsInt()));
        // Rental conflicts with proposed fields get the date editor. Apartment or catalog PATCH
        // conflicts with proposed fields get the field editor. All others offer only OK and
        // keep-server.
        String entity = conflict.get("resource").getAsString();
        if ("locations".equals(entity)
                && !comparison.getAsJsonObject("proposed").entrySet().isEmpty()) {
            dialog.setNegativeButton(R.string.sync_edit_proposal,
                    (nested, button) -> editProposal(conflict));
        } else if (List.of("appartements", "services").contains(entity)
                && conflict.has("action") && "PATCH".equals(conflict.get("action").getAsString())
                && !comparison.getAsJsonObject("proposed").entrySet().isEmpty()) {
            dialog.setNegativeButton(R.string.sync_edit_fields,
                    (nested, button) -> editFields(conflict, entity));
        }
        dialog.show();
    }

    /**
     * Asks the server to dismiss the conflict. On success it abandons the linked local write and
     * requests a follow-up sync. A response that arrives after the fragment detaches or the
     * session changes is ignored.
     */
    private void dismissServer(int conflictId) {
        SessionManager session = SessionManager.getInstance(requireContext());
        long generation = session.getSessionGeneration();
        APIClient.createApi(requireContext()).dismissConflict(conflictId)
                .enqueue(new Callback<>() {
            @Override public void onResponse(Call<Void> call, Response<Void> response) {
                // The error body is closed before the early return, so every path releases it.
                if (response.errorBody() != null) response.errorBody().close();
                if (!isAdded() || !session.isSessionActive(generation)) return;
                if (response.isSuccessful()) {
                    // The abandon result is ignored here; the observers refresh the rows either
                    // way.
                    writes.abandonConflict(conflictId, ok -> { });
                    BusinessSync.requestAfterWrite(requireContext());
                    return;
                }
                showActionError();
            }

            @Override public void onFailure(Call<Void> call, Throwable throwable) {
                if (isAdded() && session.isSessionActive(generation)) showActionError();
            }
        });
    }

    /**
     * Fetches the current server copy at the path entity/entityId, for example "services/12". The
     * editor shows these values and passes them on to resolveFields.
     */
    private void editFields(JsonObject conflict, String entity) {
        SessionManager session = SessionManager.getInstance(requireContext());
        long generation = session.getSessionGeneration();
        APIClient.createApi(requireContext())
                .getOfflineTarget(entity + "/" + conflict.get("entityId").getAsInt())
                .enqueue(new Callback<>() {
                    @Override public void onResponse(Call<JsonObject> call,
                            Response<JsonObject> response) {
                        if (response.errorBody() != null) response.errorBody().close();
                        if (!isAdded() || !session.isSessionActive(generation)) return;
                        if (response.isSuccessful() && response.body() != null) {
                            showFieldEditor(conflict, entity, response.body());
                        } else {
                            showActionError();
                        }
                    }

                    @Override public void onFailure(Call<JsonObject> call, Throwable throwable) {
                        if (isAdded() && session.isSessionActive(generation)) showActionError();
                    }
                });
    }

    /**
     * Creates one label and one input per proposed field, in the proposal's order. The
     * LinkedHashMap keeps that order for validation.
     */
    private void showFieldEditor(JsonObject conflict, String entity, JsonObject server) {
        JsonObject proposed = conflict.getAsJsonObject("comparison").getAsJsonObject("proposed");
        LinearLayout fields = new LinearLayout(requireContext());
        fields.setOrientation(LinearLayout.VERTICAL);
        Map<String, EditText> inputs = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> proposedField : proposed.entrySet()) {
            String key = proposedField.getKey();
            TextView current = new TextView(requireContext());
            // The label shows the current server value, or a dash when the field is missing or
            // null.
            current.setText(getString(fieldLabel(key)) + " · "
                    + getString(R.string.sync_current_value, field(server, key)));
            EditText input = new EditText(requireContext());
            input.setSingleLine(true);
            input.setContentDescription(getString(fieldLabel(key)));
            // A JSON null in the proposal leaves the input empty instead of writing text into it.
            if (!proposedField.getValue().isJsonNull()) {
                input.setText(proposedField.getValue().getAsString());
            }
            fields.addView(current);
            fields.addView(input);
            inputs.put(key, input);
        }
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(fields);
        AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.sync_edit_fields).setView(scroll)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.detail_save, null).show();
        // The listener is set after show(), because the button only exists then. It replaces the
        // default handler, so the dialog stays open while validation fails.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
            JsonObject edited = new JsonObject();
            for (Map.Entry<String, EditText> input : inputs.entrySet()) {
                String key = input.getKey();
                String text = input.getValue().getText().toString().trim();
                try {
                    // Numeric fields accept empty text (sent as JSON null) or a non-negative
                    // integer; NumberFormatException is an IllegalArgumentException, so bad text
                    // is caught too. "actif" accepts only lowercase "true" or "false". Other
                    // fields need 1 to 255 characters after trimming. For example, "tarif" "-5" is
                    // rejected and "" becomes null.
                    switch (key) {
                        case "tarif", "dureeEstimee", "nbKitDispo" -> {
                            Integer value = text.isEmpty() ? null : Integer.valueOf(text);
                            if (value != null && value < 0) throw new IllegalArgumentException();
                            edited.addProperty(key, value);
                        }
                        case "actif" -> {
                            if (!"true".equals(text) && !"false".equals(text)) {
                                throw new IllegalArgumentException();
                            }
                            edited.addProperty(key, Boolean.parseBoolean(text));
                        }
                        default -> {
                            if (text.isEmpty() || text.length() > 255) {
                                throw new IllegalArgumentException();
                            }
                            edited.addProperty(key, text);
                        }
                    }
                } catch (IllegalArgumentException ignored) {
                    // The first invalid field gets the error and stops the loop, so nothing is
                    // saved.
                    input.getValue().setError(getString(R.string.sync_invalid_value));
                    return;
                }
            }
            dialog.dismiss();
            // Only when every field is valid are the edits submitted, with the server snapshot and
            // the conflict id.
            writes.resolveFields(conflict.get("id").getAsInt(), entity, server, edited,
                    this::announceResolution);
        });
    }

    @StringRes
    private static int fieldLabel(String key) {
        // Unknown keys, including "nom", use the name label.
        return switch (key) {
            case "actif" -> R.string.sync_field_active;
            case "tarif" -> R.string.sync_field_rate;
            case "typeTarification" -> R.string.sync_field_rate_type;
            case "dureeEstimee" -> R.string.sync_field_duration;
            case "nbKitDispo" -> R.string.sync_field_kits;
            default -> R.string.sync_field_name;
        };
    }

    /**
     * Loads the current rental so that a date missing from the proposal can fall back to the
     * server's value.
     */
    private void editProposal(JsonObject conflict) {
        SessionManager session = SessionManager.getInstance(requireContext());
        long generation = session.getSessionGeneration();
        APIClient.createApi(requireContext()).getLocation(conflict.get("entityId").getAsInt())
                .enqueue(new Callback<>() {
                    @Override public void onResponse(Call<LocationDetail> call,
                            Response<LocationDetail> response) {
                        if (response.errorBody() != null) response.errorBody().close();
                        if (!isAdded() || !session.isSessionActive(generation)) return;
                        LocationDetail rental = response.body();
                        if (response.isSuccessful() && rental != null) {
                            showDateEditor(conflict, rental);
                        } else {
                            showActionError();
                        }
                    }

                    @Override public void onFailure(Call<LocationDetail> call, Throwable failure) {
                        if (isAdded() && session.isSessionActive(generation)) showActionError();
                    }
                });
    }

    private void showDateEditor(JsonObject conflict, LocationDetail server) {
        JsonObject proposed = conflict.getAsJsonObject("comparison").getAsJsonObject("proposed");
        // Each end of the range uses the proposed date when present, otherwise the server's.
        chooseDates(date(proposed, "dateDebut", server.getDateDebut().toInstant()),
                date(proposed, "dateFin", server.getDateFin().toInstant()),
                dates -> writes.resolveRentalDates(conflict.get("id").getAsInt(),
                        server, dates, this::announceResolution));
    }

    /**
     * Two buttons each open RentalDatePicker for one end of the range. The single-element array
     * keeps the choices mutable from inside the lambdas. Times are shown and picked in
     * RentalDatePicker.ZONE.
     */
    private void chooseDates(Instant arrival, Instant departure,
                             Consumer<LocationDates> submit) {
        ZonedDateTime[] selected = {
                arrival.atZone(RentalDatePicker.ZONE),
                departure.atZone(RentalDatePicker.ZONE)
        };
        LinearLayout picker = new LinearLayout(requireContext());
        picker.setOrientation(LinearLayout.VERTICAL);
        for (int index = 0; index < 2; index++) {
            int label = index == 0 ? R.string.location_arrival_date : R.string.location_departure_date;
            MaterialButton button = new MaterialButton(requireContext());
            button.setText(getString(label, selected[index].toLocalDateTime().toString()));
            // Effectively final copy of the loop index for the lambdas.
            int changed = index;
            button.setOnClickListener(view ->
                    RentalDatePicker.pick(requireContext(),
                            selected[changed], value -> {
                                selected[changed] = value;
                                button.setText(getString(label, value.toLocalDateTime().toString()));
                            }));
            picker.addView(button);
        }
        AlertDialog dialog = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(R.string.sync_edit_proposal).setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.detail_save, null).show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(button -> {
            // Departure must be strictly after arrival. An equal time is rejected too, and the
            // dialog stays open.
            if (!selected[1].isAfter(selected[0])) {
                showActionError();
                return;
            }
            dialog.dismiss();
            submit.accept(new LocationDates(
                    selected[0].toInstant(), selected[1].toInstant()));
        });
    }

    /**
     * Reports the boolean result of the OfflineWrites resolution calls, doing nothing once the
     * fragment is detached.
     */
    private void announceResolution(boolean saved) {
        if (!isAdded()) return;
        if (!saved) {
            showActionError();
            return;
        }
        Toast.makeText(requireContext(), R.string.sync_saved_locally,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * A missing or JSON null field returns the fallback. A present one is parsed as an ISO offset
     * date-time and converted to an instant.
     */
    private static Instant date(JsonObject object, String field, Instant fallback) {
        if (!object.has(field) || object.get(field).isJsonNull()) return fallback;
        return OffsetDateTime.parse(object.get(field).getAsString()).toInstant();
    }

    private void showActionError() {
        Toast.makeText(requireContext(), R.string.sync_resolution_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Picks one summary: the date range if either date is present (a missing end shows as a dash),
     * else statut, else the field list. For example, {"nom":"A","tarif":50} gives the name label A
     * · the rate label 50.
     */
    private String values(int sentence, JsonObject object) {
        if (object == null) return getString(sentence, "—");
        String value = object.has("dateDebut") || object.has("dateFin")
                ? field(object, "dateDebut") + " → " + field(object, "dateFin")
                : object.has("statut") ? field(object, "statut")
                : compareFields(object);
        return getString(sentence, value);
    }

    /**
     * Uses a fixed key order, whatever the order in the JSON. If none of the keys is present, the
     * result is a dash.
     */
    private String compareFields(JsonObject object) {
        ArrayList<String> values = new ArrayList<>();
        for (String key: List.of("nom", "nbKitDispo", "actif", "tarif",
                "typeTarification", "dureeEstimee")) {
            if (object.has(key)) values.add(getString(fieldLabel(key)) + " "
                    + field(object, key));
        }
        return values.isEmpty() ? "—" : String.join(" · ", values);
    }

    /**
     * Returns a dash both when the member is absent and when it is JSON null.
     */
    private static String field(JsonObject object, String name) {
        return object.has(name) && !object.get(name).isJsonNull()
                ? object.get(name).getAsString() : "—";
    }

    /**
     * A null payload stays null instead of being parsed.
     */
    private static JsonObject asJson(String payload) {
        return payload == null ? null : JsonParser.parseString(payload).getAsJsonObject();
    }
}
