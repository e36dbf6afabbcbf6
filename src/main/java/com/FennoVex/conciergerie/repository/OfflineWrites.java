/*
 * Queues local changes to catalog services, apartments, rentals and service assignments as ordered
 * offline operations, and projects each one into the local cache at once so the screens show it
 * before any sync. Every write goes through store, which runs the body in one database transaction
 * under the session lock, reports the outcome on the main thread and then requests a sync.
 * Operations are chained: predecessor points to the previous change on the same record,
 * parentOperation points to the operation on the parent record, and baseRevision carries the
 * server revision the change was made against. New records get negative local ids derived from
 * their queue sequence, and remoteId maps those ids to server ids. Abandoning, resolving and
 * cancelling follow these links so that dependent unsent operations move together.
 */
package com.FennoVex.conciergerie.repository;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.LiveData;

import com.FennoVex.conciergerie.adders.LocationServiceRequest;
import com.FennoVex.conciergerie.database.AppDatabase;
import com.FennoVex.conciergerie.database.AppartementDao;
import com.FennoVex.conciergerie.database.AppartementEntity;
import com.FennoVex.conciergerie.database.OfflineOperation;
import com.FennoVex.conciergerie.database.OfflineOperationDao;
import com.FennoVex.conciergerie.database.ScheduleSnapshot;
import com.FennoVex.conciergerie.database.ScheduleSnapshotDao;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.notifications.RentalReminders;
import com.FennoVex.conciergerie.pojo.Appartement;
import com.FennoVex.conciergerie.pojo.CatalogService;
import com.FennoVex.conciergerie.pojo.LocationDetail;
import com.FennoVex.conciergerie.pojo.Proprietaire;
import com.FennoVex.conciergerie.pojo.User;
import com.FennoVex.conciergerie.sync.BusinessSync;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

public final class OfflineWrites {

	/**
	 * Action values stored in operation.action; changes to an assignment's status use "realiser"
	 * and "annuler" instead.
	 */
	static final String CREATE = "POST";
	static final String EDIT = "PATCH";
	static final String DELETE = "DELETE";
	/**
	 * Entity names stored in operation.entity; they scope the lookups of the latest operation and
	 * of the server id for a record.
	 */
	static final String CATALOG = "services";
	static final String APARTMENT = "appartements";
	static final String RENTAL = "locations";
	static final String ASSIGNMENT = "location_services";
	private final Context context;
	private final Gson gson = new Gson();
	private final SessionManager session;
	private final AppDatabase db;
	private final Runnable requestSync;
	private final OfflineOperationDao operations;
	/**
	 * Fixed at construction: every query is scoped to this user, and a write is refused once this
	 * session generation is no longer active.
	 */
	private final int user;
	private final long generation;
	private final RentalProjection rentals;

	OfflineWrites(Context context, SessionManager session, long generation, Runnable requestSync) {
		this.requestSync = requestSync;
		this.context = context.getApplicationContext();
		this.session = session;
		this.generation = generation;
		// Reading the database and the user id under the same lock keeps them from two different
		// session generations.
		synchronized (session) {
			db = session.getDatabase(generation);
			user = session.getCurrentUserId();
		}
		operations = db.offlineOperationDao();
		rentals = new RentalProjection(db, user);
	}

	public OfflineWrites(Context context, SessionManager session, long generation) {
		// The default trigger asks BusinessSync for a sync after each successful write.
		this(context, session, generation, () -> BusinessSync.requestAfterWrite(context.getApplicationContext()));
	}

	public LiveData<List<OfflineOperation>> observeUnfinished() {
		return operations.observeUnfinished(user);
	}

	public LiveData<List<OfflineOperation>> observeRecentConfirmations() {
		return operations.observeRecentConfirmations(user);
	}

	/**
	 * Reads the conflicting operation only while the session is still active, then hands it to
	 * abandon, which runs its own transaction through store. With no such operation, sequence 0
	 * matches none, so abandon reports false as it does for an ended session.
	 */
	public void abandonConflict(int conflictId, Consumer<Boolean> result) {
		db.getTransactionExecutor().execute(() -> {
			OfflineOperation rejected = null;
			synchronized (session) {
				if (session.isSessionActive(generation))
					rejected = operations.forConflict(user, conflictId);
			}
			abandon(rejected == null ? 0 : rejected.sequence, result);
		});
	}

