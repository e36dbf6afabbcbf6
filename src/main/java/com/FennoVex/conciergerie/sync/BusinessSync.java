/*
 * Keeps at most one background worker that pulls the signed-in user's business data from the
 * server, pushing queued offline writes first when the server allows it. Screens, the periodic job
 * and network callbacks all go through start, which checks the session, connectivity and any
 * stored rate-limit deadline, then reuses the active Run or replaces it. Run executes on a
 * single-thread executor and reports through complete, which posts waiting callbacks to the main
 * thread. While any screen is visible, Foreground triggers a sync every five minutes and whenever
 * the default network becomes usable.
 */
package com.FennoVex.conciergerie.sync;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.FennoVex.conciergerie.network.APIClient;
import com.FennoVex.conciergerie.network.APIInterface;
import com.FennoVex.conciergerie.network.RateLimitedException;
import com.FennoVex.conciergerie.network.SessionManager;
import com.FennoVex.conciergerie.pojo.User;
import com.FennoVex.conciergerie.repository.BusinessSyncRepository;
import com.FennoVex.conciergerie.repository.OutboundSync;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

/** Single-flight business synchronization. */
public final class BusinessSync
{
	public static final long FOREGROUND_INTERVAL = TimeUnit.MINUTES.toMillis(5);
	private static final long BACKGROUND_INTERVAL = TimeUnit.MINUTES.toMillis(15);
	/**
	 * Minimum gap in milliseconds between the starts of two consecutive requests in one Run,
	 * measured on elapsedRealtime.
	 */
	private static final long REQUEST_SPACING = 140;
	private static final int JOB_ID = 4020;

	/**
	 * With a single thread, a Run queued after a stopped one only begins once the old one has
	 * unwound.
	 */
	private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final MutableLiveData<Boolean> ONLINE = new MutableLiveData<>();

	/**
	 * Count of visible screens; the Foreground watcher exists only while it is above zero.
	 */
	private static int foregroundScreens;
	private static Foreground foreground;
	private static Run active;
	/**
	 * At most one pending main-thread wake-up for a rate-limit deadline; queueing a new one
	 * removes the old.
	 */
	private static Runnable retryWake;

	private BusinessSync()
	{
	}

	public static LiveData<Boolean> connectivity()
	{
		return ONLINE;
	}

	public static boolean isOnline(Context context)
	{
		return context.getSystemService(ConnectivityManager.class).getActiveNetwork() != null;
	}

	public static void updateConnectivity(Context context)
	{
		ONLINE.postValue(isOnline(context));
	}

	public static void enterForeground(Context context)
	{
		if (foregroundScreens++ == 0)
		{
			foreground = new Foreground(context.getApplicationContext());
			foreground.start();
		}
	}

	public static void leaveForeground()
	{
		if (--foregroundScreens == 0)
		{
			foreground.stop();
			foreground = null;
		}
	}

	public static void schedule(Context context)
	{
		JobScheduler scheduler = context.getSystemService(JobScheduler.class);
		// A pending job is left alone, so calling this on every launch does not restart its
		// period.
		if (scheduler.getPendingJob(JOB_ID) != null)
			return;

		JobInfo job = new JobInfo.Builder(JOB_ID, new ComponentName(context, BusinessSyncJob.class))
			.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
			.setPeriodic(BACKGROUND_INTERVAL)
			.setPersisted(true)
			.build();
		if (scheduler.schedule(job) != JobScheduler.RESULT_SUCCESS)
			Log.w("BusinessSync", "Android could not schedule background synchronization");
	}

	public static void cancelSchedule(Context context)
	{
		context.getSystemService(JobScheduler.class).cancel(JOB_ID);
	}

	public static void request(Context context)
	{
		start(context, null);
	}

	/**
	 * If a sync is already running for this session, its outbound drain may already be past this
	 * write, so the flag makes complete start another sync when it ends. A newly created Run needs
	 * no flag.
	 */
	public static synchronized void requestAfterWrite(Context context)
	{
		Run run = active;
		if (start(context, null) && run != null && active == run)
			run.repeatAfterWrite = true;
	}

