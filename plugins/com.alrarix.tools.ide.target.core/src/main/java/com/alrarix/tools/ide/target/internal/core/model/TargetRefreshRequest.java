/*
 * Runs a refresh of target data for one model as a set of Eclipse jobs. add() turns elements and
 * data keys into RefreshRequest objects and puts them in jobs: one LiveRefreshJob per data
 * provider for live data, or a RefreshJob per snapshot index, which moves the model's snapshot to
 * that index and fires change events. start() schedules idle jobs or wakes sleeping ones and marks
 * the request REFRESH_ACTIVE. Each finished job reaches RefreshJobListener, which reports
 * cancelled requests and calls checkForComplete(). When no job is waiting, sleeping or running,
 * the status returns to OK and listeners get targetRefreshComplete.
 */
package com.alrarix.tools.ide.target.internal.core.model;

import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.IRefreshListener;
import com.alrarix.tools.ide.target.core.model.IRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetDataElementSnapshot;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.RefreshIndex;
import com.alrarix.tools.ide.target.core.model.TargetDataProvider;
import com.alrarix.tools.ide.target.core.model.TargetEvent;
import com.alrarix.tools.ide.target.internal.core.TargetDebug;
import com.alrarix.tools.utils.ListenerList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public class TargetRefreshRequest implements ITargetRefreshRequest{
	
	/**
	 * Attached to every job this request creates, so each job's end is checked for cancellation
	 * and then for completion of the whole request; events arriving after dispose() are dropped.
	 */
	public class RefreshJobListener extends JobChangeAdapter {
		@Override
		public void done(IJobChangeEvent event) {
			if (currentStatus.equals(ITargetRefreshRequest.STATUS_DISPOSED)) {
				return;
			}
			RefreshJob job = (RefreshJob) event.getJob();
			// Only a result equal to Status.CANCEL_STATUS counts as aborted, and each request of
			// the job goes to every listener: two requests and three listeners give six
			// refreshAborted calls.
			if(event.getResult().equals(Status.CANCEL_STATUS)){
				IRefreshRequest[] requests = job.getRequests();
				for(int i =0; i<requests.length;i++){
					Object[] listeners = getListeners();
					for(int z=0;z<listeners.length;z++){
						((IRefreshListener)listeners[z]).refreshAborted(requests[i]);
					}
				}
			}
			if(TargetDebug.debugEnabled()){
				StringBuffer request = new StringBuffer();
				IRefreshRequest[] requests = job.getRequests();
				request.append('{');
				for(int i =0; i<requests.length;i++){
					request.append(requests[i].toString());
				}
				request.append('}');
				TargetDebug.debugMsg("TargetRefreshRequest (job complete): ["+ Integer.toHexString(TargetRefreshRequest.this.hashCode())+"]: "+request, TargetDebug.DEBUG_REFRESH_REQUESTS);
			}
			// Runs for cancelled and successful jobs alike; it has no effect unless the request is
			// still REFRESH_ACTIVE.
			checkForComplete();
		}
	}

	/**
	 * Fetches live data through one TargetDataProvider and is always built with index NOW;
	 * getRefreshJob(TargetDataProvider) reuses it for more requests to that provider.
	 */
	class LiveRefreshJob extends RefreshJob {
		private final TargetDataProvider dataProvider;

		public LiveRefreshJob(TargetDataProvider dataProvider) {
			super(RefreshIndex.NOW);
			this.dataProvider =dataProvider;
		}

		public TargetDataProvider getDataProvider() {
			return dataProvider;
		}
		
		@Override
		public boolean belongsTo(Object family) {
			// Live jobs answer true for RefreshManager.MY_REFRESH_FAMILY, compared by identity, so
			// job-manager calls by that family include them; the plain RefreshJob does not
			// override this.
			if (RefreshManager.MY_REFRESH_FAMILY == family) {
				return true;
			}
			return false;		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			monitor.beginTask("Refresh...", 1);
			try {
				if(TargetDebug.debugEnabled()){
					StringBuffer request = new StringBuffer();
					IRefreshRequest[] requests = getRequests();
					request.append('{');
					for(int i =0; i<requests.length;i++){
						request.append(requests[i].toString());
					}
					request.append('}');
					TargetDebug.debugMsg("TargetRefreshRequest (job run): ["+ Integer.toHexString(TargetRefreshRequest.this.hashCode())+"]: "+request, TargetDebug.DEBUG_REFRESH_REQUESTS);
				}
				// Every request of this run gets the same new RefreshIndex before the provider is
				// called.
				RefreshIndex refreshIndex = new RefreshIndex();
				for(RefreshRequest request : (List<RefreshRequest>) getRequestList()){
					request.setRefreshRequest(refreshIndex);
				}
				// The provider receives the whole batch in one call with one monitor tick, and its
				// status becomes the job result that RefreshJobListener inspects.
				return dataProvider.refresh(TargetRefreshRequest.this, getRequests(), new SubProgressMonitor(monitor, 1));
			} finally {
				monitor.done();
			}
		}
	}

	/**
	 * Holds the requests for one index; when run directly it asks no provider and instead moves
	 * the model's snapshot to that index.
	 */
	class RefreshJob extends Job {
		private final List requests = new ArrayList();
		private final IRefreshIndex index;
		public RefreshJob(IRefreshIndex index) {
			super("System Information Refresh - " + getTargetModel().getName());
			this.index = index;
			setPriority(10);
			setSystem(true);
		}
		public IRefreshIndex getIndex(){
			return index;
		}
		public IRefreshRequest[] getRequests(){
			return (IRefreshRequest[]) requests.toArray(new IRefreshRequest[requests.size()]);
		}
		public List getRequestList(){
			return requests;
		}
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			return setCurrentSnapShotIndex(index);
		}
		
		/**
		 * The tree walk reads the previous index from the manager, so the new index must be stored
		 * only after the walk; swapping the steps would compare against the new index instead.
		 */
		private IStatus setCurrentSnapShotIndex(IRefreshIndex index) {
			PastTargetDataElement snapshot = (PastTargetDataElement) getTargetModel().getSnapshot(getTargetModel().getSystem());
			setCurrentSnapshotIndex(null, new PastTargetDataElement[] { snapshot }, index);
			TargetRefreshRequest.this.manager.setSnapshotIndex(index);
			return Status.OK_STATUS;
		}

		/**
		 * For each element that has element info, every key whose change kind between the new and
		 * previous index is nonzero yields a TargetEvent, and a non-null parent adds an event of
		 * kind 4. Events are fired once per call, so once per tree level. The children key
		 * recurses into the children present at the previous index.
		 */
		private void setCurrentSnapshotIndex(PastTargetDataElement parent, PastTargetDataElement[] snapshotElements, IRefreshIndex index) {
			ArrayList events = new ArrayList();
			if (parent != null)
				events.add(new TargetEvent(parent, 4, null, null));
			IRefreshIndex oldIndex = TargetRefreshRequest.this.manager.getSnapshotIndex();
			for (int i = 0; i < snapshotElements.length; i++) {
				TargetElementInfo elementInfo = snapshotElements[i].getElementInfo();
				if (elementInfo == null)
					continue;
				DataKey[] keys = elementInfo.getKeys();
				for (int j = 0; j < keys.length; j++) {
					int type = elementInfo.getChangedKindBetweenIndex(keys[j], index, oldIndex);
					if (type != 0) {
						events.add(new TargetEvent(snapshotElements[i], type, keys[j], index));
					}
					if (IDataKeyList.children.equals(keys[j])) {
						ITargetDataElement[] children = snapshotElements[i].getChildren(oldIndex);
						PastTargetDataElement[] parray = new PastTargetDataElement[children.length];
						// The copy requires every child at the previous index to be a
						// PastTargetDataElement.
						System.arraycopy(children, 0, parray, 0, children.length);
						setCurrentSnapshotIndex(snapshotElements[i], parray, index);
					}
				}
			}
			if (events.size() > 0) {
				TargetCorePlugin.getDefault().fireTargetEvents((TargetEvent[]) events.toArray(new TargetEvent[events.size()]));
			}
		}
	}
	/**
	 * Package-visible so the inner jobs can read and store the snapshot index through it.
	 */
	final RefreshManager manager;
	/**
	 * RefreshIndex.NOW makes add() use live data providers; any other index uses the snapshot
	 * RefreshJob.
	 */
	private final IRefreshIndex requestIndex;
	private final RefreshJobListener jobListener = new RefreshJobListener();
	protected final ArrayList refreshJobList = new ArrayList();
	private boolean disposeOnCompletion = false;
	/**
	 * Goes to REFRESH_ACTIVE in start(), back to OK on completion, or to REFRESH_CANCELED or
	 * DISPOSED; add() accepts work only while it is OK.
	 */
	IStatus currentStatus = ITargetRefreshRequest.STATUS_OK;
	private ListenerList listeners = new ListenerList();

	public TargetRefreshRequest(RefreshManager manager, IRefreshIndex requestIndex) {
		this.manager = manager;
		this.requestIndex = requestIndex;
	}

	/**
	 * The request counts as complete when none of its jobs is waiting, sleeping or running. Listeners are
	 * called outside the lock, so they may call back into this request.
	 */
	public void checkForComplete() {
		boolean complete = true;
		synchronized (this) {
			if(!currentStatus.equals(ITargetRefreshRequest.STATUS_REFRESH_ACTIVE)){
				return;
			}
			Iterator itr = refreshJobList.iterator();
			while (itr.hasNext()) {
				Job job = (Job) itr.next();
				if (job.getState() != Job.NONE) {
					complete = false;
					break;
				}
			}
			if (complete) {
				currentStatus = ITargetRefreshRequest.STATUS_OK;
			}
		}
		if (complete) {
			if(TargetDebug.debugEnabled()){
				StringBuffer request = new StringBuffer();
				IRefreshRequest[] requests = getRefreshRequests();
				request.append('{');
				for(int i =0; i<requests.length;i++){
					request.append(requests[i].toString());
				}
				request.append('}');
				TargetDebug.debugMsg("TargetRefreshRequest (complete): ["+ Integer.toHexString(hashCode())+"]: "+request, TargetDebug.DEBUG_REFRESH_REQUESTS);
			}
			Object[] items = getListeners();
			for (int i = 0; i < items.length; i++) {
				((IRefreshListener) items[i]).targetRefreshComplete(this);
			}
			// Disposal waits until listeners have been told, so they still see a live request.
			if (disposeOnCompletion) {
				dispose();
			}
		}
	}

	@Override
	public ITargetModel getTargetModel() {
		return manager.getTargetModel();
	}

	@Override
	public IRefreshRequest[] getRefreshRequests() {
		ArrayList reqArrayList= new ArrayList();
		for(RefreshJob job: (ArrayList<RefreshJob>) refreshJobList){
			reqArrayList.addAll(job.getRequestList());
		}
		return (IRefreshRequest[]) reqArrayList.toArray(new IRefreshRequest[reqArrayList.size()]);
	}

	public synchronized void start() throws CoreException {
		
		// A status of ERROR severity fails at once; otherwise start() may be called again to rerun
		// the same jobs.
		if (currentStatus.getSeverity() == IStatus.ERROR) {
			throw new CoreException(currentStatus);
		}
		for (int i = 0; i < refreshJobList.size(); i++) {
			RefreshJob job = (RefreshJob) refreshJobList.get(i);
			// Finished or never-run jobs are scheduled, and sleeping ones are woken; jobs that are
			// waiting or running are left alone. The status becomes REFRESH_ACTIVE only if at
			// least one job was scheduled or woken.
			if (job.getState()== Job.NONE) {
				currentStatus = ITargetRefreshRequest.STATUS_REFRESH_ACTIVE;
				if(TargetDebug.debugEnabled()){
					StringBuffer request = new StringBuffer();
					IRefreshRequest[] requests = job.getRequests();
					request.append('{');
					for(int z =0; z<requests.length;z++){
						request.append(requests[z].toString());
					}
					request.append('}');
					TargetDebug.debugMsg("TargetRefreshRequest (schedule job): ["+ Integer.toHexString(hashCode())+"]: "+request, TargetDebug.DEBUG_REFRESH_REQUESTS);
				}
				((Job)job).schedule();
			} else if (job.getState() == Job.SLEEPING) {
				currentStatus = ITargetRefreshRequest.STATUS_REFRESH_ACTIVE;
				if(TargetDebug.debugEnabled()){
					StringBuffer request = new StringBuffer();
					IRefreshRequest[] requests = job.getRequests();
					request.append('{');
					for(int z =0; z<requests.length;z++){
						request.append(requests[z].toString());
					}
					request.append('}');
					TargetDebug.debugMsg("TargetRefreshRequest (wakeup job): ["+ Integer.toHexString(hashCode())+"]: "+request, TargetDebug.DEBUG_REFRESH_REQUESTS);
				}
				job.wakeUp();
			}
		}
		// With no jobs, no job end will ever call checkForComplete(), so a dispose-on-completion
		// request is disposed here.
		if (refreshJobList.isEmpty()) {
			if (disposeOnCompletion) {
				dispose();
			}
		}
	}

	/**
	 * Starts the request and blocks the caller until it completes or timeout milliseconds pass.
	 */
	public void perform(int timeout) throws CoreException {
		start();
		// Polls every 20 ms, so a timeout of 0 or less returns right after start(). Both the
		// deadline and an interrupt end the wait without an exception, possibly leaving the status
		// REFRESH_ACTIVE.
		long end = System.currentTimeMillis() + timeout;
		while (currentStatus.equals(ITargetRefreshRequest.STATUS_REFRESH_ACTIVE) && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	public synchronized void dispose() {
		if(currentStatus.equals(ITargetRefreshRequest.STATUS_DISPOSED)){
			return;
		}
		// Active jobs are cancelled first; the DISPOSED status then makes RefreshJobListener
		// ignore their later end events.
		if (currentStatus.equals(ITargetRefreshRequest.STATUS_REFRESH_ACTIVE)) {
			cancel();
		}
		if(TargetDebug.debugEnabled()){
			StringBuffer request = new StringBuffer();
			IRefreshRequest[] requests = getRefreshRequests();
			request.append('{');
			for(int i =0; i<requests.length;i++){
				request.append(requests[i].toString());
			}
			request.append('}');
			TargetDebug.debugMsg("TargetRefreshRequest (dispose): ["+ Integer.toHexString(hashCode())+"]: "+request, TargetDebug.DEBUG_REFRESH_REQUESTS);
		}
		currentStatus = ITargetRefreshRequest.STATUS_DISPOSED;
		manager.removeRequest(this);

	}

	@Override
	public IStatus getStatus() {
		return currentStatus;
	}

	public synchronized void cancel() {
		// A cancelled request never reports targetRefreshComplete, because checkForComplete()
		// needs REFRESH_ACTIVE; listeners learn of it only through refreshAborted.
		currentStatus = ITargetRefreshRequest.STATUS_REFRESH_CANCELED;
		Iterator itr = refreshJobList.iterator();
		while (itr.hasNext()) {
			RefreshJob job = (RefreshJob) itr.next();
			job.cancel();
		}
	}

	/**
	 * Keys are gathered per element and become one RefreshRequest for that element, which is
	 * merged into the job chosen for it. A CoreException on one key is added to the MultiStatus
	 * and logged, and the remaining keys and elements are still processed.
	 */
	void add(DataKey[] dataServices, ITargetDataElement[] elements) throws CoreException {
		if(! currentStatus.isOK()){
			throw new CoreException(currentStatus);
		}
		MultiStatus multiStatus = new MultiStatus(TargetCorePlugin.getUniqueIdentifier(),
				-1, "An Internal Error occurred while create refresh requests for connection: " + getTargetModel().getName(), null);
		RefreshJob currentJob = null;
		ArrayList currentServices = new ArrayList();
		ArrayList uniqueDataServices = removeDuplicates(dataServices);
		for (int elem = 0; elem < elements.length; elem++) {
			ITargetDataElement element = elements[elem];
			Iterator itr = uniqueDataServices.iterator();
			while(itr.hasNext()){
				DataKey dataService = (DataKey)itr.next();
				try {
					if(element instanceof ITargetDataElementSnapshot){
						// With index NOW, a snapshot is swapped for its live element when the
						// target configuration is real and then goes through the provider branch.
						// For a target that is not real it stays a snapshot and adds keys only if
						// a job is already current.
						if(requestIndex.equals(RefreshIndex.NOW)){
							if(element.getTargetModel().getConnection().getTargetConfiguration().getType().isReal()){
								element=((PastTargetDataElement)element).getElement();
							}
						}else if(currentJob == null){
							currentJob=getRefreshJob(requestIndex);
						}
					} 
					if(!(element instanceof ITargetDataElementSnapshot)){
						TargetDataProvider[] providers = getTargetModel().getDataProvider(element,dataService);
						// With several providers, keys gathered so far go to the previous
						// provider's job and the current key ends up with the last provider.
						// Example: providers A then B for key k, nothing gathered yet: the job
						// switches from A to B with no flush, and k is added for B only.
						for(int y=0;y<providers.length;y++){
							if(currentJob==null){
								currentJob=getRefreshJob(providers[y]);
							}else if(((LiveRefreshJob)currentJob).getDataProvider()!=providers[y]){
								if(currentServices.size()>0){
									mergeOrAddWithExistingRequest(currentJob,
											new RefreshRequest(this, (DataKey[]) currentServices.toArray(new DataKey[currentServices.size()]), element));
								}
								currentJob=getRefreshJob(providers[y]);
								currentServices.clear();
							}
						}
					}
					if (currentJob != null) {
						// A key with a specific key class applies only to elements of that class;
						// CLASS_ALL matches any element.
						if (dataService.getKeyClass() != DataKey.CLASS_ALL) {
							if (element.getKeyClass() != dataService.getKeyClass()) {
								continue;
							}
						}
						if (!currentServices.contains(dataService)) {
							currentServices.add(dataService);
						}
					}
				} catch (CoreException e) {
					multiStatus.add(e.getStatus());
				}
			}
			// An element that yields no keys leaves currentJob set for the next element; otherwise
			// the job is reset so the next element chooses its own.
			if (!currentServices.isEmpty()) {
				mergeOrAddWithExistingRequest(currentJob,
						new RefreshRequest(this, (DataKey[]) currentServices.toArray(new DataKey[currentServices.size()]), element));
				currentServices.clear();
				currentJob=null;
			}
		}
		if(!multiStatus.isOK()){
			TargetCorePlugin.log(multiStatus);
		}
	}

	/**
	 * Keeps the first occurrence of each key in order, but keeps IDataKeyList.children every time
	 * it appears: [a, children, a, children] becomes [a, children, children].
	 */
	private ArrayList removeDuplicates(DataKey[] dataServices) {
		ArrayList uniqueDataServices = new ArrayList(dataServices.length);
		for(int i = 0; i<dataServices.length;i++){
			if((dataServices[i].equals(IDataKeyList.children))||(!uniqueDataServices.contains(dataServices[i]))){
				uniqueDataServices.add(dataServices[i]);
			}
		}
		return uniqueDataServices;
	}

	/**
	 * Searches from the newest request back for an equal element. A match is replaced in place by
	 * a request with the old keys followed by the new keys not yet present, so {a,b} plus {b,c}
	 * gives {a,b,c}. With no match the request is appended.
	 */
	private void mergeOrAddWithExistingRequest(RefreshJob currentJob, RefreshRequest request) {
		List requestList = currentJob.getRequestList();
		for(int i = requestList.size()-1;i>=0;i--){
			RefreshRequest existingRequest = (RefreshRequest)requestList.get(i);
			if(existingRequest.getElement().equals(request.getElement())){
				List dataServices = new ArrayList(Arrays.asList(existingRequest.getKeys()));
				DataKey[] newDataServices = request.getKeys();
				for(int z =0;z<newDataServices.length;z++){
					if((!dataServices.contains(newDataServices[z]))){
						dataServices.add(newDataServices[z]);
					}
				}
				requestList.remove(i);
				requestList.add(i,new RefreshRequest(this, (DataKey[]) dataServices.toArray(new DataKey[dataServices.size()]), existingRequest.getElement()));
				return;
			}
		}
		requestList.add(request);
	}

	/**
	 * Reuses a job with an equal index only if Job.sleep() succeeds, which it does not for a
	 * running job, so new work never joins a run in progress. Otherwise a new job is created,
	 * given the job listener and recorded.
	 */
	private RefreshJob getRefreshJob(IRefreshIndex index) {
		// If we can find a job that will fill this request, use that.
		Iterator itr = refreshJobList.iterator();
		while (itr.hasNext()) {
			RefreshJob job = (RefreshJob) itr.next();
			if (job.getIndex().equals(index) && job.sleep()) {
				return job;
			}
		}
		RefreshJob job = new RefreshJob(index);
		job.addJobChangeListener(jobListener);
		refreshJobList.add(job);
		return job;
	}

	/**
	 * Same reuse rule as the index variant, matched on an equal data provider.
	 */
	private LiveRefreshJob getRefreshJob(TargetDataProvider dataProvider) {
		// If we can find a job that will fill this request, use that.
		Iterator itr = refreshJobList.iterator();
		while (itr.hasNext()) {
			LiveRefreshJob job = (LiveRefreshJob) itr.next();
			if (job.getDataProvider().equals(dataProvider) && job.sleep()) {
				return job;
			}
		}
		LiveRefreshJob job = new LiveRefreshJob(dataProvider);
		job.addJobChangeListener(jobListener);
		refreshJobList.add(job);
		return job;
	}

	public Object[] getListeners() {
		return listeners.getListeners();
	}

	public void addRefreshListener(IRefreshListener listener) {
		listeners.add(listener);
	}

	public void removeRefreshListener(IRefreshListener listener) {
		listeners.remove(listener);
	}

	public void setDisposeOnCompletion(boolean dispose) {
		disposeOnCompletion = dispose;
	}

	@Override
	public void showProgress(boolean show) {
		// Affects only jobs that already exist; jobs created later start as system jobs again.
		for(RefreshJob job: (ArrayList<RefreshJob>) refreshJobList){
			job.setSystem(!show);
		}
	}

	public IRefreshIndex getRefreshIndex() {
		return requestIndex;
	}
}