	/**
	 * Marks a REJECTED or CONFLICT operation ABANDONED together with every later operation that
	 * depends on it; any exception rolls the whole set back.
	 */
	public void abandon(long sequence, Consumer<Boolean> result) {
		store(() -> {
			List<OfflineOperation> all = operations.projections(user);
			OfflineOperation initial = operations.find(user, sequence);
			if (initial == null || !canAbandon(initial)) {
				throw new IllegalStateException("Only a conflict or rejected operation can be abandoned");
			}
			// Every later operation depending on an abandoned one is abandoned with it
			Set<Long> affected = new HashSet<>();
			affected.add(sequence);
			// Earlier operations are skipped, and the initial one always passes. A later one is
			// taken when its predecessor or parentOperation is already affected, or when it
			// concerns the same rental. Example: abandoning sequence 5, a rental creation with
			// local id -5, also takes assignment 8 whose parentId is -5, and then operation 9
			// whose predecessor is 8.
			for (OfflineOperation later : all) {
				if (later.sequence < sequence
						|| later.sequence != sequence
						&& !affected.contains(later.predecessor)
						&& !affected.contains(later.parentOperation)
						&& !sameRental(initial, later)) continue;
				// A dependent that is neither rejected nor in conflict may go only if it is still
				// PENDING and was never attempted; otherwise nothing at all is abandoned.
				if (!canAbandon(later)
						&& (!"PENDING".equals(later.state) || later.attempts != 0)) {
					throw new IllegalStateException("A dependent operation may already have reached the server");
				}
				later.state = "ABANDONED";
				operations.update(later);
				affected.add(later.sequence);
			}
		}, result);
	}

	private static boolean canAbandon(OfflineOperation operation) {
		return "REJECTED".equals(operation.state) || "CONFLICT".equals(operation.state);
	}

	/**
	 * True only when both operations concern the same non-zero rental: a rental operation's own
	 * id, or the parent rental of an assignment.
	 */
	private static boolean sameRental(OfflineOperation left, OfflineOperation right) {
		int leftRental = rentalOf(left);
		return leftRental != 0 && leftRental == rentalOf(right);
	}

	private static int rentalOf(OfflineOperation operation) {
		if (RENTAL.equals(operation.entity)) return operation.localId;
		return ASSIGNMENT.equals(operation.entity) ? operation.parentId : 0;
	}

	public void saveCatalogService(int id, JsonObject updated, Consumer<Boolean> result) {
		store(() -> {
			// The catalog is one JSON array under "service_catalog". A missing snapshot reads as
			// empty, so an edit then fails with "Service is not cached" while a creation still
			// succeeds.
			ScheduleSnapshot snapshot = db.scheduleSnapshotDao().find("service_catalog");
			JsonArray services = snapshot == null
					? new JsonArray()
					: JsonParser.parseString(snapshot.payload).getAsJsonArray();
			JsonObject original = null;
			// A negative id is a local creation; serverId is the server id the queue holds for it,
			// if any.
			Integer serverId = id < 0 ? operations.remoteId(user, CATALOG, id) : null;
			int originalId = id;
			// An exact id match wins and ends the scan. A match on serverId is remembered, but the
			// scan goes on in case the local id itself appears. An edit to -5 that maps to 42
			// therefore targets the row with id 42, and originalId becomes 42.
			for (JsonElement element : services) {
				JsonObject service = element.getAsJsonObject();
				if (service.get("id").getAsInt() == id) {
					original = service;
					originalId = id;
					break;
				}
				if (serverId != null && service.get("id").getAsInt() == serverId) {
					original = service;
					originalId = serverId;
				}
			}
			// A creation starts with localId 0 until its sequence is known; an edit targets
			// originalId.
			OfflineOperation operation = operation(CATALOG, originalId, id == 0 ? CREATE : EDIT, updated);
			if (id != 0) {
				if (original == null) throw new IllegalStateException("Service is not cached");
				operation.original = original.toString();
				// Chaining to the previous queued change on the same service passes its
				// baseRevision on, so the whole chain is checked against one server revision. With
				// nothing queued, the cached row must carry a revision of at least 1.
				OfflineOperation latest = operations.latest(user, CATALOG, originalId);
				if (latest != null) {
					operation.predecessor = latest.sequence;
					operation.baseRevision = latest.baseRevision;
				} else {
					operation.baseRevision = requiredRevision(original);
				}
			}
			// The requested fields are laid over a copy of the cached row, or over an empty object
			// for a creation; new services are marked active.
			JsonObject proposed = original == null ? new JsonObject() : original.deepCopy();
			for (Map.Entry<String, JsonElement> field : updated.entrySet()) {
				proposed.add(field.getKey(), field.getValue());
			}
			if (id == 0) proposed.addProperty("actif", true);
			// The operation is inserted first because the local id needs the sequence; the update
			// afterwards stores that id and the projection.
			operation.sequence = operations.insert(operation);
			// New entries get a negative local id derived from their queue sequence
			if (id == 0) operation.localId = Math.negateExact(Math.toIntExact(operation.sequence));
			proposed.addProperty("id", operation.localId);
			operation.proposed = proposed.toString();
			operations.update(operation);
			applyCatalog(db, user, operation);
		}, result);
	}

