/*
 * Declares Room access to the cached apartments of a user: the live list and detail, lookups by
 * server id, single-row writes, and replaceForUser, which swaps the whole list (with the stays of
 * the removed rows) in one transaction.
 */
package com.FennoVex.conciergerie.database;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Update;
import androidx.room.Upsert;

import java.util.List;

/** Accès aux appartements mis en cache. */
@Dao
public interface AppartementDao {

    @Query("SELECT * FROM appartements WHERE userId = :userId ORDER BY id")
    LiveData<List<AppartementEntity>> observeForUser(int userId);

    @Transaction
    @Query("SELECT * FROM appartements WHERE userId = :userId AND serverId = :serverId LIMIT 1")
    LiveData<AppartementWithLocations> observeDetails(int userId, int serverId);

    @Query("SELECT * FROM appartements WHERE userId = :userId AND serverId = :serverId LIMIT 1")
    AppartementEntity findByServerId(int userId, int serverId);

    /** Empties the user's apartments and their stays, then stores rows with fresh local ids. */
    @Transaction
    default void replaceForUser(int userId, List<AppartementEntity> rows) {
        deleteLocationsForUser(userId);
        deleteForUser(userId);
        insertAll(rows);
    }

    @Query("DELETE FROM locations WHERE appartementId IN (SELECT id FROM appartements WHERE userId = :userId)")
    void deleteLocationsForUser(int userId);

    @Query("DELETE FROM appartements WHERE userId = :userId")
    void deleteForUser(int userId);

    @Insert
    void insertAll(List<AppartementEntity> rows);

    @Query("DELETE FROM locations WHERE appartementId = :appartementId")
    void deleteLocations(int appartementId);

    @Delete
    void delete(AppartementEntity entity);

    @Upsert
    void upsertAll(List<AppartementEntity> rows);

    @Insert
    long insertDetails(AppartementEntity entity);

    @Update
    void update(AppartementEntity entity);
}