	/**
	 * Returns false without doing work when the session is inactive, there is no network, no user
	 * id, or the user's stored rate-limit deadline is still ahead; in that last case a wake-up is
	 * queued. A null finished marks a foreground request, which keeps the Run alive when jobs
	 * detach; otherwise the callback is posted when the Run completes.
	 */
	static synchronized boolean start(Context context, Runnable finished)
	{
		Context app = context.getApplicationContext();
		SessionManager session = SessionManager.getInstance(app);
		long generation = session.getSessionGeneration();
		if (!session.isSessionActive(generation) || !isOnline(app))
			return false;

		Integer userId = session.getCurrentUserId();
		if (userId == null)
			return false;
		long retryAt = retryPreferences(app).getLong("account_" + userId, 0);
		long delay = retryAt - System.currentTimeMillis();
		if (delay > 0)
		{
			queueWake(app, delay);
			return false;
		}
		// Reuse the running worker unless it belongs to another session or was cancelled.
		if (active == null || active.generation != generation || active.cancelled)
		{
			if (active != null)
				active.stop();
			active = new Run(app, session, generation);
			EXECUTOR.execute(active);
		}

		if (finished == null)
			active.foregroundRequested = true;
		else
			active.finished.add(finished);
		return true;
	}

	private static SharedPreferences retryPreferences(Context app)
	{
		return app.getSharedPreferences("business_retry", Context.MODE_PRIVATE);
	}

	private static synchronized void queueWake(Context app, long delay)
	{
		if (retryWake != null)
			MAIN.removeCallbacks(retryWake);
		retryWake = () -> request(app);
		// Clamped to between one second and one day: a deadline 300 ms away waits 1000 ms, one two
		// days away waits 24 hours.
		delay = Math.min(TimeUnit.DAYS.toMillis(1), Math.max(1_000, delay));
		MAIN.postDelayed(retryWake, delay);
	}

	private static void rememberLimit(Run run, RateLimitedException limit)
	{
		// Checked under the session lock so a deadline is not stored for a user who logged out or
		// switched while the request was in flight.
		synchronized (run.session)
		{
			if (!run.session.isSessionActive(run.generation))
				return;
			Integer userId = run.session.getCurrentUserId();
			if (userId == null)
				return;
			retryPreferences(run.context).edit().putLong("account_" + userId, limit.retryAtMillis()).commit();
		}
		queueWake(run.context, limit.retryAtMillis() - System.currentTimeMillis());
	}

	/**
	 * Called when a job stops: the Run is cancelled only if no other job callback and no
	 * foreground request still wants it.
	 */
	static synchronized void detach(Runnable completion)
	{
		Run run = active;
		if (run == null)
			return;
		run.finished.remove(completion);
		if (run.finished.isEmpty() && !run.foregroundRequested)
			run.stop();
	}

	private static void complete(Run run)
	{
		List<Runnable> completion;
		synchronized (BusinessSync.class)
		{
			completion = new ArrayList<>(run.finished);
			// A stopped Run that was replaced must not clear or re-trigger its successor, so only
			// the current one resets active.
			if (active == run)
			{
				active = null;
				if (run.repeatAfterWrite && run.session.isSessionActive(run.generation))
					request(run.context);
			}
		}
		// Callbacks are posted outside the lock, on the main thread, from the copy taken above.
		for (Runnable callback : completion)
			MAIN.post(callback);
	}

	private static final class Run implements Runnable, BusinessSyncRepository.Reader, OutboundSync.Transport
	{
		final Context context;
		final SessionManager session;
		final long generation;
		final List<Runnable> finished = new ArrayList<>();
		volatile boolean cancelled;
		volatile Call<?> current;
		long nextRequestAt;
		boolean foregroundRequested;
		boolean repeatAfterWrite;

		Run(Context context, SessionManager session, long generation)
		{
			this.context = context;
			this.session = session;
			this.generation = generation;
		}

		@Override
		public void run()
		{
			try
			{
				checkActive();
				APIInterface api = APIClient.createApi(context);
				Response<User> meResponse = exchange(api.getMe());
				if (meResponse.errorBody() != null)
					meResponse.errorBody().close();
				// Data is fetched only when the profile request succeeded and the session accepted
				// the user for this generation; otherwise the run ends without error.
				boolean offlineCapable = meResponse.isSuccessful()
					&& session.setCurrentUser(generation, meResponse.body());
				if (offlineCapable)
				{
					BusinessSyncRepository repository = new BusinessSyncRepository(session, generation, api);
					int conciergerieId = meResponse.body().getConciergerie() == null
						? 0 : meResponse.body().getConciergerie().getId();
					repository.saveAccountScope(conciergerieId, "CONCIERGE".equals(meResponse.body().getType()));
					// Queued writes are pushed and conflicts fetched only when this response
					// header equals "1", and always before the general refresh.
					boolean outboundCapable = "1".equals(meResponse.headers().get("X-Offline-Write-Version"));
					if (outboundCapable)
						new OutboundSync(session, generation, api, conciergerieId).drain(this);
					if (outboundCapable)
						repository.refreshConflicts(this);
					repository.refresh(this);
				}
			}
			catch (RateLimitedException deferred)
			{
				// A cancelled Run drops the limit; otherwise the deadline is stored per user and a
				// wake-up queued.
				if (!cancelled)
					rememberLimit(this, deferred);
			}
			catch (IOException | RuntimeException ignored)
			{
				if (!cancelled)
					Log.d("BusinessSync", "Synchronization did not complete");
			}
			finally
			{
				// Runs on every exit path, so callbacks fire and active is released even after
				// failures.
				complete(this);
			}
		}

