/*
 * Declares Room access to the offline_operations queue of one user: insert and update of whole
 * operations, bulk relinking of predecessor and parent sequences, agency quarantine, and the reads
 * the queue, the projections and the activity screen need.
 */
package com.FennoVex.conciergerie.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/** Accès à la file des écritures hors ligne. */
@Dao
public interface OfflineOperationDao {

    /**
     * Returns the generated sequence, which later serves as the queue position and as the key for
     * predecessor and parent links.
     */
    @Insert
    long insert(OfflineOperation operation);

    /**
     * Matches the row on its sequence and rewrites every column from the object as given.
     */
    @Update
    void update(OfflineOperation operation);

    /**
     * Moves every operation that followed oldSequence over to newSequence, only among this user's
     * rows, so the chain stays linked after a replacement.
     */
    @Query("UPDATE offline_operations SET predecessor = :newSequence WHERE userId = :userId AND predecessor = :oldSequence")
    void replacePredecessor(int userId, long oldSequence, long newSequence);

    /**
     * Does the same relinking as replacePredecessor for the parentOperation links.
     */
    @Query("UPDATE offline_operations SET parentOperation = :newSequence WHERE userId = :userId AND parentOperation = :oldSequence")
    void replaceParent(int userId, long oldSequence, long newSequence);

    /**
     * Unfinished operations of any other agency become ABANDONED with failure agency_changed and
     * stop projecting; CONFIRMED and already ABANDONED rows keep their state.
     */
    @Query("UPDATE offline_operations SET state = 'ABANDONED', failure = 'agency_changed', projected = 0 WHERE userId = :userId AND agencyId != :agencyId AND state NOT IN ('CONFIRMED','ABANDONED')")
    void quarantineOtherAgencies(int userId, int agencyId);

    /**
     * Stops projection for every other-agency row whatever its state, confirmed rows included.
     */
    @Query("UPDATE offline_operations SET projected = 0 WHERE userId = :userId AND agencyId != :agencyId")
    void clearOtherProjections(int userId, int agencyId);

    @Query("SELECT * FROM offline_operations WHERE userId = :userId AND sequence = :sequence")
    OfflineOperation find(int userId, long sequence);

    /**
     * When several operations share a conflictId, the newest one still in CONFLICT is returned.
     */
    @Query("SELECT * FROM offline_operations WHERE userId = :userId AND conflictId = :conflictId AND state = 'CONFLICT' ORDER BY sequence DESC LIMIT 1")
    OfflineOperation forConflict(int userId, int conflictId);

    /**
     * The newest projected, non-abandoned change to one local row; null when there is none.
     */
    @Query("SELECT * FROM offline_operations WHERE userId = :userId AND entity = :entity AND localId = :localId AND projected = 1 AND state != 'ABANDONED' ORDER BY sequence DESC LIMIT 1")
    OfflineOperation latest(int userId, String entity, int localId);

    /**
     * Due operations in queue order; SENDING rows are returned too, so one left mid-send is
     * offered again, and a retryAt of 0 is due at once.
     */
    @Query("SELECT * FROM offline_operations WHERE userId = :userId AND agencyId = :agencyId AND state IN ('PENDING','RETRY','SENDING') AND retryAt <= :now ORDER BY sequence")
    List<OfflineOperation> ready(int userId, int agencyId, long now);

    @Query("SELECT * FROM offline_operations WHERE userId = :userId AND projected = 1 ORDER BY sequence")
    List<OfflineOperation> projections(int userId);

    @Query("SELECT * FROM offline_operations WHERE userId = :userId AND state NOT IN ('CONFIRMED','ABANDONED') ORDER BY sequence")
    LiveData<List<OfflineOperation>> observeUnfinished(int userId);

    /**
     * The agency comes from the offline_agency snapshot payload cast to an integer; with no such
     * snapshot the comparison is null and no rows come back. At most the ten newest are returned.
     */
    @Query("SELECT * FROM offline_operations WHERE userId = :userId AND state = 'CONFIRMED' AND projected = 0 AND agencyId = (SELECT CAST(payload AS INTEGER) FROM schedule_snapshots WHERE kind = 'offline_agency') ORDER BY sequence DESC LIMIT 10")
    LiveData<List<OfflineOperation>> observeRecentConfirmations(int userId);

    /**
     * True when a creation was sent at least once but is still unsettled, so the server may or may
     * not hold it.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM offline_operations WHERE userId = :userId AND action = 'POST' AND state IN ('SENDING','RETRY') AND attempts > 0)")
    boolean hasUncertainCreations(int userId);

    /**
     * Maps the server id of a created rental back to the local id it was queued under; null when
     * none matches.
     */
    @Query("SELECT localId FROM offline_operations WHERE userId = :userId AND entity = 'locations' AND action = 'POST' AND remoteId = :remoteId")
    Integer reminderIdentity(int userId, int remoteId);

    @Query("SELECT EXISTS(SELECT 1 FROM offline_operations WHERE userId = :userId AND projected = 1)")
    boolean hasProjections(int userId);

    /**
     * Emits only once the projection has been dropped, giving the newest positive server id for
     * that local row.
     */
    @Query("SELECT remoteId FROM offline_operations WHERE userId = :userId AND entity = :entity AND localId = :localId AND projected = 0 AND remoteId > 0 ORDER BY sequence DESC LIMIT 1")
    LiveData<Integer> observeReconciled(int userId, String entity, int localId);

    /**
     * Same lookup as observeReconciled but read once, with no check on projection.
     */
    @Query("SELECT remoteId FROM offline_operations WHERE userId = :userId AND entity = :entity AND localId = :localId AND remoteId > 0 ORDER BY sequence DESC LIMIT 1")
    Integer remoteId(int userId, String entity, int localId);
}
