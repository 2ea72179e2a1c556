package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.IDataKey;
import com.alrarix.tools.ide.target.core.IDataProvider;
import com.alrarix.tools.ide.target.core.IRefreshListener;
import com.alrarix.tools.ide.target.core.IRefreshManager;
import com.alrarix.tools.ide.target.core.IRefreshRequest;
import com.alrarix.tools.ide.target.core.ITargetDefinition;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.ITimerRefresh;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

/**
 * A Refresh management object which schedules jobs to collect the various 
 * information requested.
 * 
 */

public class RefeshManager implements IRefreshManager {

	final ITargetDefinition definition;
	final Object fRefreshMutex = new Object();
	public final static String REFRESH_FAMILY = "refresh_family"; //$NON-NLS-1$

	public RefeshManager(ITargetDefinition definition) {
		this.definition = definition;
	}

	/**
	 *  This class is to limit the scheduling of Jobs, no threading
	 */
	class MutexRule implements ISchedulingRule {
		public boolean isConflicting(ISchedulingRule rule) {
			if (rule == this)
				return true;
			return false;
		}

		public boolean contains(ISchedulingRule rule) {
			if (rule == this)
				return true;
			return false;
		}
	}

	private final MutexRule fJobRule = new MutexRule();

	/**
	 * This object is responsible for getting the information which has been requested. 
	 * The information is retrieved from a datum provider based on the key that has 
	 * been requested. A Refresh Job will run to completion and can be rescheduled by
	 * multiple requests. 
	 * 
	 */
	static class RefreshJob extends Job {	
		private ArrayList fRequests; 
		private boolean hasRun;
		final RefeshManager owner;
		private ITimerRefresh fTimer;		
		/**
		 * Constructs the RefreshJob for the given manager. The constructor also 
		 * sets the priority of the job and does not allow more than one of these jobs to 
		 * schedule at any given time.
		 * 
		 * @param manager
		 */
		public RefreshJob(RefeshManager manager) {
			// setSystem(true) keeps the job out of the default progress display.
			super(
					new StringBuffer("System Information Refresh - ") //$NON-NLS-1$
					.append(manager.definition.getName()).toString());
			owner = manager;
			hasRun = false;
			setPriority(SHORT);
			setRule(manager.fJobRule);
			setSystem(true);
		}

		/**
		 * True until run starts. addRefreshRequest merges new requests only into a job that is
		 * still pending.
		 */
		public boolean isPending(){
			return !hasRun;
		}
		
		/**
		 * Returns the array of requests for this Job.
		 * 
		 * @return an array of requests.
		 */
		public IRefreshRequest[] getRequests(){
			return (IRefreshRequest[]) fRequests.toArray(new IRefreshRequest[fRequests.size()]);
		}


		/**
		 * Sets a new array of requests for this Job.
		 * 
		 * @param requests an array of refresh requests.
		 */
		public void setRequests(IRefreshRequest[] requests){
			fRequests = new ArrayList(Arrays.asList(requests));
		}
		
		/**
		 * Returns if this Job belongs to a certain family
		 * 
		 * @param family the type of family for the job.
		 * @return true if it is the same family and false if otherwise.
		 */
		public boolean belongsTo(Object family) {
			// Compares by identity, so callers must pass the REFRESH_FAMILY constant itself.
			if ((RefeshManager.REFRESH_FAMILY == family))
				return true;			
			return false;
		}

		/**
		 * Executes the Job, and repeats until all the requests have been completed.
		 * 
		 * @param monitor an IProgressMonitor for updating the progress.
		 */
		protected IStatus run(IProgressMonitor monitor) { 
			// Set under the manager's lock so addRefreshRequest cannot add to a list this job has
			// begun consuming.
			synchronized (owner.fRefreshMutex) {
				hasRun = true;
			}
			monitor.beginTask("Refresh", //$NON-NLS-1$
					fRequests.size());
			while (fRequests.size() > 0) {
				if (monitor.isCanceled()) {
					fRequests.clear();
					return Status.CANCEL_STATUS;
				}
				StringBuffer subTask = new StringBuffer();
				ArrayList requestsToSend = new ArrayList();
				IRefreshRequest rr = (IRefreshRequest) fRequests.remove(0);
				if (rr != null){
					//adding and building sub task information
					requestsToSend.add(rr);
					subTask.append(rr.getElement().getName());
					subTask.append(new StringBuffer(" (").append(rr.getKey().getId()).toString()); //$NON-NLS-1$
				}
				// Requests for the same element object are sent to the provider in one call. The
				// provider is chosen from the first request's key only.
				for (int i = fRequests.size() - 1; i >= 0; i--) {
					IRefreshRequest tempRequest = (IRefreshRequest) fRequests.get(i);
					if (tempRequest.getElement() == rr.getElement()) {
						IRefreshRequest additionalRR = (IRefreshRequest) fRequests.remove(i);
						//adding and building sub task information
						subTask.append(new StringBuffer(", ").append( //$NON-NLS-1$
								additionalRR.getKey().getId()).toString());
						requestsToSend.add(additionalRR);
					}
				}
				subTask.append(")"); //$NON-NLS-1$
				//updating the progress
				monitor.subTask(subTask.toString());
				//The information collection
				IDataProvider provider = owner.definition.getRefresh(rr.getKey());
				// Requests with no provider are dropped. A refused batch goes back on the queue
				// and is retried after two seconds, so the job runs until every batch succeeds or
				// it is cancelled.
				if (provider != null) {
					//the provider needs to be alive
					if (!provider.refresh((IRefreshRequest[]) requestsToSend
							.toArray(new IRefreshRequest[0]))) {
						fRequests.addAll(requestsToSend);

						monitor.subTask("Sleeping..."); //$NON-NLS-1$
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							
						}
					} else {
						monitor.worked(requestsToSend.size());
					}
				}
			}

