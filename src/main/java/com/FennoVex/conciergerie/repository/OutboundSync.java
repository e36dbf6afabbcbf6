/*
 * Sends queued offline operations of one user and agency to the server one at a time and records
 * each outcome on the operation row. drain reads the ready list under the session lock, then
 * handles each operation under that lock before sending it. It re-reads the row, checks that its
 * predecessor and parent are confirmed, builds the request with their server ids and marks it
 * SENDING, and only then releases the lock for the network exchange. Results are stored under the
 * lock again: success becomes CONFIRMED with server id and revision, transient failures RETRY with
 * exponential backoff, and others CONFLICT or REJECTED. A 429 stops the whole drain, while other
 * transport failures only reschedule that operation.
 */
package com.FennoVex.conciergerie.repository;

import com.FennoVex.conciergerie.database.AppDatabase;
import com.FennoVex.conciergerie.database.OfflineOperation;
import com.FennoVex.conciergerie.database.OfflineOperationDao;
import com.FennoVex.conciergerie.network.APIInterface;
import com.FennoVex.conciergerie.network.RateLimitedException;
import com.FennoVex.conciergerie.network.SessionManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/** Drains only operations which still belong to a stable local user and organisation scope. */
public final class OutboundSync {
    private static final MediaType JSON = MediaType.get("application/json");
    private static final MediaType MERGE_PATCH = MediaType.get("application/merge-patch+json");

    public interface Transport {
        <T> Response<T> exchange(Call<T> call) throws IOException;
    }

    private final SessionManager session;
    private final AppDatabase database;
    private final long generation;
    private final OfflineOperationDao dao;
    private final APIInterface api;
    /**
     * The agency the drain is limited to; with zero or less, drain sends nothing.
     */
    private final int agency;
    private final int user;
    public OutboundSync(SessionManager session, long generation, APIInterface api, int agency) {
        this.session = session;
        this.generation = generation;
        this.api = api;
        this.agency = agency;
        // Database, dao and user are read together under the lock so they belong to the same
        // session generation.
        synchronized (session) {
            this.database = session.getDatabase(generation);
            this.dao = database.offlineOperationDao();
            this.user = session.getCurrentUserId();
        }
    }

    /** Sends the ready operations in order, skipping those whose dependencies are not yet confirmed. */
    public void drain(Transport transport) throws IOException {
        List<OfflineOperation> ready;
        synchronized (session) {
            checkSession();
            if (agency <= 0) return;
            // Only a candidate list; each entry is re-read before sending because its row may have
            // changed since this query.
            ready = dao.ready(user, agency, System.currentTimeMillis());
        }
        for (OfflineOperation candidate : ready) {
            Call<JsonObject> call;
            OfflineOperation operation;
            synchronized (session) {
                checkSession();
                operation = dao.find(user, candidate.sequence);
                // Skipped when the row is gone, belongs to another agency, is still waiting for
                // its retry time, or is in a state other than PENDING, RETRY or SENDING; SENDING
                // is accepted so an operation left mid-send is sent again.
                if (operation == null || operation.agencyId != agency
                        || operation.retryAt > System.currentTimeMillis()
                        || !List.of("PENDING", "RETRY", "SENDING").contains(operation.state)) {
                    continue;
                }
                OfflineOperation predecessor = dependency(operation.predecessor);
                OfflineOperation parent = dependency(operation.parentOperation);
                // An operation waits while its predecessor or parent is not CONFIRMED; a missing
                // or foreign-agency dependency throws instead.
                if (!confirmed(predecessor) || !confirmed(parent)) continue;
                call = createCall(operation, predecessor, parent);
                // The SENDING state and attempt count are saved before the exchange, so the
                // attempt is counted even if the request never returns.
                operation.state = "SENDING";
                operation.attempts++;
                operation.retryAt = 0L;
                dao.update(operation);
            }
            Response<JsonObject> response;
            try {
                response = transport.exchange(call);
                if (response.code() == 429) {
                    if (response.errorBody() != null) response.errorBody().close();
                    String retryAfter = response.headers().get("Retry-After");
                    // A 429 reschedules this operation at the time derived from Retry-After and
                    // rethrows, ending the drain for all remaining operations.
                    throw RateLimitedException.from(retryAfter, operation.attempts);
                }
            } catch (RateLimitedException deliberateRejection) {
                synchronized (session) {
                    checkSession();
                    operation.state = "RETRY";
                    operation.failure = "http_429";
                    operation.retryAt = deliberateRejection.retryAtMillis();
                    dao.update(operation);
                }
                throw deliberateRejection;
            } catch (IOException | RuntimeException exception) {
                synchronized (session) {
                    checkSession();
                    // Other exchange errors schedule a backoff retry and move on to the next
                    // operation.
                    retry(operation, "transport");
                    dao.update(operation);
                }
                continue;
            }
            // The error body is closed when this block ends, after apply has had the chance to
            // read a 409 body.
            try (ResponseBody ignored = response.errorBody()) {
                synchronized (session) {
                    checkSession();
                    apply(operation, response);
                    database.runInTransaction(() -> {
                        dao.update(operation);
                        // When a confirmed operation resolved a conflict, the operation that
                        // raised it is abandoned and every operation depending on it, as
                        // predecessor or parent, is pointed at this one, all in one transaction.
                        if ("CONFIRMED".equals(operation.state) && operation.resolutionId != null) {
                            OfflineOperation original =
                                    dao.forConflict(user, operation.resolutionId);
                            if (original != null) {
                                original.state = "ABANDONED";
                                dao.update(original);
                                dao.replacePredecessor(
                                        user, original.sequence, operation.sequence);
                                dao.replaceParent(user, original.sequence, operation.sequence);
                            }
                        }
                    });
                    // A 401 has already been stored as a retry; the drain then stops so the
                    // session can be verified.
                    if (response.code() == 401) throw new IOException("Session requires verification");
                }
            }
        }
    }

