/*
 * Declares Room access to schedule_snapshots rows keyed by kind: an upsert, a live and a one-shot
 * lookup by exact kind, and a bulk delete whose argument is an SQL LIKE pattern.
 */
package com.FennoVex.conciergerie.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;
import androidx.room.Upsert;

/** Accès aux instantanés de la table schedule_snapshots, indexés par type. */
@Dao
public interface ScheduleSnapshotDao {

    @Upsert
    void save(ScheduleSnapshot snapshot);

    @Query("SELECT * FROM schedule_snapshots WHERE kind = :kind")
    LiveData<ScheduleSnapshot> observe(String kind);

    @Query("SELECT * FROM schedule_snapshots WHERE kind = :kind")
    ScheduleSnapshot find(String kind);

    @Query("DELETE FROM schedule_snapshots WHERE kind LIKE :pattern")
    void deleteMatching(String pattern);
}
