/*
 * Request body for creating a rental: the two instants become ISO-8601 text through
 * Instant.toString, and the tenant fields are trimmed before use.
 */
package com.FennoVex.conciergerie.adders;

import java.time.Instant;

/** Petit corps en lecture seule qui ne transmet l'objet imbriqué que si au moins un de ses champs existe. */
public final class LocationCreateRequest {
    private final int appartementId;
    private final String dateDebut;
    private final String dateFin;
    private final Tenant locataire;

    public LocationCreateRequest(int appartementId, Instant dateDebut, Instant dateFin,
                                 String nom, String prenom, String telephone) {
        this.appartementId = appartementId;
        this.dateDebut = dateDebut.toString();
        this.dateFin = dateFin.toString();
        // All three strings must be non-null, since trim is called on each.
        String nomCl = nom.trim(), prenomCl = prenom.trim(), telCl = telephone.trim();
        // When at least one field is non-blank, all three are kept, so a phone number alone still
        // sends an empty nom and prenom.
        locataire = nomCl.isEmpty() && prenomCl.isEmpty() && telCl.isEmpty()
                ? null : new Tenant(nomCl, prenomCl, telCl);
    }

    private static final class Tenant {
        private final String nom;
        private final String prenom;
        private final String telephone;

        Tenant(String nom, String prenom, String telephone) {
            this.nom = nom;
            this.prenom = prenom;
            this.telephone = telephone;
        }
    }
}
