/*
 * Read-only apartment as listed and detailed by the server, and as projected from an offline
 * edit (the same keys as AppartementCreateDTO plus id, revision and proprietaire). The address is
 * derived from numero and lieu, so a projected edit shows the same address as the server's row.
 */
package com.FennoVex.conciergerie.pojo;

import java.util.List;

public final class Appartement {
    private int id;
    private int revision;
    private String nom;
    private String numero;
    private String lieu;
    private String codeCle;
    private String codePorte;
    private int nbKitDispo;
    private boolean occupe;
    private Proprietaire proprietaire;
    private List<Location> locations;
    private Location locationActive;

    public int getId() {
        return id;
    }

    public String getNom() {
        return nom;
    }

    public String getNumero() {
        return numero;
    }

    public String getLieu() {
        return lieu;
    }

    /** "12 rue X" from numero "12" and lieu "rue X"; either part may be missing. */
    public String getAdresse() {
        return ((numero == null ? "" : numero) + " " + (lieu == null ? "" : lieu)).trim();
    }

    public String getCodeCle() {
        return codeCle;
    }

    public String getCodePorte() {
        return codePorte;
    }

    public int getNbKitsDispo() {
        return nbKitDispo;
    }

    public boolean isOccupe() {
        return occupe;
    }

    public Proprietaire getProprietaire() {
        return proprietaire;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public Location getLocationActive() {
        return locationActive;
    }
}
