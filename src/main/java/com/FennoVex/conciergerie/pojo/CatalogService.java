/*
 * Read-only holder for a catalog service entry with an id, server revision, name, active flag,
 * description, pricing type, and a nullable price and estimated duration. Only getters are
 * exposed, and toString shows the name.
 */
package com.FennoVex.conciergerie.pojo;

public final class CatalogService {
    private int id;
    private int revision;
    private String nom;
    private boolean actif;
    private String description;
    private String typeTarification;
    private Integer tarif;
    private Integer dureeEstimee;

    public int getId() {
        return id;
    }

    public boolean isActif() {
        return actif;
    }

    public String getDescription() {
        return description;
    }

    public String getTypeTarification() {
        return typeTarification;
    }

    public Integer getTarif() {
        return tarif;
    }

    public Integer getDureeEstimee() {
        return dureeEstimee;
    }

    @Override
    public String toString() {
        // A null name shows as an empty string rather than the text null.
        return nom != null ? nom : "";
    }
}
