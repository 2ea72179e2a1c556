/*
 * Receives raw histogram samples and call arcs from a profiler input source and resolves their
 * addresses to locations through a LocationResolver bound to that source. It then merges them into
 * the profiler database the session manager sets up for the session, holding the lock of whichever
 * database collection it writes. Status reports are gathered into one MultiStatus and also logged.
 * A system job can drain a queue of importer events and deliver them to the registered listeners.
 * inputFinished waits for that job, then saves the session data and marks the session inactive.
 */
package com.alrarix.tools.ide.profiler2.core.input.sc;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.profiler2.core.Activator;
import com.alrarix.tools.ide.profiler2.core.db.CallPair;
import com.alrarix.tools.ide.profiler2.core.db.Location;
import com.alrarix.tools.ide.profiler2.core.db.ProfDb;
import com.alrarix.tools.ide.profiler2.core.db.Sample;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporterEventListener;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerImporterSampling;
import com.alrarix.tools.ide.profiler2.core.input.IProfilerInputSource;
import com.alrarix.tools.ide.profiler2.core.input.LocationResolver;
import com.alrarix.tools.ide.profiler2.core.input.ProfilerImporterEvent;
import com.alrarix.tools.ide.profiler2.core.launch.IProfiler;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;
import com.alrarix.tools.utils.ListenerList;

import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;

public class ProfilerImporterSampling implements IProfilerImporterSampling {
	private ListenerList eventListeners = new ListenerList(2);
	private MultiStatus fLastStatus;
	private ProfDb db;
	LocationResolver locres;
	private long totalCounts = 0;
	protected ArrayList fDataQueue;
	private IQSession session;

	/**
	 * Runs as a short-priority system job. Each run snapshots the queue and clears it under the
	 * queue's lock, then delivers the snapshot outside the lock, so listeners never run while the
	 * queue is held.
	 */
	class NotificationJob extends Job {
		public NotificationJob() {
			super("Profiler Update Job");
			setSystem(true);
			setPriority(Job.SHORT);
		}

		protected IStatus run(IProgressMonitor monitor) {
			monitor.beginTask("Updating...", 100);
			ProfilerImporterEvent elements[] = null;
			synchronized(fDataQueue) {
				elements = (ProfilerImporterEvent[]) fDataQueue.toArray(new ProfilerImporterEvent[fDataQueue.size()]);
				fDataQueue.clear();
			}
			monitor.worked(50);
			fireEvents(elements);
			monitor.done();
			return Status.OK_STATUS;
		}

		public boolean shouldRun() {
			synchronized(fDataQueue) {
				return !fDataQueue.isEmpty();
			}
		}

		/**
		 * The family is matched by reference, so callers must pass PROFILER_UPDATE_JOB_FAMILTY or
		 * the same interned literal.
		 */
		public boolean belongsTo(Object family) {
			if (family == PROFILER_UPDATE_JOB_FAMILTY)
				return true;
			return false;
		}

		/**
		 * Scheduling is refused when the queue is empty or when the job manager already knows any
		 * job of this family, and that includes this job once it is waiting or running. A second
		 * pass is therefore not queued behind one still pending.
		 */
		public boolean shouldSchedule() {
			synchronized(fDataQueue) {
				if (fDataQueue.isEmpty())
					return false;
			}
			IJobManager jobManager = Job.getJobManager();
			Job[] jobs = jobManager.find(PROFILER_UPDATE_JOB_FAMILTY);
			if (jobs.length == 0) {
				return true;
			}
			return false;
		}
	}

	private NotificationJob notificationJob = new NotificationJob();
	public final String PROFILER_UPDATE_JOB_FAMILTY = "profilerUpdateJob";

	public ProfilerImporterSampling(IProfiler profiler, IProfilerInputSource source, IQSession session) {
		fDataQueue = new ArrayList();
		this.session = session;
		this.db = ProfilerSessionManager.getInstance().initDb(session);

		this.locres = new LocationResolver(db);
		this.locres.setResolver(source);
	}

