/*
 * Coordinates data refreshes on target elements at three levels (system, process, thread).
 * sendRefresh queues each request on its element and then starts each distinct element once, while
 * scheduleRefresh files requests into interval timers grouped by element definition and seconds.
 * Both take requests that buildRefreshRequests derives by matching each key's id prefix to an
 * element level, moving up to parents or down to children. The instance is the listener handed to
 * every request it builds, so finished or failed refreshes come back here and are forwarded to
 * update-control listeners, as are changes to the registered keys.
 */
package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.IDataKey;
import com.alrarix.tools.ide.target.core.IDataKeyList;
import com.alrarix.tools.ide.target.core.IRefreshListener;
import com.alrarix.tools.ide.target.core.IRefreshRequest;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.ITimerRefresh;
import com.alrarix.tools.ide.target.core.IUpdateControl;
import com.alrarix.tools.ide.target.core.IUpdateControlListener;
import com.alrarix.tools.ide.target.core.ProcessHelper;
import com.alrarix.tools.ide.target.core.ThreadHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * This is the implementation of the IUpdateControl-Interface.
 * UpdateControl also implements an IRefreshListener 
 * to keep track of a refresh-process.
 */
public class UpdateControl implements IRefreshListener, IUpdateControl {

	/**
	 * Holds the ITimerRefresh objects; the synchronized wrapper covers single calls, but iteration
	 * must lock it explicitly as requestExists does, and setTimerRefresh replaces the whole
	 * collection.
	 */
	Collection timerRefresh = Collections.synchronizedCollection(new ArrayList());
	/**
	 * Plain list that register appends to without a duplicate check, so the same key can appear
	 * more than once.
	 */
	ArrayList registeredDataKeys = new ArrayList();
	/**
	 * Kept free of duplicates by addUpdateControlListener.
	 */
	ArrayList updateControlListeners = new ArrayList(); 

	/**
	 * @see IUpdateControl
	 */
	public void sendRefresh(IRefreshRequest[] requests) {
		
		// A null array is ignored, and null entries inside it are skipped below.
		if(requests==null)
			return;
		
		ArrayList refreshElements = new ArrayList();		
		
		for(int i=0;i<requests.length;i++){
			if(requests[i]!=null){				
				// Each request carries exactly one key, wrapped as a one-element array for
				// addRefreshRequest.
				IDataKey[] keys={requests[i].getKey()};
				
				// One addRefreshRequest call per listener so every listener of the request is
				// attached; with no listener array the key is still queued, just without a
				// listener.
				if(requests[i].getListeners()!=null){
					IRefreshListener[] listeners = requests[i].getListeners();
					for(int j=0;j<listeners.length;j++){
						requests[i].getElement().addRefreshRequest(keys,listeners[j],false);
					}
				}else{
					requests[i].getElement().addRefreshRequest(keys,null,false);
				}
				
				ITargetElement element = requests[i].getElement();
				// Deduplicates elements so an element named by several requests is started only
				// once.
				if(!refreshElements.contains(element)){
					refreshElements.add(element);
				}
			}
		}
		
		/* start refresh on elements */
		if(refreshElements.size()>0){
			Iterator iter = refreshElements.iterator();		
			while(iter.hasNext()){
					ITargetElement element = (ITargetElement) iter.next();					
					// Runs only after every request is queued, so a single refresh on an element
					// covers all keys queued for it in this call.
					element.startRefresh(null);								
			}
		}else{
			return;
		}		
	}
    
    /**
     * @see IUpdateControl
     */
	public void scheduleRefresh(int secs, IDataKey[] keys, ITargetElement[] elements) {		
		IRefreshRequest[] requests = buildRefreshRequests(keys,elements);
		for(int i=0; i<requests.length;i++){			
			// requestExists also takes the request out of a timer with a different interval, so
			// rescheduling moves it: a request on a 5s timer rescheduled at 10 leaves that timer
			// and joins a 10s one, while rescheduling at 0 only removes it, which is how a request
			// is unscheduled.
			if(!requestExists(secs,requests[i])){
				if(secs!=0)
					addToTimerRequest(secs,requests[i]);
			}			
		}
	}	
	
