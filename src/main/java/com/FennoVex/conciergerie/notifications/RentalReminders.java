/*
 * Manages the rental reminder job and its notifications for the signed-in account. ensureScheduled
 * and onRentalChanged run under the session lock and schedule the single job. That job's extras
 * carry the account id that RentalReminderJobService checks, and the service's finish calls
 * schedule for the following check. post shows notifications tagged with each reminder key. It
 * records the keys sent per account and per day in shared preferences, so a rerun on the same day
 * does not alert again. cancel and onRentalChanged remove notifications by tag prefix.
 */
package com.FennoVex.conciergerie.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PersistableBundle;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.FennoVex.conciergerie.LauncherActivity;
import com.FennoVex.conciergerie.R;
import com.FennoVex.conciergerie.network.SessionManager;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Owns the rental reminder channel, the daily checks and their session boundary. */
public final class RentalReminders {

    private static final String TAG = "RentalReminders";
    private static final String CHANNEL = "rental_reminders";
    private static final String PREFERENCES = "rental_reminder_receipts";
    /**
     * Tag prefix that cancel and onRentalChanged use to pick reminder notifications out of all
     * active ones.
     */
    private static final String NOTIFICATION_TAG = "rental_reminder:";
    private static final DateTimeFormatter DATE_TIME =
            DateTimeFormatter.ofLocalizedDateTime(FormatStyle.LONG, FormatStyle.SHORT);

    /**
     * Only one job with this id is pending at a time; scheduling it again replaces the pending
     * one.
     */
    static final int JOB_ID = 4015;
    /**
     * Extras key holding the account id the job was scheduled for.
     */
    static final String ACCOUNT = "account";

    private RentalReminders() {
    }

    /**
     * Keeps a single daily check scheduled for the active account, without rescheduling a
     * pending check that already belongs to that account.
     */
    public static void ensureScheduled(Context context) {
        SessionManager session = SessionManager.getInstance(context);
        synchronized (session) {
            Integer userId = session.getCurrentUserId();
            if (userId == null || !canNotify(context)) return;

            JobScheduler scheduler = context.getSystemService(JobScheduler.class);
            // A pending job for the same account is kept so its trigger time is not reset. A
            // missing job, or one for another account, is replaced by a check for today, which
            // runs at once if the delivery time has passed.
            JobInfo pending = scheduler.getPendingJob(JOB_ID);
            if (pending == null || pending.getExtras().getInt(ACCOUNT) != userId) {
                schedule(context, userId, ZonedDateTime.now(RentalReminderPlan.ZONE).toLocalDate());
            }
        }
    }

    /** Drops the receipts and notifications of one rental and reschedules the daily check. */
    public static void onRentalChanged(Context context, int reminderIdentity) {
        SessionManager session = SessionManager.getInstance(context);
        synchronized (session) {
            Integer userId = session.getCurrentUserId();
            if (userId == null || !canNotify(context)) return;
            // With identity 0, only the reschedule below happens.
            if (reminderIdentity != 0) {
                NotificationManager manager = context.getSystemService(NotificationManager.class);
                // The trailing colon keeps identity 4 from matching keys of rental 42.
                String keyPrefix = reminderIdentity + ":";
                String tagPrefix = NOTIFICATION_TAG + keyPrefix;
                SharedPreferences preferences = context.getSharedPreferences(
                        PREFERENCES, Context.MODE_PRIVATE);
                String sentKey = "account_" + userId + "_sent";
                Set<String> sent = new HashSet<>(preferences.getStringSet(
                        sentKey, Collections.emptySet()));
                // Removing the receipts lets the next check post this rental's reminders again
                // with their current details.
                if (sent.removeIf(key -> key.startsWith(keyPrefix))) {
                    preferences.edit().putStringSet(sentKey, sent).apply();
                }
                for (StatusBarNotification status : manager.getActiveNotifications()) {
                    if (status.getTag() != null && status.getTag().startsWith(tagPrefix)) {
                        manager.cancel(status.getTag(), status.getId());
                    }
                }
            }
            // Scheduled for today so a changed rental is checked again: at once after the delivery
            // time, at that time otherwise.
            schedule(context, userId, ZonedDateTime.now(RentalReminderPlan.ZONE).toLocalDate());
        }
    }

    /**
     * earliest is clamped to zero, so a trigger time in the past runs at once; at 07:30 for today
     * it is 90 minutes. The job may run up to an hour later than that, survives reboots, and
     * retries with linear backoff from 30 minutes.
     */
    static void schedule(Context context, int userId, LocalDate date) {
        ZonedDateTime triggerTime = date.atTime(RentalReminderPlan.DELIVERY_TIME)
                .atZone(RentalReminderPlan.ZONE);
        long earliest = Math.max(0L, Duration.between(
                ZonedDateTime.now(RentalReminderPlan.ZONE), triggerTime).toMillis());

        PersistableBundle extras = new PersistableBundle();
        extras.putInt(ACCOUNT, userId);
        JobInfo job = new JobInfo.Builder(
                JOB_ID, new ComponentName(context, RentalReminderJobService.class))
                .setExtras(extras)
                .setPersisted(true)
                .setMinimumLatency(earliest)
                .setOverrideDeadline(earliest + Duration.ofHours(1).toMillis())
                .setBackoffCriteria(Duration.ofMinutes(30).toMillis(), JobInfo.BACKOFF_POLICY_LINEAR)
                .build();
        // A failure is only logged; nothing here retries the scheduling.
        int result = context.getSystemService(JobScheduler.class).schedule(job);
        if (result != JobScheduler.RESULT_SUCCESS) {
            Log.w(TAG, "Android could not schedule the next rental reminder check");
        }
    }

