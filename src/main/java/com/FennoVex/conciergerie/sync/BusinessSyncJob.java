/*
 * Runs the periodic sync as a JobService, finishing the job when BusinessSync posts its completion
 * and detaching when the system stops it early.
 */
package com.FennoVex.conciergerie.sync;

import android.app.job.JobParameters;
import android.app.job.JobService;

public final class BusinessSyncJob extends JobService
{
	private JobParameters running;
	private Runnable completion;

	@Override
	public boolean onStartJob(JobParameters parameters)
	{
		running = parameters;
		completion = () ->
		{
			// A completion belonging to a job already stopped or replaced is ignored.
			if (running != parameters)
				return;
			running = null;
			completion = null;
			jobFinished(parameters, false);
		};
		if (BusinessSync.start(this, completion))
			return true;
		running = null;
		completion = null;
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters parameters)
	{
		BusinessSync.detach(completion);
		running = null;
		completion = null;
		return true;
	}
}