	/**
	 * Removes the rows carrying the operation's local id or its mapped server id, then appends the
	 * proposed row. Each service therefore appears once, and the edited one moves to the end of
	 * the array.
	 */
	static void applyCatalog(AppDatabase db, int userId, OfflineOperation operation) {
		ScheduleSnapshotDao snapshots = db.scheduleSnapshotDao();
		ScheduleSnapshot snapshot = snapshots.find("service_catalog");
		JsonArray services = snapshot == null
				? new JsonArray()
				: JsonParser.parseString(snapshot.payload).getAsJsonArray();
		Integer serverId = operation.localId < 0
				? db.offlineOperationDao().remoteId(userId, CATALOG, operation.localId) : null;
		services.asList().removeIf(element -> {
			int id = element.getAsJsonObject().get("id").getAsInt();
			return id == operation.localId || serverId != null && id == serverId;
		});
		services.add(JsonParser.parseString(operation.proposed));
		snapshots.save(new ScheduleSnapshot("service_catalog", services.toString()));
	}

	public void saveApartment(int id, Object request, Proprietaire selectedOwner, Consumer<Boolean> result) {
		store(() -> {
			// Id 0 means a creation. A negative id is mapped to its server id when one is known,
			// but it is kept while a cached apartment row still uses it, so the edit targets the
			// row that exists locally.
			int entityId = id == 0 ? 0 : remoteId("appartements", id);
			if (id < 0 && db.appartementDao().findByServerId(user, id) != null) entityId = id;
			OfflineOperation operation = operation("appartements", entityId, id == 0 ? CREATE : EDIT, request);
			if (id != 0) setApartmentVersion(operation);
			JsonObject proposed = gson.toJsonTree(request).getAsJsonObject();
			// The selected owner is stored in the projection because applyApartment reads the
			// owner's name and colour from it.
			proposed.add("proprietaire", gson.toJsonTree(selectedOwner));
			operation.sequence = operations.insert(operation);
			if (entityId == 0) {
				operation.localId = Math.negateExact(Math.toIntExact(operation.sequence));
			}
			proposed.addProperty("id", operation.localId);
			// The projected detail carries the base revision, which setApartmentVersion reads back
			// for a later edit when no queued operation precedes it.
			proposed.addProperty("revision", operation.baseRevision);
			operation.proposed = gson.toJson(proposed);
			operations.update(operation);
			applyApartment(db, user, operation);
		}, result);
	}

	public void deleteApartment(int id, Consumer<Boolean> result) {
		store(() -> {
			AppartementEntity cached = db.appartementDao().findByServerId(user, id);
			// A deletion needs the cached row, and it is refused while any local rental exists for
			// the apartment.
			if (cached == null || !db.locationDao().findForAppartement(cached.id).isEmpty()) {
				throw new IllegalStateException("Apartment unavailable or has bookings");
			}
			// A DELETE leaves proposed null, which applyApartment treats as removal.
			OfflineOperation operation = operation("appartements", id, DELETE, new JsonObject());
			// An apartment that was never sent is dropped from the queue with its dependents, and
			// only the local projection is removed; no server delete is queued.
			if (id < 0 && cancelUnsentCreation("appartements", id)) {
				applyApartment(db, user, operation);
				return;
			}
			setApartmentVersion(operation);
			operation.sequence = operations.insert(operation);
			applyApartment(db, user, operation);
		}, result);
	}

