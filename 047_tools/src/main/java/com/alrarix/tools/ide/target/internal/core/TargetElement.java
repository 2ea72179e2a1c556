/*
 * Represents one node of a target's element tree: a system (type 0), a process (type 1) or a
 * thread (type 2), each holding data values per key. setData stamps the modification time that
 * isStale measures against the definition's timeout, and it can notify the definition's listeners.
 * Refresh requests and key lists are delegated to the owning definition and its refresh manager.
 * The existence flag propagates down the tree through the system and process helpers.
 */
package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.IDataKey;
import com.alrarix.tools.ide.target.core.IRefreshListener;
import com.alrarix.tools.ide.target.core.ITargetDefinition;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.ITimerRefresh;
import com.alrarix.tools.ide.target.core.ProcessHelper;
import com.alrarix.tools.ide.target.core.SystemHelper;
import com.alrarix.tools.ide.target.core.ThreadHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.eclipse.core.runtime.PlatformObject;

/**
 * A system (type 0), process (type 1) or thread (type 2) on a target.
 */
public class TargetElement extends PlatformObject implements ITargetElement {
	
	/**
	 * Keys whose refresh failed. addFailedRefreshKeys keeps them free of duplicates.
	 */
	private ArrayList fFailedKeys = new ArrayList();
	
	ITargetDefinition definition;
	
	HashMap elementData;
	
	private int type;
	
	/**
	 * Zero until the first setData, so a new element reports itself stale.
	 */
	long lastModified = 0;
	
	private boolean exists = true;
	
	String name;

	public TargetElement(ITargetDefinition def, int type) {
		definition = def;
		elementData = new HashMap();
		this.type = type;
	}


	public Object getData(IDataKey key) {
		
		// A key stored with a null value also reads as missing here.
		Object object = elementData.get(key);
		if (object != null) {
			return object;
		} 
		TargetDebug.debugMsg("DataKey "+key+" not found"); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Callers get a RequestReturn describing the missing key instead of null.
		return new RequestReturn("Key Not Found", key.toString()); //$NON-NLS-1$
		
	}

	public boolean setData(IDataKey key, Object data) {
		// This form is silent: it stores the value but notifies no listener.
		return setData(key, data, true);
	}

	public boolean setData(IDataKey key, Object data, boolean silent) {
		lastModified = System.currentTimeMillis();
		
		boolean modified=true;
		
		// modified ends false when the old and new values are both null or the new one equals the
		// old. For example, storing 5 over 5 notifies with newValue false, while storing null
		// reports removed as true.
		Object returnValue = elementData.put(key, data);
		if(data==null && returnValue==null)
			modified=false;
		else if(data!=null){
			if(data.equals(returnValue))
				modified=false;
		}
		if (!silent) {
			definition.notifyListeners(key, this, data == null, modified);
		}

		// The result is true in every case, whether or not the value changed.
		return true;
	}

	public IDataKey[] getAvailableData() {
		// TODO check data availablity from the target definition
		return definition.getRefreshMappings();
	}

	
	public void addRefreshRequest(IDataKey[] key, IRefreshListener listener,boolean createIfNew) {
//		 TODO dataKey check
		definition.getRefreshManager().addRefreshRequest(key,this, listener, createIfNew);

	}


	public IDataKey[] getPendingRefreshKeys(IDataKey[] key) {
		// TODO check data availablity from the target definition
		return new IDataKey[0];
	}

	
	public void startRefresh(ITimerRefresh timer) {
		definition.getRefreshManager().startRefresh(timer);
	}

	/**
	 * @return The TargetDefinition associated with this TargetElement
	 */
	public ITargetDefinition getDefinition() {
		return definition;
	}

	public int getType() {
		return type;
	}

	public boolean isStale() {
			
		// Example: with a timeout of 5000, a value last set at 10000 ms and checked at 16000 ms
		// has 6000 ms elapsed, which exceeds the timeout, so the element is stale.
		if ((System.currentTimeMillis() - lastModified) > definition.getTimeout()) {
			return true;
		} else {
			return false;
		}

		
	}

	public boolean exists() {
		return exists;
	}
	
	/**
	 * A system passes the flag to each process, and a process to each of its threads, so clearing
	 * it on the system marks the whole tree. Other type values only set the flag.
	 */
	public void setExists(boolean exists) {
		this.exists = exists;
		
		if (type==2){
			return; // Threads don't have children
		}
		
		if (type==1){
			ITargetElement threads[] = ProcessHelper.getThreads(this);
			if (threads!=null){
				for (int i=0;i<threads.length;i++){
					ITargetElement status=threads[i];
					status.setExists(exists);
				}
			}
			return;
		}
		
		if (type==0){
			ITargetElement processes[] = SystemHelper.getProcesses(this);
			if (processes!=null){
				for (int i=0;i<processes.length;i++){
					ITargetElement status=processes[i];
					status.setExists(exists);
				}
			}
			return;
		}
	}
	
	public String getName() {
		if (type==0){
			return definition.getName();
		}
		
		if (type==1){
			return ProcessHelper.getName(this);
		}
		
		if (type==2){
			// A thread's name is its process's name followed by ": Thread " and its tid.
			return ProcessHelper.getName(ThreadHelper.getProcess(this)) + ": Thread " + ThreadHelper.getTid(this); //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}
	
	public String getShortName() {
		if (type==0){
			return definition.getName();
		}
		
		if (type==1){
			return ProcessHelper.getShortName(this);
		}
		
		if (type==2){
			return "Thread " + ThreadHelper.getTid(this); //$NON-NLS-1$
		}
		return ""; //$NON-NLS-1$
	}
	
	public IDataKey[] getFailedRefreshKeys() {
		return (IDataKey[])fFailedKeys.toArray(new IDataKey[fFailedKeys.size()]);
	}

	public void addFailedRefreshKeys(IDataKey[] failedKeys) {
		for (int i = 0; i < failedKeys.length; i++) {
			if(fFailedKeys.contains(failedKeys[i]) == false)
				fFailedKeys.add(failedKeys[i]);
		}
	}

	public void removeFailRefreshKeys(IDataKey[] keys) {
		// Removes every occurrence of each listed key. Keys that are not present are ignored.
		fFailedKeys.removeAll(Arrays.asList(keys));
	}

	public String toString() {
		return getName();
	}

}
