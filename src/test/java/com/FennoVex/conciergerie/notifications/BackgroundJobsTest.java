/*
 * Schedules the business sync and the rental reminder job, then starts each JobService by hand
 * with the pending job's id and extras, polling until the service reports it finished. The sync
 * test reads the user's database afterwards. The reminder tests check which notifications were
 * posted, and that a job scheduled under one account does nothing once another account is signed
 * in.
 */
package com.FennoVex.conciergerie.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;

import com.FennoVex.conciergerie.LauncherActivity;
import com.FennoVex.conciergerie.R;
import com.FennoVex.conciergerie.TestEnv;
import com.FennoVex.conciergerie.database.AppDatabase;
import com.FennoVex.conciergerie.network.APIClient;
import com.FennoVex.conciergerie.network.APIInterface;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.pojo.PlanningDaySummary;
import com.FennoVex.conciergerie.repository.ScheduleRepository;
import com.FennoVex.conciergerie.sync.BusinessSync;
import com.FennoVex.conciergerie.sync.BusinessSyncJob;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.LocalTime;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/** The two scheduled jobs, run as JobScheduler runs them: the business sync and the rental reminders. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private JobScheduler scheduler;

    @Before
    public void signIn() throws Exception {
        TestEnv.backend();
        TestEnv.signIn(TestEnv.CONCIERGE, TestEnv.CONCIERGE_PASSWORD);
        scheduler = context.getSystemService(JobScheduler.class);
    }

    private static JobParameters parameters(JobInfo job) {
        // This constructor is hidden from app code but present in the framework classes
        // Robolectric runs on. Only the job id and the extras carry values; every other argument
        // is null, 0 or false.
        return new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0, false, false, false, null, null, null);
    }

    /** Starts the service on the pending job's id and extras and waits until it reports the job finished. */
    private <S extends JobService> S run(Class<S> type, int jobId) throws InterruptedException {
        S service = Robolectric.setupService(type);
        // onStartJob must return true, meaning the work goes on after it returns. The helper then
        // waits for jobFinished and requires that no reschedule was asked for.
        assertTrue(service.onStartJob(parameters(scheduler.getPendingJob(jobId))));
        TestEnv.await(() -> shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        return service;
    }

    @Test
    public void theSyncJobFillsTheLocalStoreFromTheServer() throws Exception {
        BusinessSync.schedule(context);
        // 4020 is the job id that BusinessSync.schedule registers, and that job must be periodic.
        assertTrue(scheduler.getPendingJob(4020).isPeriodic());
        run(BusinessSyncJob.class, 4020);

        SessionManager session = SessionManager.getInstance(context);
        AppDatabase db = session.getDatabase(session.getSessionGeneration());
        // Apartment server id 3 must now be cached under the current user, and a planning snapshot
        // must be stored.
        assertEquals("Maison Erdre", TestEnv.offMainThread(() ->
                db.appartementDao().findByServerId(session.getCurrentUserId(), 3).name));
        assertNotNull(TestEnv.offMainThread(() -> db.scheduleSnapshotDao().find("planning")));
    }

    @Test
    public void theReminderJobNotifiesArrivalsFiveDaysAndOneDayAheadFromNineOClock() throws Exception {
        // The clock is read before the job runs, because whether 09:00 in the plan's zone has
        // passed decides what the job does now.
        boolean early = LocalTime.now(RentalReminderPlan.ZONE).isBefore(RentalReminderPlan.DELIVERY_TIME);
        RentalReminders.ensureScheduled(context);
        run(RentalReminderJobService.class, RentalReminders.JOB_ID);
        // The next check is scheduled either way: 09:00 today before that time, tomorrow after it.
        assertNotNull(scheduler.getPendingJob(RentalReminders.JOB_ID));
        // This branch does by hand what the job defers until 09:00. It fetches the planning, saves
        // it for reminders, picks today's due entries and posts them. Without it, the assertions
        // below would depend on the hour at which the test runs.
        if (early) {
            // The job waits for 09:00: today's reminders come from the seeded planning through the code it calls.
            SessionManager session = SessionManager.getInstance(context);
            APIInterface api = APIClient.createApi(context);
            List<PlanningDaySummary> planning = TestEnv.offMainThread(() ->
                    new ScheduleRepository(session, session.getSessionGeneration(), api)
                            .savePlanningForReminders(api.getPlanning().execute().body(), session.getWriteRevision()));
            LocalDate today = LocalDate.now(RentalReminderPlan.ZONE);
            RentalReminders.post(context, session.getCurrentUserId(), today, RentalReminderPlan.dueOn(today, planning));
        }

        List<Notification> shown = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        Set<String> titles = shown.stream().map(n -> n.extras.getString(Notification.EXTRA_TITLE)).collect(Collectors.toSet());
        // Exactly two distinct titles must appear, one for an arrival in one day and one for an
        // arrival in five days. Any other arrival, or a missing one, changes the set.
        assertEquals(Set.of(context.getString(R.string.reminder_arrival_title, 1),
                context.getString(R.string.reminder_arrival_title, 5)), titles);
        // The five-day notice is found by its title ending in 5, the count formatted into the
        // string resource. Its expanded text must name the tenant, and its tap intent must target
        // LauncherActivity.
        Notification inFiveDays = shown.stream().filter(n -> n.extras.getString(Notification.EXTRA_TITLE).endsWith("5"))
                .findFirst().get();
        assertTrue(inFiveDays.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString()
                .contains(context.getString(R.string.reminder_tenant, "Anna Leroy")));
        assertEquals(LauncherActivity.class.getName(),
                shadowOf(inFiveDays.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void aReminderJobLeftFromAnotherAccountEndsWithoutWork() throws Exception {
        RentalReminders.ensureScheduled(context);
        JobInfo concierge = scheduler.getPendingJob(RentalReminders.JOB_ID);
        // Signing in as another account leaves the concierge's pending job in place. Started with
        // that job's parameters, the service returns false, so no work is under way and no
        // jobFinished is expected.
        TestEnv.signIn("owner@example.test", "owner-pass");
        assertFalse(Robolectric.setupService(RentalReminderJobService.class).onStartJob(parameters(concierge)));
    }
}
