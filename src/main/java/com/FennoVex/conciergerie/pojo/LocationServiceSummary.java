/*
 * Serializable read-only record of a service applied to a stay: its id, revision, applied name and
 * pricing type, quantity, a nullable total amount and actual duration, and a status string. Only
 * getters are exposed.
 */
package com.FennoVex.conciergerie.pojo;

import java.io.Serializable;

public final class LocationServiceSummary implements Serializable {
    /**
     * Fixed serialization version, so Java serialization keeps treating changed forms of the class
     * as compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    private int revision;
    private String nomServiceApplique;
    private int quantite;
    private String typeTarificationApplique;
    private Integer montantTotal;
    private Integer dureeReelle;
    private String statut;

    public int getId() {
        return id;
    }

    public int getRevision() {
        return revision;
    }

    public int getQuantite() {
        return quantite;
    }

    public String getNomServiceApplique() {
        return nomServiceApplique;
    }

    public String getTypeTarificationApplique() {
        return typeTarificationApplique;
    }

    public Integer getMontantTotal() {
        return montantTotal;
    }

    public Integer getDureeReelle() {
        return dureeReelle;
    }

    public String getStatut() {
        return statut;
    }
}
