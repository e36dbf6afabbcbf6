/*
 * Read-only tenant of a stay: last name, first name and phone. toString gives the display name.
 */
package com.FennoVex.conciergerie.pojo;

public final class Locataire {
    private String nom;
    private String prenom;
    private String telephone;

    public String getNom() {
        return nom;
    }

    public String getPrenom() {
        return prenom;
    }

    @Override
    public String toString() {
        // "Jo Doe"; missing parts are left out.
        return ((prenom == null ? "" : prenom) + " " + (nom == null ? "" : nom)).trim();
    }
}