			return Status.OK_STATUS;
		}
		
		public ITimerRefresh getTimer(){
			return fTimer;
		}
		
		
		public void setTimer(ITimerRefresh timer){
			fTimer = timer;
		}
	}
	
	IJobChangeListener jobListener = new IJobChangeListener(){

		public void aboutToRun(IJobChangeEvent event) {
		}

		public void awake(IJobChangeEvent event) {
		}

		// Reschedules the timer only after the job finishes, so timed refreshes never overlap.
		public void done(IJobChangeEvent event) {
			if (event.getJob() instanceof RefreshJob){
				RefreshJob job = (RefreshJob)event.getJob();
				if (job.getTimer() != null){
					job.getTimer().reschedule();
				}
			}
		}

		public void running(IJobChangeEvent event) {
		}

		public void scheduled(IJobChangeEvent event) {
		}

		public void sleeping(IJobChangeEvent event) {
		}
		
	};
	
	
	private RefreshJob pendingRefreshJob = null;

	/**
	 * Merges rr's listeners into an existing request with an equal key and element, skipping ones
	 * already present. Example: [A] and [A, B] give [A, B]. Removes the duplicates from rr's own
	 * list as a side effect.
	 */
	private boolean addToExistingRequest(List requests, RefreshRequest rr) {
		for (int i = requests.size() - 1; i >= 0; i--) {
			RefreshRequest current = (RefreshRequest) requests.get(i);
			if (current.getKey().equals(rr.getKey())
					&& current.getElement().equals(rr.getElement())) {
				int x = 0;
				int size = rr.getListenerList().size();
				while (size > 0 && x<size){
					if (current.getListenerList().contains(rr.getListenerList().get(x))) {
						rr.getListenerList().remove(x);
						size--;
					}else{
						x++;
					}
				}

				current.getListenerList().addAll(rr.getListenerList());
				return true;				
			}
		}
		return false;

	}

	public void dispose() {
	}

	/**
	 * Adds a new request to the job. If a previous job is still pending this merges the new requests
	 * with the exiting requests.
	 * 
	 * @param keys an array of all the keys to be retrieved
	 * @param element the element that the information is required for
	 * @param listener a listener object that determines whether the type of information being requested
	 * can be posted back to the listener
	 * @param now whether the job is scheduled immediately
	 */
	public void addRefreshRequest(IDataKey[] keys, ITargetElement element,
			IRefreshListener listener,boolean now) {
		synchronized (fRefreshMutex) {
			List requestList;
			// A job that has started running is not reused. A pending job has its requests
			// replaced by the merged list.
			if (pendingRefreshJob == null||!pendingRefreshJob.isPending()) {
				requestList = new ArrayList(keys.length);
				pendingRefreshJob = new RefreshJob(this);
			} else {
				requestList = new ArrayList(Arrays
						.asList(pendingRefreshJob.getRequests()));
			}

			for (int i = 0; i < keys.length; i++) {
				// Null keys are skipped.
				if (keys[i] != null) {
					RefreshRequest rr = new RefreshRequest(keys[i], element, listener);
					if (!addToExistingRequest(requestList, rr)){
						requestList.add(rr);
					}
				}
			}
			pendingRefreshJob.setRequests((IRefreshRequest[]) requestList
					.toArray(new IRefreshRequest[requestList.size()]));
			// With now false the job waits for startRefresh.
			if (now){
				pendingRefreshJob.schedule();
			}	
				
		}

	}
	/**
	 * Starts the Job(schedules) and if there is a timer for repetitive collection of information
	 * then it applies the job listener to reschedule the timer after the RefreshJob completes.
	 * 
	 * @param timer the timer that Refresh is being triggered from
	 */
	public void startRefresh(ITimerRefresh timer){
		synchronized (fRefreshMutex) {
		// With no job to run, the timer is rescheduled directly so periodic refreshes keep going.
		if (pendingRefreshJob != null){
			if (timer != null){
				pendingRefreshJob.setTimer(timer);
				pendingRefreshJob.addJobChangeListener(jobListener);
			}
			
			pendingRefreshJob.schedule();
		}else{
			if (timer != null){
				timer.reschedule();
			}
		}
		}
	}
}
