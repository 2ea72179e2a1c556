/*
 * Imports raw sampling data for one session into a profiler database and passes importer events on
 * to registered listeners. addArcs and addSamples turn raw addresses into Location objects through
 * a LocationResolver, then add or update call pairs and samples in the ProfDb collections while
 * holding each collection's lock. A background system job takes everything in a shared event queue
 * under the queue's lock and hands it to the listeners as one batch. inputFinished waits for that
 * job when needed, saves the session data and then marks the session inactive, so it belongs at
 * the end of an import. Each status reported during import is logged and collected into one
 * MultiStatus.
 */
package com.alrarix.tools.ide.profiler2.core.input.sc;

import com.alrarix.tools.ide.addresstranslator.symbols.IAddressResolver;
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
import java.io.PrintStream;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ProfilerImporterSampling implements IProfilerImporterSampling {

	/**
	 * Runs at short priority as a system job, so it is not shown to the user.
	 */
	class NotificationJob extends Job {

		public NotificationJob() {
			super("Profiler Update Job");
			setSystem(true);
			setPriority(SHORT);
		}
		
		protected IStatus run(IProgressMonitor monitor) {
			monitor.beginTask("Updating...", 100);
			
			ProfilerImporterEvent[] elements;
			
			synchronized(fDataQueue) {
				// Copying and clearing under one lock stops another thread that takes the same
				// lock from adding an event between the two steps, where it would be lost.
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
		
		public boolean belongsTo(Object family) {
			// The family is matched by reference against this importer's family string.
			if(family == PROFILER_UPDATE_JOB_FAMILTY) return true;			
			return false;
		}
		
		/**
		 * Refuses when the queue is empty or when the job manager already knows a job of the
		 * update family, so a second update job is not queued on top of a waiting or running one.
		 */
		public boolean shouldSchedule() {
			synchronized(fDataQueue) {
				if(fDataQueue.isEmpty()) {
					return false;
				}
			}

			Job[] jobs = Job.getJobManager().find(PROFILER_UPDATE_JOB_FAMILTY);
			
			if(jobs.length == 0) {
			
				return true;
			}
			
			return false;
		}
	}
	
	private ListenerList eventListeners = new ListenerList(2);

	private MultiStatus fLastStatus;
	
	private ProfDb db;

	LocationResolver locres;

	private long totalCounts = 0;
	
	/** queued data */
	protected ArrayList fDataQueue = new ArrayList();

	private IQSession session;

	private NotificationJob notificationJob = new NotificationJob();

	public final String PROFILER_UPDATE_JOB_FAMILTY = "profilerUpdateJob";

	private long samplingRate;
	
	/**
	 * Gets the database from the session manager for this session and resolves addresses through
	 * the input source.
	 */
	public ProfilerImporterSampling(IProfiler profiler, IProfilerInputSource source, IQSession session) {
		this.session = session;
		db = ProfilerSessionManager.getInstance().initDb(session);
		locres = new LocationResolver(db);
		locres.setResolver(source);
	}

	public ProfilerImporterSampling(IQSession session, ProfDb db, IAddressResolver res) {
		this.db = db;
		locres = new LocationResolver(db, res, true);
		this.session = session;
	}

	public void fireEvent(ProfilerImporterEvent dataCollectorEvent) {
		
		// Listeners are called in registration order, and an exception from one is not caught, so
		// the rest are skipped.
		Object[] listeners = eventListeners.getListeners();
		
		for (int i = 0; i < listeners.length; i++) {
			IProfilerImporterEventListener listener = (IProfilerImporterEventListener) listeners[i];
			listener.handleEvent(dataCollectorEvent);
		}
	}

	public void fireEvents(ProfilerImporterEvent[] dataCollectorEvents) {
		Object[] listeners = eventListeners.getListeners();
		
		for (int i = 0; i < listeners.length; i++) {
			IProfilerImporterEventListener listener = (IProfilerImporterEventListener) listeners[i];
			listener.handleEvents(dataCollectorEvents);
		}
	}

	public void addArcs(RawCallArc[] arcs) {
		if(arcs == null || arcs.length == 0) return;
		// The call pair collection stays locked for the whole batch, so other code that locks it
		// sees either none or all of these arcs.
		synchronized(db.getCallpairs()) {
			for (int i = 0; i < arcs.length; i++) {
				RawCallArc arc = arcs[i];
				// The caller's address is resolved as a return location and the callee's address
				// as a symbol location.
				Location from = locres.getReturnLocation(arc.getFrom());
				Location self = locres.getSymbolLocation(arc.getSelf());
				
				CallPair pair = new CallPair(from, self, arc.getCount(), arc.getTid());
				db.getCallpairs().addOrUpdate(pair);
				
				scheduleIncUpdate(pair);
			}
		}
	}

	public void addSamples(RawSample[] samples) {
		if(samples == null || samples.length == 0) return;
		synchronized(db.getSamples()) {
			for (int i = 0; i < samples.length; i++) {
				RawSample rawSample = samples[i];
				// The total counts every raw sample, including ones added to an existing sample:
				// two samples of 3 and 5 at one address give 8.
				totalCounts += rawSample.getCount();
				Location loc = locres.getSampleLocation(rawSample.getAddress());

				Sample sample = new Sample(rawSample.getCount(),  loc, rawSample.getTid());
				// The sample passed on is the one returned by addOrUpdate, which may be an entry
				// already in the database rather than the new one.
				Sample sam = db.getSamples().addOrUpdate(sample);
				scheduleIncUpdate(sam);
			}
		}
	}

	public long getSamplingRate() {
		return samplingRate;
	}

	private void scheduleIncUpdate(Object data) {
	}

	public void setStatus(IStatus status) {
		// Created on the first status, so getStatus reports OK until then.
		if(fLastStatus == null) {
			fLastStatus = new MultiStatus("com.alrarix.tools.ide.profiler2.core", -1, "Profiler Input Status",null);
		}
		fLastStatus.add(status);
		Activator.getDefault().log(status);
	}

	public IStatus getStatus() {
		return fLastStatus != null ? fLastStatus : Status.OK_STATUS;
	}

	public void addEventListener(IProfilerImporterEventListener listener) {
		eventListeners.add(listener);
	}

	public void removeEventListener(IProfilerImporterEventListener listener) {
		eventListeners.remove(listener);
	}
	
	public void inputFinished() {
		// Waiting here lets listeners receive queued events before the data is saved and the
		// session deactivated. An interrupt is ignored, so saving still goes ahead.
		if(!fDataQueue.isEmpty() || notificationJob.getState() == Job.RUNNING) {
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
		// Runs even when saving failed, because the IOException is only logged.
		session.setActive(false);
	}

	public IQSession getSession() {
		return session;
	}

	public void setSamplingRate(long rate) {
		samplingRate = rate;
		// The rate is kept both here and in the database.
		db.setSampingRate(rate);
	}

	public void setLogStream(PrintStream log) {
		// intentionally does nothing
	}

	public void setThreadName(int tid, String name) {
		// The key joins the prefix with the thread id, so thread 7 is stored under "thread_7".
		db.getProperyTable().set("thread_" + tid , name);
	}

	public PrintStream getLogStream() {
		return null;
	}

}
