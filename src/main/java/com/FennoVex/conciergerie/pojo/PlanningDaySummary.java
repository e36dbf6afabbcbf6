/*
 * Groups one day's planning as a date string and its event list. Each event carries the stay id,
 * an event type, display names and address, an optional time in milliseconds and an optional
 * planned-service count. All fields are final except the reminder identity.
 */
package com.FennoVex.conciergerie.pojo;

import java.util.List;

public final class PlanningDaySummary {
    public final String date;
    public final List<Event> events;

    public PlanningDaySummary(String date, List<Event> events) {
        this.date = date;
        this.events = events;
    }

    public static final class Event {
        public final int locationId;
        public final String type;
        public final String appartementName;
        public final String tenantName;
        public final String address;
        public final Long eventTimeMillis;
        public final Integer plannedServiceCount;
        /**
         * The only mutable field. The constructor leaves it null, so it can be assigned after the
         * event is built.
         */
        public Integer reminderIdentity;

        public Event(
                int locationId,
                String type,
                String appartementName,
                String tenantName,
                String address,
                Long eventTimeMillis,
                Integer plannedServiceCount
        ) {
            this.locationId = locationId;
            this.type = type;
            this.appartementName = appartementName;
            this.tenantName = tenantName;
            this.address = address;
            this.eventTimeMillis = eventTimeMillis;
            this.plannedServiceCount = plannedServiceCount;
        }
    }
}
