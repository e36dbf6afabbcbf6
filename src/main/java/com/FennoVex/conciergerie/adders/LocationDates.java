/*
 * Holds a rental's start and end as ISO-8601 text from Instant.toString, for example ending in Z
 * for UTC.
 */
package com.FennoVex.conciergerie.adders;

import java.time.Instant;

/** Corps en lecture seule portant les dates de début et de fin d'une location. */
public final class LocationDates {
    private final String dateDebut;
    private final String dateFin;

    public LocationDates(Instant dateDebut, Instant dateFin) {
        this.dateDebut = dateDebut.toString();
        this.dateFin = dateFin.toString();
    }
}
