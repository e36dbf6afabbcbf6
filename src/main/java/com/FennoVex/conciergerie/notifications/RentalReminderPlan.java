/*
 * Chooses which reminders fall due on a given date. Each arrival or departure event that lies
 * exactly 5 or 1 calendar days ahead, counted in the zone's local dates, becomes one Reminder.
 * Each Reminder is keyed by rental, event type, event date and lead time. RentalReminderJobService
 * calls dueOn with the current date and passes the result to RentalReminders.post.
 */
package com.FennoVex.conciergerie.notifications;

import com.FennoVex.conciergerie.pojo.PlanningDaySummary;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Pure logic for choosing which rental reminders are due today. */
final class RentalReminderPlan {

    /**
     * All reminder date and time comparisons, here and in the callers, use this zone, so the day
     * boundary does not follow the device's zone.
     */
    static final ZoneId ZONE = ZoneId.of("Europe/Paris");
    /**
     * Earliest local time of day at which reminders are checked and posted.
     */
    static final LocalTime DELIVERY_TIME = LocalTime.of(9, 0);

    private RentalReminderPlan() {
    }

    static List<Reminder> dueOn(LocalDate today, List<PlanningDaySummary> planning) {
        Map<String, Reminder> due = new LinkedHashMap<>();
        for (PlanningDaySummary day : planning) {
            for (PlanningDaySummary.Event event : day.events) {
                // Events lacking a rental, a time or a non-negative service count are skipped,
                // because the key and the notification text need them.
                if (event.locationId == 0
                        || event.eventTimeMillis == null
                        || event.plannedServiceCount == null
                        || event.plannedServiceCount < 0
                        || (!"ARRIVEE".equals(event.type) && !"DEPART".equals(event.type))) {
                    continue;
                }
                ZonedDateTime eventDate = Instant.ofEpochMilli(event.eventTimeMillis)
                        .atZone(ZONE);
                // Counts calendar dates, not 24-hour spans. An event at 08:00 five dates ahead of
                // today gives 5, whatever the current hour.
                long daysBeforeEvent = ChronoUnit.DAYS.between(
                        today, eventDate.toLocalDate());
                if (daysBeforeEvent != 5 && daysBeforeEvent != 1) continue;

                // The key starts with the rental identity and a colon.
                // RentalReminders.onRentalChanged matches this prefix to drop one rental's
                // receipts and notifications. putIfAbsent keeps the first event when two share a
                // key.
                int rental = event.reminderIdentity == null
                        ? event.locationId
                        : event.reminderIdentity;
                String key = rental + ":" + event.type + ":"
                        + eventDate.toLocalDate() + ":" + daysBeforeEvent;
                due.putIfAbsent(key, new Reminder(
                        key, event, eventDate, (int) daysBeforeEvent));
            }
        }
        return new ArrayList<>(due.values());
    }

    static final class Reminder {
        final String key;
        final PlanningDaySummary.Event event;
        final ZonedDateTime date;
        final int leadDays;

        Reminder(String key, PlanningDaySummary.Event event, ZonedDateTime date, int leadDays) {
            this.key = key;
            this.event = event;
            this.date = date;
            this.leadDays = leadDays;
        }
    }
}