	public void fireEvent(ProfilerImporterEvent dataCollectorEvent) {
		Object[] listeners = eventListeners.getListeners();
		for (int i = 0; i < listeners.length; ++i) {
			((IProfilerImporterEventListener) listeners[i]).handleEvent(dataCollectorEvent);
		}
	}

	public void fireEvents(ProfilerImporterEvent dataCollectorEvents[]) {
		Object[] listeners = eventListeners.getListeners();
		for (int i = 0; i < listeners.length; ++i) {
			((IProfilerImporterEventListener) listeners[i]).handleEvents(dataCollectorEvents);
		}
	}

	/**
	 * Null or empty input is ignored. Each caller address is resolved as a return location and
	 * each callee as a symbol location before the pair is merged with addOrUpdate.
	 */
	public void addArcs(RawCallArc arcs[]) {
		if (arcs == null || arcs.length == 0)
			return;
		synchronized (db.getCallpairs()) {
			for (int i = 0; i < arcs.length; ++i) {
				RawCallArc rawArc = arcs[i];
				Location fromLoc = locres.getReturnLocation(rawArc.getFrom());
				Location selfLoc = locres.getSymbolLocation(rawArc.getSelf());
				CallPair cp = new CallPair(fromLoc, selfLoc, rawArc.getCount(), rawArc.getTid());
				db.getCallpairs().addOrUpdate(cp);
				scheduleIncUpdate(cp);
			}
		}
	}

	/**
	 * totalCounts adds up the raw count of every sample passed in, before resolution: batches with
	 * counts 3 and 5 leave it at 8.
	 */
	public void addSamples(RawSample samples[]) {
		if (samples == null || samples.length == 0)
			return;
		synchronized (db.getSamples()) {
			for (int i = 0; i < samples.length; ++i) {
				RawSample rawSample = samples[i];
				totalCounts += rawSample.getCount();
				Location loc = locres.getSampleLocation(rawSample.getAddress());
				Sample sample = new Sample(rawSample.getCount(), loc, rawSample.getTid());
				// The entry returned by addOrUpdate, not the one just built, is what gets passed
				// on.
				Sample sam = db.getSamples().addOrUpdate(sample);
				scheduleIncUpdate(sam);
			}
		}
	}

	private long samplingRate;

	public long getSamplingRate() {
		return samplingRate;
	}

	private void scheduleIncUpdate(Object data) {
	}

	/**
	 * The aggregate is created on the first call, so getStatus returns OK_STATUS only until some
	 * status has been reported.
	 */
	public void setStatus(IStatus status) {
		if (fLastStatus == null) {
			fLastStatus = new MultiStatus("com.alrarix.tools.ide.profiler2.core", -1, "Profiler Input Status", null);
		}
		fLastStatus.add(status);
		Activator.getDefault().log(status);
	}

	public IStatus getStatus() {
		if (fLastStatus != null) {
			return fLastStatus;
		}
		return Status.OK_STATUS;
	}

	public void addEventListener(IProfilerImporterEventListener listener) {
		eventListeners.add(listener);
	}

	public void removeEventListener(IProfilerImporterEventListener listener) {
		eventListeners.remove(listener);
	}

	/**
	 * Waits for the notification job while events are queued or it is running, so listeners get
	 * them before the session is saved. An interrupt just ends the wait. A failed save is logged,
	 * and the session is still set inactive.
	 */
	public void inputFinished() {
		if (!fDataQueue.isEmpty() || notificationJob.getState() == Job.RUNNING) {
			try {
				notificationJob.join();
			} catch (InterruptedException e) {
			}
		}

		try {
			ProfilerSessionManager.getInstance().saveSessionData(session);
		} catch (IOException e) {
			Activator.getDefault().log(e);
		}
		session.setActive(false);
	}

	public IQSession getSession() {
		return session;
	}

	/**
	 * Kept here for getSamplingRate and also written to the database.
	 */
	public void setSamplingRate(long rate) {
		this.samplingRate = rate;
		db.setSampingRate(rate);
	}
}