	private void setApartmentVersion(OfflineOperation operation) {
		// The synchronized detail snapshot is required. Its payload becomes original, the state
		// the change was made against.
		ScheduleSnapshot detail = db.scheduleSnapshotDao().find("apartment/" + operation.localId);
		if (detail == null) throw new IllegalStateException("Apartment detail has not been synchronized");
		operation.original = detail.payload;
		OfflineOperation latest = operations.latest(user, APARTMENT, operation.localId);
		if (latest != null) {
			operation.predecessor = latest.sequence;
			operation.baseRevision = latest.baseRevision;
		} else {
			operation.baseRevision = requiredRevision(JsonParser.parseString(detail.payload).getAsJsonObject());
		}
	}

	static void applyApartment(AppDatabase db, int userId, OfflineOperation operation) {
		int id = operation.localId;
		String snapshotKey = "apartment/" + id;
		AppartementDao dao = db.appartementDao();
		AppartementEntity entity = dao.findByServerId(userId, id);
		// A null proposed means deletion: the detail snapshot, the apartment's local rentals and
		// its row are all removed.
		if (operation.proposed == null) {
			db.scheduleSnapshotDao().deleteMatching(snapshotKey);
			if (entity != null) {
				dao.deleteLocations(entity.id);
				dao.delete(entity);
			}
			return;
		}
		Appartement updated = new Gson().fromJson(operation.proposed, Appartement.class);
		// A row created here is marked detailsSynced because the full detail snapshot is saved
		// alongside it below.
		if (entity == null) {
			entity = new AppartementEntity();
			entity.serverId = id;
			entity.userId = userId;
			entity.detailsSynced = true;
		}
		entity.name = updated.getNom();
		entity.address = updated.getAdresse();
		entity.ownerName = updated.getProprietaire().toString();
		entity.ownerColor = updated.getProprietaire().getCouleur();
		entity.kitsAvailable = updated.getNbKitsDispo();
		dao.upsertAll(List.of(entity));
		db.scheduleSnapshotDao().save(new ScheduleSnapshot(snapshotKey, operation.proposed));
	}

	public void createRental(int apartmentId, Object request, Consumer<Boolean> result) {
		store(() -> {
			OfflineOperation operation = operation(RENTAL, 0, CREATE, request);
			// parentOperation links to the apartment's latest queued operation, so abandoning or
			// cancelling that apartment also takes this rental.
			operation.parentId = apartmentId;
			OfflineOperation apartment = operations.latest(user, APARTMENT, apartmentId);
			if (apartment != null) operation.parentOperation = apartment.sequence;
			JsonObject proposed = gson.toJsonTree(request).getAsJsonObject();
			rentals.prepareCreation(apartmentId, proposed);
			operation.sequence = operations.insert(operation);
			// Same negative-id scheme as the other creations: sequence 12 gives local id -12.
			operation.localId = Math.negateExact(Math.toIntExact(operation.sequence));
			proposed.addProperty("id", operation.localId);
			operation.proposed = gson.toJson(proposed);
			operations.update(operation);
			rentals.apply(operation);
		}, rentalSaved(0, result));
	}

