/*
 * One day of the server planning: its yyyy-MM-dd date and the arrivals and departures on it.
 */
package com.FennoVex.conciergerie.pojo;

import java.util.List;

public final class PlanningDay {
    private String date;
    private List<PlanningEvent> events;

    public String getDate() {
        return date;
    }

    public List<PlanningEvent> getEvents() {
        return events;
    }
}
