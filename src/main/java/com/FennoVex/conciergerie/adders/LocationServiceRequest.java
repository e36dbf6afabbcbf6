/*
 * Holds the three integers that attach a service to a rental with a quantity, stored as given with
 * no range check.
 */
package com.FennoVex.conciergerie.adders;

/** Corps de requête en lecture seule pour ajouter une prestation à une location. */
public final class LocationServiceRequest {
    private final int locationId;
    private final int serviceId;
    private final int quantite;

    public LocationServiceRequest(int locationId, int serviceId, int quantite) {
        this.locationId = locationId;
        this.serviceId = serviceId;
        this.quantite = quantite;
    }
}
