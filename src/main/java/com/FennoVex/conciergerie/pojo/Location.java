/*
 * Read-only stay as embedded in an apartment detail or a planning event: id, start and end dates,
 * tenant and, in the planning, its apartment.
 */
package com.FennoVex.conciergerie.pojo;

import java.util.Date;

public final class Location {
    private int id;
    private Date dateDebut;
    private Date dateFin;
    private Locataire locataire;
    private Appartement appartement;

    public int getId() {
        return id;
    }

    public Date getDateDebut() {
        return dateDebut;
    }

    public Date getDateFin() {
        return dateFin;
    }

    public Locataire getLocataire() {
        return locataire;
    }

    public Appartement getAppartement() {
        return appartement;
    }
}
