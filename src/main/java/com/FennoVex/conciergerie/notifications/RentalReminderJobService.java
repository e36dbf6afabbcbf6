/*
 * Runs the daily reminder check as a JobScheduler job. onStartJob confirms that the job's account
 * is still the signed-in user and that notifications can be shown, then hands a Check to one
 * background thread. checkReminders fetches the planning, falls back to the cached copy, and posts
 * the due reminders under the session lock. finish then runs on the main thread, reports to
 * JobScheduler and schedules the next check. The shared running field and each Check's stopped
 * flag let onStopJob and onDestroy cancel a request in flight, and they make a late finish do
 * nothing.
 */
package com.FennoVex.conciergerie.notifications;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.FennoVex.conciergerie.network.APIClient;
import com.FennoVex.conciergerie.network.APIInterface;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.pojo.PlanningDay;
import com.FennoVex.conciergerie.pojo.PlanningDaySummary;
import com.FennoVex.conciergerie.repository.ScheduleRepository;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

/** Fetches the planning once a day and shows due rental reminder notifications in the background. */
public final class RentalReminderJobService extends JobService {

    private static final String TAG = "RentalReminderJob";

    /**
     * A single thread, so checks run one after another and off the main thread; onDestroy shuts it
     * down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Brings finish back to the main thread, where onStartJob and onStopJob also read and write
     * running.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * The check in flight, or null. finish compares its own check against it, so a check that was
     * stopped or replaced returns without calling jobFinished.
     */
    private Check running;

    @Override
    public boolean onStartJob(JobParameters params) {
        SessionManager session = SessionManager.getInstance(this);
        // The generation is captured before any work, so later isSessionActive(generation) calls
        // can tell whether the session changed while the check ran.
        long generation = session.getSessionGeneration();
        Integer activeUserId = session.getCurrentUserId();

        // Returning false ends the job with nothing left to do. This covers a job scheduled for
        // another account (extras holding 7 while user 9 is signed in), an ended session, or
        // blocked notifications.
        if (activeUserId == null
                || activeUserId != params.getExtras().getInt(RentalReminders.ACCOUNT)
                || !session.isSessionActive(generation)
                || !RentalReminders.canNotify(this)) {
            return false;
        }

        Check check = new Check(params, session, generation, activeUserId);
        running = check;

        executor.execute(() -> {
            boolean retry;
            try {
                // checkReminders returns false when it wants a retry, so its result is negated; an
                // unexpected runtime failure also asks for a retry.
                retry = !checkReminders(check);
            } catch (RuntimeException error) {
                Log.w(TAG, "Could not read the rental reminder schedule");
                retry = true;
            }
            // Copied into an effectively final local so the posted lambda can capture it.
            boolean shouldRetry = retry;
            main.post(() -> finish(check, shouldRetry));
        });
        // True tells JobScheduler the work continues asynchronously until finish calls
        // jobFinished.
        return true;
    }

