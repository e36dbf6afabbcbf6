/*
 * An apartment row with its stays, loaded together for the detail screen. Room does not order a
 * relation, so readers sort the stays by displayOrder.
 */
package com.FennoVex.conciergerie.database;

import androidx.room.Embedded;
import androidx.room.Relation;

import java.util.List;

public class AppartementWithLocations {
    @Embedded
    public AppartementEntity appartement;

    @Relation(parentColumn = "id", entityColumn = "appartementId")
    public List<LocationEntity> locations;
}