	public void assignService(int rentalId, CatalogService service, int quantity, Consumer<Boolean> result) {
		store(() -> {
			int entityId = rentalId;
			// An id with no local snapshot is treated as a local id and passed through remoteId,
			// so -12 becomes 42 once a server id is known.
			if (!rentals.hasSnapshot(entityId)) entityId = remoteId(RENTAL, entityId);
			JsonObject proposed = rentals.read(entityId);
			int serviceId = service.getId();
			// A queued operation on the service becomes the predecessor, so the assignment waits
			// for it. A negative service id with nothing queued is mapped to its server id
			// instead.
			OfflineOperation serviceOperation = operations.latest(user, CATALOG, serviceId);
			if (serviceId < 0 && serviceOperation == null) {
				serviceId = remoteId(CATALOG, serviceId);
			}
			OfflineOperation operation = operation(ASSIGNMENT, 0, CREATE,
					new LocationServiceRequest(entityId, serviceId, quantity));
			operation.parentId = entityId;
			if (serviceOperation != null) operation.predecessor = serviceOperation.sequence;
			OfflineOperation rental = operations.latest(user, RENTAL, entityId);
			if (rental != null) {
				operation.parentOperation = rental.sequence;
			}
			// original keeps the rental as it was; proposed becomes the rental with the new
			// assignment appended, under its own negative id and with status PREVUE.
			operation.original = gson.toJson(proposed);
			operation.sequence = operations.insert(operation);
			operation.localId = Math.negateExact(Math.toIntExact(operation.sequence));
			JsonObject scheduled = new JsonObject();
			scheduled.addProperty("id", operation.localId);
			scheduled.addProperty("quantite", quantity);
			scheduled.addProperty("nomServiceApplique", service.toString());
			scheduled.addProperty("statut", "PREVUE");
			scheduled.addProperty("typeTarificationApplique", service.getTypeTarification());
			proposed.getAsJsonArray("services").add(scheduled);
			operation.proposed = gson.toJson(proposed);
			operations.update(operation);
			rentals.apply(operation);
		}, rentalSaved(0, result));
	}

	public void changeService(int rentalId,
			int assignmentId,
			boolean realized,
			Object request,
			Consumer<Boolean> result) {
		store(() -> {
			int entityId = rentalId;
			if (!rentals.hasSnapshot(entityId)) entityId = remoteId(RENTAL, entityId);
			JsonObject proposed = rentals.read(entityId);
			JsonObject service = null;
			// The last entry with a matching id is used; only assignments still PREVUE may be
			// completed or cancelled.
			for (JsonElement element : proposed.getAsJsonArray("services")) {
				JsonObject candidate = element.getAsJsonObject();
				if (candidate.get("id").getAsInt() == assignmentId) service = candidate;
			}
			if (service == null || !"PREVUE".equals(service.get("statut").getAsString())) {
				throw new IllegalStateException("Scheduled service unavailable");
			}
			OfflineOperation operation = operation(ASSIGNMENT, assignmentId,
					realized ? "realiser" : "annuler", request);
			operation.parentId = entityId;
			operation.original = gson.toJson(proposed);
			// The first change to an assignment takes its revision from the cached entry; later
			// changes chain to the previous operation and inherit its revision.
			OfflineOperation latest = operations.latest(user, ASSIGNMENT, assignmentId);
			if (latest == null) {
				operation.baseRevision = requiredRevision(service);
			} else {
				operation.predecessor = latest.sequence;
				operation.baseRevision = latest.baseRevision;
			}
			// service is an element of proposed's array, so changing its status here also changes
			// proposed.
			service.addProperty("statut", realized ? "REALISEE" : "ANNULEE");
			operation.proposed = gson.toJson(proposed);
			operation.sequence = operations.insert(operation);
			rentals.apply(operation);
		}, rentalSaved(0, result));
	}

	public void resolveFields(int conflictId,
			String entity,
			JsonObject latest,
			JsonObject selected,
			Consumer<Boolean> result) {
		store(() -> {
			// Only apartments and catalog services are resolved field by field; rentals go through
			// resolveRentalDates.
			if (!List.of(APARTMENT, CATALOG).contains(entity)) {
				throw new IllegalArgumentException("Invalid conflict target");
			}
			int id = latest.get("id").getAsInt();
			// Walk back to the conflicting operation; only untouched pending changes may lie between
			OfflineOperation previous = operations.latest(user, entity, id);
			while (previous != null && !Objects.equals(previous.conflictId, conflictId)) {
				if (Objects.equals(previous.resolutionId, conflictId)
						&& List.of("CONFLICT", "REJECTED")
						.contains(previous.state)) {
					previous.state = "ABANDONED";
					operations.update(previous);
					break;
				}
				if (!"PENDING".equals(previous.state)
						|| previous.attempts != 0
						|| previous.predecessor == null) {
					throw new IllegalStateException("Another change is already pending");
				}
				previous = operations.find(user, previous.predecessor);
			}
			// The server's latest row with the user's selected fields laid over it; the base
			// revision comes from that row, so the resolution is checked against the current
			// server state.
			JsonObject proposed = latest.deepCopy();
			for (Map.Entry<String, JsonElement> field : selected.entrySet()) {
				proposed.add(field.getKey(), field.getValue());
			}
			OfflineOperation operation = operation(entity, id, EDIT, selected);
			operation.baseRevision = requiredRevision(latest);
			operation.original = latest.toString();
			operation.proposed = proposed.toString();
			// resolutionId ties this operation to the conflict, so a second resolution attempt can
			// find and replace it in the walk above.
			operation.resolutionId = conflictId;
			operation.sequence = operations.insert(operation);
			if (APARTMENT.equals(entity)) applyApartment(db, user, operation);
			else applyCatalog(db, user, operation);
		}, result);
	}