		/**
		 * Turns any non-2xx status or empty body into an IOException, so repository code only
		 * receives usable bodies.
		 */
		@Override
		public <T> T read(Call<T> call) throws IOException
		{
			Response<T> response = exchange(call);
			if (response.errorBody() != null)
				response.errorBody().close();
			if (!response.isSuccessful() || response.body() == null)
				throw new IOException("Synchronization request failed: HTTP " + response.code());
			return response.body();
		}

		/**
		 * The active check runs before and after the spacing sleep, and again after the response,
		 * so a cancelled or logged-out Run throws instead of returning data. For example, if the
		 * previous request started at 10 000 ms and it is now 10 050, this sleeps 90 ms.
		 */
		@Override
		public <T> Response<T> exchange(Call<T> call) throws IOException
		{
			current = call;
			try
			{
				checkActive();
				long wait = nextRequestAt - SystemClock.elapsedRealtime();
				if (wait > 0)
				{
					try
					{
						Thread.sleep(wait);
					}
					catch (InterruptedException interrupted)
					{
						Thread.currentThread().interrupt();
						throw new IOException("Synchronization interrupted", interrupted);
					}
				}
				checkActive();
				nextRequestAt = SystemClock.elapsedRealtime() + REQUEST_SPACING;
				call.timeout().timeout(20, TimeUnit.SECONDS);
				Response<T> response = call.execute();
				if (cancelled || !session.isSessionActive(generation))
				{
					if (response.errorBody() != null)
						response.errorBody().close();
					checkActive();
				}
				// The server asked to back off; honour its Retry-After header.
				if (response.code() == 429)
				{
					if (response.errorBody() != null)
						response.errorBody().close();
					throw RateLimitedException.from(
						response.headers().get("Retry-After"),
						1);
				}
				return response;
			}
			finally
			{
				current = null;
			}
		}

		/**
		 * Sets the flag first so checkActive fails, then cancels the in-flight call; the worker
		 * still ends through complete.
		 */
		void stop()
		{
			cancelled = true;
			Call<?> call = current;
			if (call != null)
				call.cancel();
		}

		void checkActive() throws IOException
		{
			if (cancelled || !session.isSessionActive(generation))
				throw new IOException("Synchronization is no longer active");
		}
	}

	/**
	 * Network callbacks arrive off the main thread, so each change is posted to the main thread,
	 * where the periodic run also executes.
	 */
	private static final class Foreground extends ConnectivityManager.NetworkCallback implements Runnable
	{
		private final Context context;
		private final ConnectivityManager network;
		private boolean validated;

		Foreground(Context context)
		{
			this.context = context;
			this.network = context.getSystemService(ConnectivityManager.class);
		}

		void start()
		{
			network.registerDefaultNetworkCallback(this);
			run();
		}

		void stop()
		{
			network.unregisterNetworkCallback(this);
			MAIN.removeCallbacks(this);
		}

		@Override
		public void run()
		{
			onConnectionChanged();
			MAIN.postDelayed(this, FOREGROUND_INTERVAL);
		}

		@Override
		public void onAvailable(Network candidate)
		{
			// Resetting the flag lets the next validated capability update trigger one more sync
			// for this network, besides the one posted here.
			validated = false;
			MAIN.post(this::onConnectionChanged);
		}

		@Override
		public void onLost(Network lost)
		{
			MAIN.post(() -> updateConnectivity(context));
		}

		@Override
		public void onCapabilitiesChanged(Network candidate, NetworkCapabilities capabilities)
		{
			boolean isValidated = capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
			if (isValidated && !validated)
				MAIN.post(this::onConnectionChanged);
			validated = isValidated;
		}

		private void onConnectionChanged()
		{
			// Ignores posts still queued for a watcher that leaveForeground has already dropped or
			// replaced.
			if (foreground != this)
				return;
			updateConnectivity(context);
			request(context);
		}
	}
}
