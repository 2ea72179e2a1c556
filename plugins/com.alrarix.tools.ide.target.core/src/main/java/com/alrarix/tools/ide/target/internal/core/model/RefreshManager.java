/*
 * Tracks the refresh requests of one target model. createRefreshRequest builds and registers a
 * TargetRefreshRequest, addToRefreshRequest extends only a request still registered, and
 * removeRequest drops one. shutdown sets a flag that makes both creation methods throw, disposes
 * every registered request and waits for jobs of MY_REFRESH_FAMILY. The list and the flag are
 * guarded by the manager's own monitor, and the snapshot index the model is showing is also stored
 * here.
 */
package com.alrarix.tools.ide.target.internal.core.model;

import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.IRefreshManager;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.RefreshIndex;
import com.alrarix.tools.ide.target.internal.core.TargetDebug;

import java.util.ArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class RefreshManager  implements  IRefreshManager{


	/**
	 * Job family token. shutdown waits for the jobs that the job manager counts as members of this
	 * family.
	 */
	static final Object MY_REFRESH_FAMILY = new Object();
	

	private final TargetModel model;
	private ArrayList targetRefreshList = new ArrayList();
	/**
	 * Set once by shutdown under the monitor, after which no request can be created or extended.
	 */
	private boolean shutdown = false;
	
	
	/**
	 * Stays NOW until the model sets a snapshot index.
	 */
	private IRefreshIndex currentSnapshotIndex = RefreshIndex.NOW;

	 public RefreshManager(TargetModel model) {
	if(TargetDebug.debugEnabled()) TargetDebug.debugMsg("RefreshManager: (init)",TargetDebug.DEBUG_REFRESH_REQUESTS);
		this.model = model;
	}
		
	
	/*
	 * @see com.alrarix.tools.ide.target.core.model.IRefreshManager#getTargetModel()
	 */
	public ITargetModel getTargetModel() {
		return  model;
	}
	
	
	/*
	 * @see com.alrarix.tools.ide.target.core.model.IRefreshManager#shutdown()
	 */
	public void shutdown() {
		if(TargetDebug.debugEnabled()) TargetDebug.debugMsg("RefreshManager: (shutdown)",TargetDebug.DEBUG_REFRESH_REQUESTS);
		// Checked and set under the lock, so a second or concurrent call returns without disposing
		// or joining again.
		synchronized(this) {
			if(shutdown) return;
			shutdown = true;
		}
		
		
		//clear out the targetrefresh list
		TargetRefreshRequest target_requests[];
		// Copied and cleared under the lock, then disposed outside it, so threads calling the
		// synchronized methods are not held while requests are disposed and jobs are joined.
		synchronized(this) {
			target_requests = (TargetRefreshRequest[]) 
				targetRefreshList.toArray(new TargetRefreshRequest[targetRefreshList.size()]);
			targetRefreshList.clear();
		}
			
		for (int i = 0; i < target_requests.length; i++) {
			target_requests[i].dispose();		
		}
		try {

			// With a null progress monitor this blocks until the family's jobs finish or the
			// thread is interrupted.
			Job.getJobManager().join(MY_REFRESH_FAMILY, null);
		}
		catch (OperationCanceledException e) {
		}
		catch (InterruptedException e) {
			// Restores the interrupt flag that the wait cleared, so callers can still see it.
			Thread.currentThread().interrupt();
		}
	}
	
	public synchronized ITargetRefreshRequest createRefreshRequest(DataKey key[] , ITargetDataElement elements[] , IRefreshIndex index) throws CoreException {
		if(shutdown) {
			throw new CoreException(new Status(Status.ERROR,TargetCorePlugin.getUniqueIdentifier(), -1 , "Refresh Manager shutdown" , null));			
		}
		TargetRefreshRequest request = new TargetRefreshRequest(this, index);
		request.add(key,elements);		
		// Registering the request here is what later lets addToRefreshRequest accept it.
		targetRefreshList.add(request);				
		return request;
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.model.IRefreshManager#addToRefreshRequest(com.alrarix.tools.ide.target.core.model.DataKey[], com.alrarix.tools.ide.target.core.model.ITargetDataElement[], com.alrarix.tools.ide.target.core.model.IRefreshIndex, com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest)
	 */
	public synchronized ITargetRefreshRequest addToRefreshRequest(DataKey[] key, ITargetDataElement[] elements, IRefreshIndex index, ITargetRefreshRequest request)
			throws CoreException {
		if(shutdown) {
			throw new CoreException(new Status(Status.ERROR,TargetCorePlugin.getUniqueIdentifier(), -1 , "Refresh Manager shutdown" , null));			
		}
		// contains uses equals. A request removed by removeRequest or cleared by shutdown is
		// refused with "Target request disposed".
		if(targetRefreshList.contains(request)) {
			((TargetRefreshRequest)request).add(key,elements);			
			return request;
		}
		throw new CoreException(new Status(Status.ERROR,TargetCorePlugin.getUniqueIdentifier(), -1 , "Target request disposed" , null));			
	}

	synchronized void removeRequest(TargetRefreshRequest request) {
		targetRefreshList.remove(request);
	}
	
	
	public DataKey[] getPendingRefreshKeys(ITargetElement[] elements) {
		return new DataKey[0];
	}
	
	
	/**
	 * Used by target model to get what refresh index the model is currently
	 * representing when elements dynamically create their elementInfo
	 * 
	 * @see IRefreshIndex
	 * @return RefreshIndex.NOW unless a snapshot index has been set
	 */
	IRefreshIndex getSnapshotIndex() {
		return currentSnapshotIndex;
	}
	
	/**
	 * Used by TargetModel to keep track of the index in snapshot mode
	 */
	void setSnapshotIndex(IRefreshIndex index) {
		currentSnapshotIndex = index;			
	}
}
