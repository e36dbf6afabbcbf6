/*
 * One cached apartment of the signed-in user, as the list and detail screens show it. id is the
 * local key the stays point at; serverId is the API id, negative for an apartment created offline
 * and not yet sent. detailsSynced tells whether its full detail and stays were stored.
 */
package com.FennoVex.conciergerie.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Appartement mis en cache pour un utilisateur. */
@Entity(tableName = "appartements")
public class AppartementEntity {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int userId;
    public int serverId;
    public String name;
    public String address;
    public String ownerName;
    /** Owner colour as #RRGGBB. */
    public String ownerColor;
    public int kitsAvailable;
    public boolean occupied;
    public boolean detailsSynced;
}
