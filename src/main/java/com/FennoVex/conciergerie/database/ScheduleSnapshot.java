/*
 * One cached JSON document in the schedule_snapshots table, keyed by kind: planning, calendar,
 * service_catalog, property_owners, last_business_sync, offline_conflicts, account_concierge,
 * offline_agency, or apartment/<id> and location/<id> for details.
 */
package com.FennoVex.conciergerie.database;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Instantané JSON mis en cache, indexé par type. */
@Entity(tableName = "schedule_snapshots")
public class ScheduleSnapshot {
    @PrimaryKey
    @NonNull
    public final String kind;
    public final String payload;

    public ScheduleSnapshot(@NonNull String kind, String payload) {
        this.kind = kind;
        this.payload = payload;
    }
}
