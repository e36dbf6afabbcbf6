/*
 * One cached stay (rental) of an apartment. appartementId is the local AppartementEntity id, not
 * the server id; serverId is the rental's API id, negative for a rental created offline.
 * displayOrder keeps the order the server listed the stays in.
 */
package com.FennoVex.conciergerie.database;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

import java.util.Date;

/** Séjour mis en cache pour un appartement. */
@Entity(tableName = "locations")
public class LocationEntity {
    @PrimaryKey(autoGenerate = true)
    public int id;
    public int appartementId;
    public int serverId;
    public Date startDate;
    public Date endDate;
    public String tenantName;
    public int displayOrder;
}