    private void checkSession() throws IOException {
        if (!session.isSessionActive(generation) || session.requiresOnlineVerification()) {
            throw new IOException("Offline writes belong to an inactive session");
        }
    }

    /**
     * A null sequence means no dependency, which counts as confirmed.
     */
    private OfflineOperation dependency(Long sequence) throws IOException {
        if (sequence == null) return null;
        OfflineOperation dependency = dao.find(user, sequence);
        if (dependency == null || dependency.agencyId != agency) {
            throw new IOException("Missing operation dependency");
        }
        return dependency;
    }

    private static boolean confirmed(OfflineOperation operation) {
        return operation == null || "CONFIRMED".equals(operation.state);
    }

    private Call<JsonObject> createCall(
            OfflineOperation operation, OfflineOperation predecessor,
            OfflineOperation parent) {
        // With a predecessor, the request targets the server id and revision the predecessor
        // received, which a locally created entity cannot supply itself.
        int target = predecessor != null ? predecessor.remoteId : operation.localId;
        int baseRevision = predecessor != null
                ? predecessor.remoteRevision : operation.baseRevision;
        return switch (operation.action) {
            case "POST" -> {
                String payload = operation.payload;
                boolean child = "location_services".equals(operation.entity);
                // POST bodies are rewritten only when there is a parent or a location_services
                // predecessor. Example: a location_services POST whose parent has server id 42 and
                // whose predecessor has server id 7 gets locationId 42 and serviceId 7; a
                // locations POST gets appartementId from its parent instead.
                if (parent != null || child && predecessor != null) {
                    JsonObject body = JsonParser.parseString(operation.payload).getAsJsonObject();
                    if (parent != null) {
                        String parentField = "locations".equals(operation.entity)
                                ? "appartementId" : "locationId";
                        body.addProperty(parentField, parent.remoteId);
                    }
                    if (child && predecessor != null) {
                        body.addProperty("serviceId", predecessor.remoteId);
                    }
                    payload = body.toString();
                }
                yield api.postOffline(
                        operation.entity, operation.operationId, null,
                        RequestBody.create(payload, JSON));
            }
            case "PATCH" -> api.patchOffline(
                    operation.entity + "/" + target, operation.operationId, baseRevision,
                    operation.resolutionId, RequestBody.create(operation.payload, MERGE_PATCH));
            case "DELETE" -> api.deleteOffline(
                    operation.entity + "/" + target, operation.operationId, baseRevision);
            case "realiser", "annuler" -> api.postOffline(
                    operation.entity + "/" + target + "/" + operation.action,
                    operation.operationId, baseRevision,
                    RequestBody.create(operation.payload, JSON));
            default -> throw new IllegalStateException("Unknown offline operation");
        };
    }

    private static void apply(OfflineOperation operation, Response<JsonObject> response) {
        int status = response.code();
        if (response.isSuccessful()) {
            JsonObject body = response.body();
            boolean emptyDelete = "DELETE".equals(operation.action) && status == 204;
            // A 2xx counts only when the response carries an Idempotency-Replayed header and,
            // except for a 204 DELETE, a body with positive id and revision; anything else is
            // retried as missing_receipt.
            if (response.headers().get("Idempotency-Replayed") == null
                    || !emptyDelete && (body == null || !body.has("id")
                    || !body.has("revision") || body.get("id").getAsInt() <= 0
                    || body.get("revision").getAsInt() <= 0)) {
                retry(operation, "missing_receipt");
                return;
            }
            operation.state = "CONFIRMED";
            operation.failure = null;
            if (!emptyDelete) {
                operation.remoteId = body.get("id").getAsInt();
                operation.remoteRevision = body.get("revision").getAsInt();
            }
            return;
        }
        // 401, 408, 425 and 5xx are retried; 409 and 412 become CONFLICT and other statuses
        // REJECTED, with 404 recorded as target_unavailable.
        if (status == 401 || status == 408 || status == 425 || status >= 500) {
            retry(operation, "http_" + status);
            return;
        }
        operation.state = status == 409 || status == 412 ? "CONFLICT" : "REJECTED";
        operation.failure = status == 404 ? "target_unavailable" : "http_" + status;
        // For a 409 the error body may refine the failure with a known code and conflict id, and
        // idempotency_key_reused turns it into REJECTED; an unreadable body keeps the generic
        // failure.
        if (status == 409 && response.errorBody() != null) {
            try {
                JsonObject body = JsonParser.parseString(response.errorBody().string())
                        .getAsJsonObject();
                String code = body.has("code") ? body.get("code").getAsString() : "";
                if (List.of("stale_revision", "rental_overlap", "idempotency_key_reused")
                        .contains(code)) {
                    operation.failure = code;
                    if (body.has("conflictId")) {
                        operation.conflictId = body.get("conflictId").getAsInt();
                    }
                    if ("idempotency_key_reused".equals(code)) operation.state = "REJECTED";
                }
            } catch (IOException | RuntimeException ignored) {}
        }
    }

    private static void retry(OfflineOperation operation, String reason) {
        operation.state = "RETRY";
        // Backoff doubles from 30 seconds per attempt: attempt 1 gives 30 s, 2 gives 60 s, 7 gives
        // 1920 s, and from attempt 8 on the 3840 s result is capped to 3600 s.
        long seconds = Math.min(3600L, 30L << Math.min(7, operation.attempts - 1));
        operation.retryAt = System.currentTimeMillis() + Math.min(
                TimeUnit.HOURS.toMillis(1), TimeUnit.SECONDS.toMillis(seconds));
        operation.failure = reason;
    }
}
