/*
 * One planning entry: type "ARRIVEE" or "DEPART", an optional time, the stay it belongs to and
 * the number of its services still planned ("PREVUE").
 */
package com.FennoVex.conciergerie.pojo;

import java.util.Date;

public final class PlanningEvent {
    private String type;
    private Date date;
    private Integer nombreServicesPrevus;
    private Location location;

    public String getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }

    public Integer getNombreServicesPrevus() {
        return nombreServicesPrevus;
    }

    public Location getLocation() {
        return location;
    }
}