	/**
	 * Adds a request to TimerRequests. If an existing timer
	 * with the same element definition and interval exists the 
	 * request will be added to that timer otherwise
	 * a new timer will be created and added.
	 * @param secs
	 * @param request
	 */
	private void addToTimerRequest(int secs,IRefreshRequest request){	
		if(timerRefresh == null){			
		}else{
			// Works on an array snapshot rather than iterating the live synchronized collection.
			ITimerRefresh[] tr = (ITimerRefresh[]) timerRefresh.toArray(new TimerRefresh[0]);
			for(int j=0;j<tr.length;j++){
				// Only the first timer matching both definition and interval is tried; if it
				// rejects the request, the loop breaks and a new timer is created below.
				if(tr[j].getDefinition().equals(request.getElement().getDefinition())){
					if(tr[j].getSecs()==secs){						
						if(tr[j].add(request)){
							return;
						}						
						break;
					}
				}
			}			
		}
		ITimerRefresh tr = new TimerRefresh(secs);
		tr.add(request);
		timerRefresh.add(tr);
	}

	/**
	 * Checks if a request with IRefreshRequest and "int secs" exists.
	 * A request found with a different interval is removed from its timer,
	 * and the timer is stopped and dropped once it is empty.
	 * @param secs
	 * @param request
	 * @return boolean
	 */
	private boolean requestExists(int secs,IRefreshRequest request){	
		// Manual lock needed because the iterator of a synchronized collection is not guarded, and
		// iter.remove changes the collection.
		synchronized(timerRefresh){
			for(Iterator iter = timerRefresh.iterator();iter.hasNext();){						
				ITimerRefresh element = (ITimerRefresh) iter.next();
				// Stops at the first timer holding the request, removing it there when the
				// interval differs and dropping that timer once it is empty.
				if(element.contains(request)){					
					if(element.getSecs()==secs){
						return true;
					}else{					
						element.remove(request);
						if((element.getRefreshRequests()).length==0){
							element.stop();
							iter.remove();							
						}
						return false;					
					}					
				}
			}	
		}
		return false;
	}