	public void resolveRentalDates(int conflictId,
			LocationDetail latest,
			Object selected,
			Consumer<Boolean> result) {
		store(() -> {
			int id = latest.getId();
			OfflineOperation previous = operations.latest(user, RENTAL, id);
			// Same backward walk as in resolveFields, over rental operations.
			while (previous != null && !Objects.equals(previous.conflictId, conflictId)) {
				if (Objects.equals(previous.resolutionId, conflictId)
						&& List.of("CONFLICT", "REJECTED")
						.contains(previous.state)) {
					previous.state = "ABANDONED";
					operations.update(previous);
					break;
				}
				if (!"PENDING".equals(previous.state)
						|| previous.attempts != 0
						|| previous.predecessor == null) {
					throw new IllegalStateException("Another change is already pending");
				}
				previous = operations.find(user, previous.predecessor);
			}
			// Only the start and end dates come from the local selection; everything else is the
			// server's projection.
			JsonObject serverProjection = gson.toJsonTree(latest).getAsJsonObject();
			JsonObject proposed = serverProjection.deepCopy();
			JsonObject localDates = gson.toJsonTree(selected).getAsJsonObject();
			proposed.add("dateDebut", localDates.get("dateDebut"));
			proposed.add("dateFin", localDates.get("dateFin"));
			OfflineOperation operation = operation(RENTAL, id, EDIT, selected);
			operation.baseRevision = requiredRevision(serverProjection);
			operation.resolutionId = conflictId;
			operation.parentId = latest.getAppartementId();
			operation.original = serverProjection.toString();
			operation.proposed = proposed.toString();
			operation.sequence = operations.insert(operation);
			rentals.apply(operation);
		}, rentalSaved(latest.getId(), result));
	}

	public void correctOverlappingCreation(long sequence, Object dates, Consumer<Boolean> result) {
		store(() -> {
			// Only a rental creation in CONFLICT that failed with "rental_overlap" can be
			// corrected.
			OfflineOperation rejected = operations.find(user, sequence);
			if (rejected == null
					|| !RENTAL.equals(rejected.entity)
					|| !CREATE.equals(rejected.action)
					|| !"CONFLICT".equals(rejected.state)
					|| !"rental_overlap".equals(rejected.failure)) {
				throw new IllegalStateException("The creation is no longer available for correction");
			}
			// Both the request payload and the projected rental receive the new dates.
			JsonObject corrected = JsonParser.parseString(rejected.payload).getAsJsonObject();
			JsonObject proposed = JsonParser.parseString(rejected.proposed).getAsJsonObject();
			JsonObject localDates = gson.toJsonTree(dates).getAsJsonObject();
			for (String field : List.of("dateDebut", "dateFin")) {
				corrected.add(field, localDates.get(field));
				proposed.add(field, localDates.get(field));
			}
			// The corrected creation takes over the rejected one's queue position
			OfflineOperation replacement = operation(RENTAL, rejected.localId, CREATE, corrected);
			// operation() reads the current agency, and the correction is refused if it no longer
			// matches the rejected creation.
			if (rejected.agencyId != replacement.agencyId) {
				throw new IllegalStateException("Agency changed");
			}
			replacement.parentId = rejected.parentId;
			replacement.parentOperation = rejected.parentOperation;
			replacement.proposed = proposed.toString();
			// Updating under the rejected operation's sequence overwrites that row, so the
			// corrected creation stays ahead of the operations that depend on it.
			replacement.sequence = rejected.sequence;
			operations.update(replacement);
			// The sequence is reset before the rejected operation is re-inserted, now ABANDONED,
			// unprojected and emptied, because its old sequence now belongs to the replacement.
			rejected.sequence = 0;
			rejected.state = "ABANDONED";
			rejected.projected = false;
			rejected.payload = "{}";
			rejected.proposed = null;
			operations.insert(rejected);
			// Later assignments on this rental have the dates in their projected rental rewritten.
			// The scan stops at the next operation on the rental itself, which carries its own
			// view.
			for (OfflineOperation later : operations.projections(user)) {
				if (later.sequence <= replacement.sequence) continue;
				if (RENTAL.equals(later.entity) && later.localId == replacement.localId) break;
				if (ASSIGNMENT.equals(later.entity)
						&& later.parentId == replacement.localId
						&& later.proposed != null) {
					JsonObject service = JsonParser.parseString(later.proposed).getAsJsonObject();
					for (String field : List.of("dateDebut", "dateFin")) {
						service.add(field, localDates.get(field));
					}
					later.proposed = service.toString();
					operations.update(later);
				}
			}
			// Only when the replacement is still the newest operation on the rental, and the
			// rental snapshot exists, is its projection rebuilt from the snapshot with the new
			// dates and applied again.
			OfflineOperation latest = operations.latest(user, RENTAL, rejected.localId);
			if (latest == null
					|| DELETE.equals(latest.action)
					|| !rentals.hasSnapshot(rejected.localId)
					|| latest.sequence != replacement.sequence) return;
			JsonObject rental = rentals.read(rejected.localId);
			for (String field : List.of("dateDebut", "dateFin")) {
				rental.add(field, localDates.get(field));
			}
			replacement.proposed = rental.toString();
			operations.update(replacement);
			rentals.apply(replacement);
		}, rentalSaved(0, result));
	}

