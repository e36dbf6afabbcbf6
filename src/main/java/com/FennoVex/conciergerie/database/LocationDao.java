/*
 * Declares Room access to the cached stays of an apartment, keyed by its local id.
 * replaceForAppartement stamps that id on the given stays and swaps them in one transaction.
 */
package com.FennoVex.conciergerie.database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Transaction;
import androidx.room.Upsert;

import java.util.List;

/** Accès aux séjours mis en cache. */
@Dao
public interface LocationDao {

    @Transaction
    default void replaceForAppartement(int appartementId, List<LocationEntity> stays) {
        deleteForAppartement(appartementId);
        for (LocationEntity stay : stays) {
            stay.appartementId = appartementId;
        }
        insertAll(stays);
    }

    @Query("DELETE FROM locations WHERE appartementId = :appartementId")
    void deleteForAppartement(int appartementId);

    @Insert
    void insertAll(List<LocationEntity> stays);

    @Query("SELECT * FROM locations WHERE appartementId = :appartementId ORDER BY displayOrder")
    List<LocationEntity> findForAppartement(int appartementId);

    @Query("DELETE FROM locations WHERE serverId = :serverId")
    void deleteByServerId(int serverId);

    @Upsert
    void upsertAll(List<LocationEntity> rows);
}