    /**
     * @see IUpdateControl
     */
	public IRefreshRequest[] buildRefreshRequests(IDataKey[] keys,ITargetElement[] elements){
		ArrayList requests = new ArrayList();

		// Neither keys nor elements may be null arrays; null elements are skipped.
		for(int j=0;j<elements.length;j++){
			if(elements[j]!=null){
				
				/* 0 = system, 1 = process, 2 = thread */
				int type = elements[j].getType();
				
				for(int i=0;i<keys.length;i++){
					/* create request on elements themselves*/
					if((keys[i].getId()).startsWith(getIdStart(type))){
						requests.add(new RefreshRequest(keys[i],elements[j],this));
					}
					else
						/* create request on the parent element (is superset)*/
						if((keys[i].getId()).startsWith(getIdStart(type-1))){
							if(type==2){
								// No request is added when the thread has no known process.
								ITargetElement process = ThreadHelper.getProcess((ITargetElement)elements[j]);
								if(process!=null)
									requests.add(new RefreshRequest(keys[i],process,this));
							}
							if(type==1){
								ITargetElement system = ProcessHelper.getSystem((ITargetElement)elements[j]);								
								if(system!=null)
									requests.add(new RefreshRequest(keys[i],system,this));
							}							
						}else
							/*create request on the parent element parent element(is superset)*/
							if((keys[i].getId()).startsWith(getIdStart(type-2)) && type == 2){
								ITargetElement system;
									system = ProcessHelper.getSystem(ThreadHelper.getProcess((ITargetElement)elements[j]));
								if(system!=null)
									requests.add(new RefreshRequest(keys[i],system,this));
							}else
								/* create request on subelements of this element(is subset)*/
								if((keys[i].getId()).startsWith(getIdStart(type+1))){
									// Children come from data already stored on the element; if
									// that data is missing or not an element array, no requests
									// are made for this key.
									Object temp = null;
									ITargetElement[] children = null;
									
									if(type == 0){
										temp = elements[j].getData(IDataKeyList.sysProcesses);
										if(temp!=null && temp instanceof ITargetElement[]){
											children = (ITargetElement[]) temp;
										}
									}else if(type == 1){
											temp = elements[j].getData(IDataKeyList.procThreads);
											if(temp!=null && temp instanceof ITargetElement[]){
												children = (ITargetElement[]) temp;
											}
									}
									
									if(children!=null){
										for(int k=0;k<children.length;k++){
											requests.add(new RefreshRequest(keys[i],children[k],this));	 
										}
									}
								} else
									/* create request on subsubelements of this element(is subset)*/
									if((keys[i].getId()).startsWith(getIdStart(type+2))){
										// Only a system has a two-level-down set, reached as the
										// threads of each of its processes.
										if(type== 0){
											ITargetElement[] children = null;
											ITargetElement[] grandChildren = null;
											ArrayList grandChildrenList = new ArrayList();
											Object temp = null;
											children = null;
																				
											temp = elements[j].getData(IDataKeyList.sysProcesses);
											if(temp!=null && temp instanceof ITargetElement[]){
												children = (ITargetElement[]) temp;
												for(int k=0;k<children.length;k++){
													temp = (children[k]).getData(IDataKeyList.procThreads);
													if(temp!=null && temp instanceof ITargetElement[]){
														grandChildrenList.addAll(Arrays.asList((ITargetElement[]) temp));
													}
												}	
												if((grandChildrenList).size()!=0){
													grandChildren=((ITargetElement[]) grandChildrenList.toArray(new ITargetElement[0]));
													for(int k=0;k<grandChildren.length;k++){
														requests.add(new RefreshRequest(keys[i],grandChildren[k],this));	 												   													
													}
												}												 								
											}							
										}
									}
				}
			}							
		}
		// The RefreshRequest array is returned as IRefreshRequest[], which Java array covariance
		// allows.
		return (IRefreshRequest[]) requests.toArray(new RefreshRequest[0]);
	}
    
    /**
     * @see IUpdateControl
     */
	public String getExistingInterval(IDataKey key, ITargetElement[] elements) {
		// "-" stands for no single common interval.
		if(timerRefresh == null || key == null || elements == null){
			return "-";
		}
		
		int time = 0;
		int foundCount = 0;
		IRefreshRequest[] requests = buildRefreshRequests(new IDataKey[]{key},elements);
		if(requests==null){
			return "-";
		}
		ITimerRefresh[] tr = (ITimerRefresh[])timerRefresh.toArray(new TimerRefresh[0]);
		
		// Example: two requests both in 5s timers give foundCount 2 and "5"; one at 5s and one at
		// 10s returns "-"; one scheduled and one not gives foundCount 1 of 2 and "-"; no requests
		// at all leave time 0 and yield "-".
		for(int j=0;j<tr.length;j++){
			for(int i=0;i<requests.length;i++){
				if(tr[j].contains(requests[i])){								
					if(++foundCount == 1){
						time = tr[j].getSecs();
					}else if(tr[j].getSecs() != time)
						return "-";
				}	
			}			
		}
				
		if(time>0 && foundCount == requests.length)
			return Integer.toString(time);
		else
			return "-";
	}
    
    /**
     * Maps a level to its key id prefix; levels outside 0 to 2, such as the type-1 and type+2
     * probes in buildRefreshRequests, get a sentinel that matches only a key id starting with that
     * exact text.
     */
    public String getIdStart(int localType){
    	if(localType==1)
    		return "proc";
    	else if(localType==2)
    		return "thread";
    	else if(localType==0)
    		return "sys";
    	else return "INVALID_ID_START";
    }

	/**
	 * @see IRefreshListener
	 */
	public void refreshed(IDataKey key, ITargetElement element) {	
		// Forwarded as a successful refresh with refreshFailed false.
		TargetDebug.debugMsg("Refreshed " + key + " on " + element);
		
		notifyListeners(key, element , false);
	}