    /** Stops future checks and removes notifications owned by the rental reminders. */
    public static void cancel(Context context) {
        // Clears the job and every tagged notification; the receipts in preferences stay as they
        // are.
        context.getSystemService(JobScheduler.class).cancel(JOB_ID);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        for (StatusBarNotification status : manager.getActiveNotifications()) {
            String tag = status.getTag();
            if (tag != null && tag.startsWith(NOTIFICATION_TAG)) {
                manager.cancel(tag, status.getId());
            }
        }
    }

    /**
     * A missing channel counts as allowed, because post creates it before the first notification.
     * A channel the user set to importance none blocks reminders.
     */
    static boolean canNotify(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        NotificationChannel channel = manager.getNotificationChannel(CHANNEL);
        return manager.areNotificationsEnabled()
                && (channel == null
                || channel.getImportance() != NotificationManager.IMPORTANCE_NONE);
    }

    static void post(Context context, int userId, LocalDate today,
                     List<RentalReminderPlan.Reminder> reminders) {
        if (reminders.isEmpty() || !canNotify(context)) return;
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating an existing channel only updates its name and description, so the importance
        // the user chose is kept.
        NotificationChannel channel = new NotificationChannel(
                CHANNEL, context.getString(R.string.reminder_channel_name),
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription(context.getString(R.string.reminder_channel_description));
        manager.createNotificationChannel(channel);

        SharedPreferences preferences = context.getSharedPreferences(
                PREFERENCES, Context.MODE_PRIVATE);
        // Receipts are kept per account: the date of the last post and the keys sent on that date.
        String dateKey = "account_" + userId + "_date";
        String sentKey = "account_" + userId + "_sent";
        String todayKey = today.toString();
        Set<String> sent = new HashSet<>();
        // Receipts recorded for another date are ignored, so each new day starts with an empty
        // sent set.
        if (todayKey.equals(preferences.getString(dateKey, ""))) {
            sent.addAll(preferences.getStringSet(sentKey, Collections.emptySet()));
        }

        Intent open = new Intent(context, LauncherActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // All reminders share this one intent, which opens the launcher activity.
        PendingIntent tap = PendingIntent.getActivity(context, JOB_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Set<String> active = new HashSet<>();
        // Tags still shown, used to decide which reminders already sent today may be refreshed.
        for (StatusBarNotification status : manager.getActiveNotifications()) {
            active.add(status.getTag());
        }

        for (RentalReminderPlan.Reminder reminder : reminders) {
            String tag = NOTIFICATION_TAG + reminder.key;
            // add returns false for a key already in today's receipts, so each key is new only
            // once per day.
            boolean alreadySent = !sent.add(reminder.key);
            // A reminder already sent today is only refreshed while it is still shown.
            if (alreadySent && !active.contains(tag)) continue;
            try {
                manager.notify(tag, 0, build(context, tap, reminder));
            } catch (SecurityException error) {
                // If posting is denied, the batch stops, and the receipts saved so far cover only
                // the reminders already posted.
                return;
            }
            // Saved after every notification, so an early return still leaves receipts that match
            // what was shown. A copy is stored because the loop keeps changing sent.
            preferences.edit()
                    .putString(dateKey, todayKey)
                    .putStringSet(sentKey, new HashSet<>(sent))
                    .apply();
        }
    }

    /**
     * The title takes the lead days as an argument, and the short text joins the address and
     * localized time. The expanded text adds the tenant when present and the planned service
     * count, with its own string for zero.
     */
    private static Notification build(Context context, PendingIntent tap,
                                      RentalReminderPlan.Reminder reminder) {
        boolean arrival = "ARRIVEE".equals(reminder.event.type);
        int title = arrival
                ? R.string.reminder_arrival_title
                : R.string.reminder_departure_title;
        String when = DATE_TIME.withLocale(context.getResources().getConfiguration()
                        .getLocales().get(0))
                .format(reminder.date);
        String address = reminder.event.address == null || reminder.event.address.isEmpty()
                ? context.getString(R.string.reminder_no_address)
                : reminder.event.address;
        String tenant = reminder.event.tenantName;
        int services = reminder.event.plannedServiceCount;
        String serviceText = services == 0
                ? context.getString(R.string.reminder_no_services)
                : context.getResources().getQuantityString(
                R.plurals.reminder_services, services, services);

        StringBuilder details = new StringBuilder(when)
                .append('\n').append(address);
        if (tenant != null && !tenant.trim().isEmpty()) {
            details.append('\n').append(context.getString(R.string.reminder_tenant, tenant));
        }
        details.append('\n').append(serviceText);

        // setOnlyAlertOnce keeps a refresh of a reminder that is still shown silent.
        return new Notification.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_rental_reminder)
                .setContentTitle(context.getString(title, reminder.leadDays))
                .setContentText(address + " · " + when)
                .setStyle(new Notification.BigTextStyle().bigText(details))
                .setCategory(Notification.CATEGORY_REMINDER)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setContentIntent(tap)
                .setOnlyAlertOnce(true)
                .setAutoCancel(true)
                .build();
    }
}