	public void editRental(int id, Object request, Consumer<Boolean> result) {
		changeRental(id, EDIT, request, result);
	}

	public void deleteRental(int id, Consumer<Boolean> result) {
		changeRental(id, DELETE, new JsonObject(), result);
	}

	private void changeRental(int id, String action, Object request, Consumer<Boolean> result) {
		store(() -> {
			int entityId = id;
			// An id with no local snapshot is mapped through remoteId, as in assignService.
			if (!rentals.hasSnapshot(entityId)) entityId = remoteId(RENTAL, entityId);
			JsonObject proposed = rentals.read(entityId);
			OfflineOperation latest = operations.latest(user, RENTAL, entityId);
			OfflineOperation operation = operation(RENTAL, entityId, action, request);
			operation.original = gson.toJson(proposed);
			// parentId is the apartment id taken from the nested appartement in the cached rental.
			operation.parentId = proposed.getAsJsonObject("appartement").get("id").getAsInt();
			// Deleting a local creation that was never sent cancels its queued operations and
			// removes only the projection; no server delete is queued.
			if (DELETE.equals(action)
					&& entityId < 0
					&& cancelUnsentCreation(RENTAL, entityId)) {
				rentals.apply(operation);
				return;
			}
			if (latest != null) {
				operation.predecessor = latest.sequence;
				operation.baseRevision = latest.baseRevision;
			} else {
				operation.baseRevision = requiredRevision(proposed);
			}
			// An edit changes only the dates; a delete leaves proposed null.
			if (EDIT.equals(action)) {
				JsonObject selected = gson.toJsonTree(request).getAsJsonObject();
				JsonObject edited = proposed.deepCopy();
				edited.add("dateDebut", selected.get("dateDebut"));
				edited.add("dateFin", selected.get("dateFin"));
				operation.proposed = gson.toJson(edited);
			}
			operation.sequence = operations.insert(operation);
			rentals.apply(operation);
		}, rentalSaved(id, result));
	}

