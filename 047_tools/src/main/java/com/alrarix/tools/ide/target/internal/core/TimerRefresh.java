package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.IDataKey;
import com.alrarix.tools.ide.target.core.IRefreshListener;
import com.alrarix.tools.ide.target.core.IRefreshManager;
import com.alrarix.tools.ide.target.core.IRefreshRequest;
import com.alrarix.tools.ide.target.core.ITargetDefinition;
import com.alrarix.tools.ide.target.core.ITimerRefresh;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Class for refreshing data cache based on timer tasks.
 */
public class TimerRefresh implements ITimerRefresh {

	/**
	 * Access is guarded by synchronizing on this list object itself.
	 */
	private ArrayList /*RefreshRequest*/ refreshRequests;
	private Timer refreshTimer;
	private TimerTask refreshTask;	// current refresh task
	private ITargetDefinition definition;
	int secs;
	/**
	 * Cleared by stop() or when the definition leaves the registry. reschedule() only schedules
	 * while this is true.
	 */
	boolean alive = false;
		
	/**
	 * TimerTask class. Override the run() method to carry out the timer task.
	 * For the Refresh Timer the task is a refresh of a request.
	 */
	static class TimerRefreshTask extends TimerTask {
		
		ITimerRefresh timer;
		/**
		 * The class is static, so the owning TimerRefresh is passed in explicitly.
		 */
		final TimerRefresh refresh; // outer class instance
	
		public TimerRefreshTask(TimerRefresh refresh, ITimerRefresh timer) {
			this.refresh = refresh;
			this.timer = timer;
		}
		
		/**
		 * Override TimerTask.run()
		 * Place listeners on the refresh requests, then start the data cache refresh process(es)
		 */
		public void run() {
			synchronized(refresh.refreshRequests) {
				int i,j;
				int size = refresh.refreshRequests.size();
				// Reschedule again if no requests
				if (size == 0) {
					// With nothing queued no refresh manager is started below, so the next run is
					// scheduled here.
					refresh.reschedule();
				}
				
				// determine if the elements in this timer still exist
				// in the target registry, otherwise, kill the timer
				ITargetDefinition[] definitions = TargetCorePlugin.getDefault().getTargetRegistry().getTargets();		
				boolean targetExists = refresh.definition == null;
				for (j=0; j < definitions.length;j++) {
					if (definitions[j].equals(refresh.definition))
						targetExists = true;
				}
				
				// if the targetExists == false the targetDefinition has been removed from the registry
				// stop the timer, and clean everything up.
				if (!targetExists) {
					refresh.refreshRequests.clear();
					// With alive false, reschedule() schedules nothing further.
					refresh.alive = false; // fall out
					return;
				}
					
				
				// The index only advances when nothing was removed, so the entry that shifts into
				// slot i is still checked.
				for (i=0; i<size; ) {
					IRefreshRequest rr = (IRefreshRequest)refresh.refreshRequests.get(i);
					// determine if the item still exists - if not, remove it
					if (rr != null && rr.getElement() != null && !rr.getElement().exists()) {
						refresh.refreshRequests.remove(i);
						size--;
						continue;
					}
					i++;
				}
				
				// create an array instead of using refreshRequests, to prevent a
				// ConcurrentModificationException
				IRefreshRequest[] requests = (IRefreshRequest[]) refresh.refreshRequests.toArray(new RefreshRequest[0]);
				// make sure the updateInfo method is called
				if (requests != null) {
					// per element, add any listeners that need to be called
					for (j=0; j<requests.length; j++) {
						IDataKey[] keys = {requests[j].getKey()};
						IRefreshListener[] listeners = requests[j].getListeners();
						for (int k=0; k<listeners.length; k++) {
							requests[j].getElement().addRefreshRequest(keys,listeners[k],false);
						}
					}
					// now, startRefresh for each of the elements
					ArrayList managers = new ArrayList();
					for(j=0; j<requests.length; j++) {
						IRefreshManager manager = requests[j].getElement().getDefinition().getRefreshManager();
						// startRefresh runs once per distinct refresh manager and is passed this
						// timer.
						if (!managers.contains(manager)) {
							managers.add(requests[j].getElement().getDefinition().getRefreshManager());
							manager.startRefresh(timer);
						}
					}
				}
			}
		}
	}
	
	public TimerRefresh(int secs) {
		this.secs = secs;
		refreshRequests = new ArrayList();
		refreshTimer = new Timer();
		refreshTask = new TimerRefreshTask(this,this);
		alive = true;
		// A delay of 0 runs the first pass at once on the Timer thread.
		refreshTimer.schedule(refreshTask, 0); // start running the task now
	}
	
	/**
	 * Reschedules the refresh timer to run again after the
	 * configured number of seconds.
	 */
	public void reschedule() {
		refreshTask = new TimerRefreshTask(this,this);
		if(alive)
			refreshTimer.schedule(refreshTask, secs * 1000);
	}
	
	/**
	 * Stops the refresh timer.
	 */
	public void stop() {
		// A cancelled java.util.Timer accepts no new tasks. Clearing alive keeps reschedule() from
		// trying.
		refreshTimer.cancel();
		alive = false;
	}

	/**
	 * Return an array of the current refresh requests.
	 */
	public IRefreshRequest[] getRefreshRequests() {
		synchronized (refreshRequests) {
			return (IRefreshRequest[]) refreshRequests.toArray(new RefreshRequest[0]);
		}
	}
	
	/**
	 * Set the current refresh requests.
	 */
	public void setRefreshRequests(List refreshRequests) {
		synchronized (this.refreshRequests) {
			// The contents are copied into the guarded list, so the lock object never changes.
			ArrayList copy = new ArrayList(refreshRequests);
			this.refreshRequests.clear();
			this.refreshRequests.addAll(copy);
		}		
	}
	
	/**
	 * Tests whether a refresh request is contained in the refresh requests.
	 */
	public boolean contains(IRefreshRequest rr) {
		// check to see if rr is already in the cached array
		IRefreshRequest[] rrArray;
		synchronized (refreshRequests) {
			// The copy is taken under the lock and compared outside it, so equals() runs unlocked.
			rrArray = (IRefreshRequest[]) refreshRequests.toArray(new RefreshRequest[0]);
		}
		// compare all of the requests for equality
		for (int i=0; i<rrArray.length; i++) {
			if (rrArray[i].equals(rr))
				return true;
		}
		return false;
	}
	
	/**
	 * Removes a refresh request.
	 */
	public boolean remove(IRefreshRequest rr) {
		synchronized (refreshRequests) {
			return refreshRequests.remove(rr);
		}
	}
	
	/**
	 * Adds a refresh request.
	 */
	public boolean add(IRefreshRequest rr) {
		// only allow elements that refresh within the same TargetDefinition to
		// use the same timer
		if (this.definition == null) {
			// The first request added fixes the definition. Requests from any other definition are
			// then rejected with false.
			definition = rr.getElement().getDefinition();
		} else if (!definition.equals(rr.getElement().getDefinition())) {
			return false;
		}

		synchronized (refreshRequests) {
			return refreshRequests.add(rr);
		}
	}

	public int getSecs() {
		return this.secs;
	}
	
	public ITargetDefinition getDefinition() {
		return this.definition;
	}
	
}