    /** Returns false only when the attempt should be retried. */
    private boolean checkReminders(Check check) {
        // Before the delivery time there is nothing to post yet. Returning true counts as done,
        // and finish then schedules the job for today at that time.
        ZonedDateTime startedAt = ZonedDateTime.now(RentalReminderPlan.ZONE);
        if (check.stopped
                || startedAt.toLocalTime().isBefore(RentalReminderPlan.DELIVERY_TIME)) {
            return true;
        }

        APIInterface api = APIClient.createApi(getApplicationContext());
        ScheduleRepository schedule = new ScheduleRepository(
                check.session, check.generation, api);

        Call<List<PlanningDay>> planningCall = api.getPlanning();
        // Published before stopped is checked again, so a concurrent stop() either sees this call
        // and cancels it, or this thread sees stopped and cancels the call itself.
        check.call = planningCall;
        if (check.stopped) {
            planningCall.cancel();
            return true;
        }

        // Limits the whole call to 12 seconds, so a stalled request cannot hold the job open.
        planningCall.timeout().timeout(12, TimeUnit.SECONDS);
        // Captured before the request. If the revision differs later, something was written during
        // the fetch, so the cached planning is read again instead of this response being used.
        long writeRevision = check.session.getWriteRevision();
        List<PlanningDaySummary> planning = null;
        try {
            Response<List<PlanningDay>> response = planningCall.execute();
            int status = response.code();
            // An unauthorized or forbidden status, or a stop, ends the attempt without a retry.
            if (status == 401 || status == 403 || check.stopped) return true;
            if (response.isSuccessful() && response.body() != null) {
                planning = schedule.savePlanningForReminders(
                        response.body(), writeRevision);
            }
        } catch (IOException | RuntimeException error) {
            // Falls back to the cached planning below.
        }

        // A network error, an unsuccessful status and a null body all lead to the cache; only when
        // no planning exists at all does the attempt ask for a retry.
        if (planning == null && !check.stopped) {
            planning = schedule.readCachedPlanning();
        }
        if (planning == null) return false;

        // The same lock guards ensureScheduled and onRentalChanged, so session state cannot change
        // between these checks and the posting.
        synchronized (check.session) {
            if (check.stopped
                    || !check.session.isSessionActive(check.generation)
                    || check.session.requiresOnlineVerification()) {
                return true;
            }

            // The clock is read again after the network call, and today is taken from this
            // reading, so the due date matches the moment of posting.
            ZonedDateTime completedAt = ZonedDateTime.now(RentalReminderPlan.ZONE);
            if (completedAt.toLocalTime().isBefore(RentalReminderPlan.DELIVERY_TIME)) {
                return true;
            }
            LocalDate today = completedAt.toLocalDate();
            if (writeRevision != check.session.getWriteRevision()) {
                planning = schedule.readCachedPlanning();
            }
            if (planning != null) {
                RentalReminders.post(
                        this, check.userId, today, RentalReminderPlan.dueOn(today, planning));
            }
            return true;
        }
    }

    /**
     * Runs on the main thread. A retry is requested only while the session and notifications are
     * still usable. After a successful check, the next one is scheduled here, because each job
     * runs once after a minimum latency. Before the delivery time the next check is today;
     * otherwise it is tomorrow. For example, finishing at 09:03 schedules tomorrow at 9:00.
     */
    private void finish(Check check, boolean retry) {
        if (running != check || check.stopped) return;
        running = null;
        synchronized (check.session) {
            boolean active = check.session.isSessionActive(check.generation)
                    && RentalReminders.canNotify(this);
            jobFinished(check.parameters, retry && active);
            if (!active || retry) return;
            ZonedDateTime now = ZonedDateTime.now(RentalReminderPlan.ZONE);
            LocalDate nextDate = now.toLocalTime().isBefore(RentalReminderPlan.DELIVERY_TIME)
                    ? now.toLocalDate()
                    : now.toLocalDate().plusDays(1);
            RentalReminders.schedule(this, check.userId, nextDate);
        }
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // stop() cancels the request so the worker ends soon. Returning true asks JobScheduler to
        // reschedule, but only while the session that started the check is still current.
        Check check = running;
        if (check == null) return false;
        running = null;
        check.stop();
        return check.session.isSessionActive(check.generation);
    }

    @Override
    public void onDestroy() {
        // A check still running is stopped so its request is cancelled before shutdownNow
        // interrupts the worker thread.
        if (running != null) {
            running.stop();
            running = null;
        }
        executor.shutdownNow();
        super.onDestroy();
    }

    /**
     * Per-run state shared by the main thread and the worker. stopped and call are volatile
     * because both threads touch them.
     */
    private static final class Check {
        final JobParameters parameters;
        final SessionManager session;
        final long generation;
        final int userId;
        volatile boolean stopped;
        volatile Call<List<PlanningDay>> call;

        Check(JobParameters parameters, SessionManager session, long generation, int userId) {
            this.parameters = parameters;
            this.session = session;
            this.generation = generation;
            this.userId = userId;
        }

        /**
         * Cancelling the published call makes a blocked execute() fail, so the worker reaches its
         * stopped checks promptly.
         */
        void stop() {
            stopped = true;
            Call<List<PlanningDay>> current = call;
            if (current != null) {
                current.cancel();
            }
        }
    }
}
