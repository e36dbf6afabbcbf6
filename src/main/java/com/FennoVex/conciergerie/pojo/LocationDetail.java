/*
 * Read-mostly view of one stay with its id, revision, dates, tenant, a nested apartment label and
 * a list of service summaries. Apartment fields are reached only through null-safe accessors.
 * addService is the only mutator, and it keeps at most one summary per service id.
 */
package com.FennoVex.conciergerie.pojo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class LocationDetail {
    private int id;
    private int revision;
    private Date dateDebut;
    private Date dateFin;
    private AppartementLabel appartement;
    private Locataire locataire;
    private List<LocationServiceSummary> services;

    public int getRevision() {
        return revision;
    }

    public int getId() {
        return id;
    }

    public Date getDateDebut() {
        return dateDebut;
    }

    public Date getDateFin() {
        return dateFin;
    }

    /**
     * Returns 0 when no apartment is attached.
     */
    public int getAppartementId() {
        return appartement == null ? 0 : appartement.id;
    }

    public String getAppartementNom() {
        return appartement == null ? null : appartement.nom;
    }

    public Locataire getLocataire() {
        return locataire;
    }

    public List<LocationServiceSummary> getServices() {
        return services;
    }

    /**
     * Creates the list on first use, otherwise drops any entry with the same id first. Adding id 7
     * twice leaves one entry, the newer one, at the end.
     */
    public void addService(LocationServiceSummary service) {
        if (services == null) {
            services = new ArrayList<>();
        } else {
            services.removeIf(current -> current.getId() == service.getId());
        }
        services.add(service);
    }

    private static final class AppartementLabel {
        private int id;
        private String nom;
    }
}