	/**
	 * @see IRefreshListener
	 */
	public void refreshAborted(IDataKey key) {
		// Aborts are only logged and not passed on to listeners.
		TargetDebug.debugMsg("Aborted Refresh " + key);
	}

	/**
	 * @see IRefreshListener
	 */
	public void refreshFailed(IDataKey key, ITargetElement element) {
		TargetDebug.debugMsg("Failed to Refresh " + key + " on " + element);
		
		// Same notification as refreshed but with refreshFailed true.
		notifyListeners(key, element, true);
	}

	/**
	 * @see IUpdateControl
	 */
	public void register(IDataKey[] dataKeys) {
		
		// A null array throws here.
		for(int i=0; i<dataKeys.length; i++){
			registeredDataKeys.add(dataKeys[i]);
		}
		
		// Both listener notifications follow every register or deregister call, even when no key
		// was added.
		notifyListeners(false);
		notifyAutomaticUpdatePossible();
	}

	/**
	 * @see IUpdateControl
	 */
	public void deregister(IDataKey[] dataKeys) {
		
		for(int i=0; i<dataKeys.length;i++){
			// remove drops only the first equal occurrence, so a key registered twice stays
			// registered after one deregister.
			registeredDataKeys.remove(dataKeys[i]);
		}
		
		notifyListeners(false);
		notifyAutomaticUpdatePossible();
	}
    
    /**
     * @see IUpdateControl
     */
    public void dispose(){
    }
    
    /**
	 * @see IUpdateControl
	 */
	public IDataKey[] getRegisteredDataKeys() {
		return (IDataKey[]) registeredDataKeys.toArray(new IDataKey[0]);
	}
    
    /**
     * @see IUpdateControl
     */
    public ITimerRefresh[] getTimerRefresh(){
    	// Array snapshot, so callers cannot change the timer collection through it.
    	return (ITimerRefresh[]) timerRefresh.toArray(new ITimerRefresh[0]);
    }
    
    /**
     * @see IUpdateControl
     */
    public void setTimerRefresh(List timerRefresh){
    	// Existing timers in the replaced collection are not stopped here.
    	this.timerRefresh = Collections.synchronizedCollection(timerRefresh);
    }
	
	/**
	 * @see IUpdateControl
	 */
	public void addUpdateControlListener(IUpdateControlListener listener) {
		if(!updateControlListeners.contains(listener))
			updateControlListeners.add(listener);
	}

	/**
	 * @see IUpdateControl
	 */
	public void removeUpdateControlListener(IUpdateControlListener listener) {
		updateControlListeners.remove(listener);
	}

	/**
	 * Notifies all registered UpdateControlListeners.
	 * This method is called, if a new dataKey is registered
	 * or a dataKey is removed.
	 * 
	 * @param intervalOnly
	 */
	public void notifyListeners(boolean intervalOnly){
		// Notifies from an array snapshot so a listener may add or remove listeners during the
		// call without disturbing the loop.
		IUpdateControlListener[] listeners = (IUpdateControlListener[]) updateControlListeners
				.toArray(new IUpdateControlListener[0]);

		for (int i = 0; i < listeners.length; i++)
			listeners[i].registeredKeysChanged(intervalOnly);
	}

	/**
	 * Notifies all registered UpdateControlListeners.
	 * This method is called immediately after a refresh
	 * has finished or failed.
	 * 
	 */
	public void notifyListeners(IDataKey key, ITargetElement element, boolean refreshFailed){
		IUpdateControlListener[] listeners = (IUpdateControlListener[]) updateControlListeners
				.toArray(new IUpdateControlListener[0]);

		for (int i = 0; i < listeners.length; i++)	    	    
			listeners[i].dataRefreshNotify(key, element, refreshFailed);
	}
	
	/**
	 * Sent after each register and deregister so listeners can recheck whether automatic refresh
	 * is possible.
	 */
	public void notifyAutomaticUpdatePossible(){
		IUpdateControlListener[] listeners = (IUpdateControlListener[]) updateControlListeners
				.toArray(new IUpdateControlListener[0]);

		for (int i = 0; i < listeners.length; i++)
			listeners[i].automaticRefreshPossible();
	}
    
    
}
