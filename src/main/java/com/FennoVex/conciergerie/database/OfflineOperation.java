/*
 * One queued offline change in the offline_operations table: who made it (user, agency), what it
 * targets (API entity and local id), the request (action, payload), the state it was made against
 * and the state it projects (original, proposed), its place in the queue (sequence, predecessor,
 * parentOperation) and its sending progress (state, attempts, retryAt, failure, remote ids,
 * conflict ids). A new operation is PENDING and projected until the queue says otherwise.
 */
package com.FennoVex.conciergerie.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Écriture hors ligne en attente d'envoi au serveur. */
@Entity(tableName = "offline_operations")
public class OfflineOperation {
    /** Autoincrement, so a sequence is never reused; local ids of created rows are -sequence. */
    @PrimaryKey(autoGenerate = true)
    public long sequence;
    public String operationId;
    public int userId;
    public int agencyId;
    public String entity;
    public int localId;
    public String action;
    public String payload;
    public String original;
    /** Null for a deletion. */
    public String proposed;
    public int baseRevision;
    public long createdAt;
    public String state = "PENDING";
    public int attempts;
    public long retryAt;
    public String failure;
    public Long predecessor;
    public Long parentOperation;
    public int remoteId;
    public int remoteRevision;
    public int parentId;
    public boolean projected = true;
    public Integer conflictId;
    public Integer resolutionId;
}