	// Drops a local creation and everything depending on it, provided none of it was ever sent
	private boolean cancelUnsentCreation(String entity, int localId) {
		List<OfflineOperation> connected = new ArrayList<>();
		Set<Long> sequences = new HashSet<>();
		// Collects the root creation and every operation reachable from it through predecessor or
		// parentOperation. A dependent is caught only when it is listed after the operation it
		// depends on.
		for (OfflineOperation operation : operations.projections(user)) {
			boolean root = entity.equals(operation.entity) && localId == operation.localId;
			boolean dependent = sequences.contains(operation.predecessor)
					|| sequences.contains(operation.parentOperation);
			if (!root && !dependent) continue;
			connected.add(operation);
			sequences.add(operation.sequence);
		}
		// Cancels only when the first collected operation is a CREATE and every collected one is
		// PENDING and never attempted. Otherwise nothing changes and the caller queues a normal
		// operation.
		if (connected.isEmpty()
				|| !CREATE.equals(connected.get(0).action)
				|| connected.stream().anyMatch(operation -> operation.attempts != 0
				|| !"PENDING".equals(operation.state))) return false;
		for (OfflineOperation operation : connected) {
			operation.state = "ABANDONED";
			operation.projected = false;
			operation.payload = "{}";
			operation.original = null;
			operation.proposed = null;
			operations.update(operation);
		}
		return true;
	}

	/**
	 * After a committed rental write, and only while the session is still active, rental reminders
	 * are told about the rental id as given; creations and assignment changes pass 0.
	 */
	private Consumer<Boolean> rentalSaved(int rentalId, Consumer<Boolean> result) {
		return success -> {
			if (success && session.isSessionActive(generation)) {
				RentalReminders.onRentalChanged(context, rentalId);
			}
			result.accept(success);
		};
	}

	/**
	 * Refuses rows without a positive revision: revision 3 returns 3, while a missing revision or
	 * 0 throws and so aborts the write.
	 */
	static int requiredRevision(JsonObject row) {
		if (!row.has("revision") || row.get("revision").getAsInt() < 1) {
			throw new IllegalStateException("Refresh required before editing a legacy cache row");
		}
		return row.get("revision").getAsInt();
	}

	/**
	 * Positive ids are already server ids. A negative id is mapped when the queue holds a server
	 * id for it; otherwise it is returned unchanged.
	 */
	int remoteId(String entity, int id) {
		if (id > 0) return id;
		Integer server = operations.remoteId(user, entity, id);
		return server == null ? id : server;
	}

	/**
	 * Stamps a fresh UUID, the user, the agency and the creation time. Fails when the agency
	 * snapshot is missing, when the agency is not positive, or when the signed-in account belongs
	 * to another conciergerie; a non-numeric payload throws NumberFormatException, which store
	 * also reports as failure.
	 */
	OfflineOperation operation(String entity, int localId, String action, Object payload) {
		OfflineOperation result = new OfflineOperation();
		result.operationId = UUID.randomUUID().toString();
		result.userId = user;
		ScheduleSnapshot metadata = db.scheduleSnapshotDao().find("offline_agency");
		if (metadata == null) throw new IllegalStateException("Verify the account before the first offline write");
		result.agencyId = Integer.parseInt(metadata.payload);
		User account = session.getCurrentUser();
		if (result.agencyId <= 0 || account != null
				&& account.getConciergerie() != null
				&& account.getConciergerie().getId() != result.agencyId) {
			throw new IllegalStateException("Account agency changed");
		}
		result.entity = entity;
		result.localId = localId;
		result.action = action;
		result.payload = payload instanceof JsonObject
				? ((JsonObject) payload).toString() : gson.toJson(payload);
		result.createdAt = System.currentTimeMillis();
		return result;
	}

	// Runs the write in a transaction, then reports on the main thread and requests a sync on success
	void store(Runnable runnable, Consumer<Boolean> result) {
		db.getTransactionExecutor().execute(() -> {
			boolean committed = false;
			// The lock is held across the check and the transaction, so a write cannot interleave
			// with other code guarded by the session. When the session is inactive or needs online
			// verification, nothing runs and the result is false.
			synchronized (session) {
				if (session.isSessionActive(generation) && !session.requiresOnlineVerification()) {
					try {
						// Any RuntimeException from the body rolls back the transaction and
						// reports false; the IllegalStateExceptions above are how writes refuse.
						db.runInTransaction(runnable);
						session.recordWrite(generation);
						committed = true;
					} catch (RuntimeException ignored) {
					}
				}
			}
			boolean success = committed;
			(new Handler(Looper.getMainLooper())).post(() -> {
				if (success && session.isSessionActive(generation)) requestSync.run();
				result.accept(success);
			});
		});
	}

	/**
	 * True while the user has operations with projections in the local cache.
	 */
	public static boolean preservesLocalView(AppDatabase db, int userId) {
		return db.offlineOperationDao().hasProjections(userId);
	}
}
