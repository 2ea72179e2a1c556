package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.IDataKey;
import com.alrarix.tools.ide.target.core.IDataKeyList;
import com.alrarix.tools.ide.target.core.IProcessData;
import com.alrarix.tools.ide.target.core.ISessionData;
import com.alrarix.tools.ide.target.core.ISystemDataSource;
import com.alrarix.tools.ide.target.core.ITargetDataListener;
import com.alrarix.tools.ide.target.core.ITargetDefinition;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.ITargetInfoListener;
import com.alrarix.tools.ide.target.core.SystemHelper;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.core.runtime.PlatformObject;

/**
 * Adapts a target registry system element to the system data cache interfaces. All system values
 * live on that element under IDataKeyList keys, not in fields of this class.
 */
public class TargetSystemData extends PlatformObject 
								implements  ISystemDataCache,
											 ISystemDataSource,
											 ITargetDataListener {

	ArrayList 					refreshQueue = new ArrayList();
	ArrayList					refreshListeners = new ArrayList();
	Thread						refreshThread;
	private final String sourceName;
	private final Object source;
	private Object key;
	
	private ITargetElement systemElement;

	/**
	 * Create an ISystemDataCache to cache information about the
	 * system accessible with System(name, source, sourceName).
	 * 
	 * The source object will be accepted by a source appropriate
	 * to its type.
	 */
	public TargetSystemData(String name, Object source, String sourceName ) {
		// These two fields must be set before the first getSystemElement() call, because the
		// lookup and the fallback definition both use them.
		this.sourceName = sourceName ;
		this.source = source;
		getSystemElement().setData(IDataKeyList.sysHostName, name, true);
		getSystemElement().setData(IDataKeyList.sysSourceObject, source, true);
		getSystemElement().setData(IDataKeyList.sysSourceName, sourceName, true);
		
		// Listening on the definition lets dataModified turn model changes into notifications for
		// the refresh listeners.
		getSystemElement().getDefinition().addTargetListener(this);
	}

	/**
	 * The first registry target whose name equals sourceName supplies the system element.
	 * Otherwise a standalone type-0 element is built on a new TargetDefinition. The result is
	 * cached, so later calls return the same element.
	 */
	private ITargetElement getSystemElement() { // use the system from the registry, or create one to hold the data
		if(systemElement != null) {
			return systemElement;
		}	
		ITargetDefinition[] definitions = TargetCorePlugin.getDefault().getTargetRegistry().getTargets();
		for(int i=0;i<definitions.length;i++) {
			ITargetDefinition element =definitions[i];
			if(element.getName().equals(sourceName)) {
				this.systemElement = element.getSystem(); 
				return element.getSystem();
			}
		}	
		systemElement = new TargetElement(new TargetDefinition(sourceName, source) ,0); 			
		return systemElement;
	}

	/**
	 * Called to shut down this data cache.  If you created any
	 * threads or listeners for this data cache, now is the time
	 * to shut them down.
	 */
	public void dispose() {
		//Stop all refresh threads.
		if (refreshThread != null && refreshThread.isAlive()) {
			// Interrupting is the stop signal: addRefreshRequest treats an interrupted thread as
			// no running thread.
			refreshThread.interrupt();
		}
		getSystemElement().getDefinition().removeTargetListener(this);
	}

	/**
	 * Return the data object representing the source of
	 * the information for this data cache.
	 */
	public Object getSourceObject() {
		return getSystemElement().getData(IDataKeyList.sysSourceObject);
	}

	/**
	 * Return the source name used to identify the source of
	 * the information for this data cache.
	 */
	public String getSourceName() {
		return SystemHelper.getSourceName(getSystemElement()); 
	}

	/**
	 * Return an array of cached process objects for this system.  The
	 * number of processes may not be up to date.
	 */
	public IProcessData[] getProcesses() {
		// A new TargetProcessData wrapper is built for every element on each call, so wrappers
		// from separate calls are different objects.
		ArrayList returnList = new ArrayList();
		ITargetElement[] targetElements = SystemHelper.getProcesses(getSystemElement());
		for(int i = 0; i < targetElements.length; i++) {
			returnList.add(new TargetProcessData(targetElements[i], this));
		}
		return  (IProcessData[]) returnList.toArray(new IProcessData[0]);					
	}

	/**
	 * Return a specific process's cached data.  This may return null if the
	 * process cannot be found, or the process's information may not be up
	 * to date.
	 */
	public IProcessData getProcess(int pid) {
		ITargetElement temp=SystemHelper.getProcess(pid,getSystemElement());
		if(temp!=null)
			return new TargetProcessData(temp,this);
		return null;
	}
	
	/**
	 * No sessions are ever returned, so getSession(int) always returns null.
	 */
	public ISessionData[] getSessions() {
		return new ISessionData[0];
	}
	
	public ISessionData getSession(int id) {
		ISessionData[] sessions = getSessions();
		for(int i=0;i<sessions.length;i++) {
			if(sessions[i].getId() == id) {
				return sessions[i];
			}
		}
		return null;
	}
	/**
	 * Return an application specific key for this system data.
	 */
	public Object getKey() {
		return key;
	}
	
	/**
	 * Return the preferred name of this system.
	 */
	public String getName() {
		return SystemHelper.getHostName(getSystemElement());
	}
		
	/**
	 * Return an abbreviated name for this system.
	 */
	public String getShortName() {
		// Keeps the text before the first '/'. For example, "board/x86" gives "board", and a name
		// with no '/' is returned whole.
		String name = getName();
		int pos = name.indexOf('/');
		return (pos == -1) ? name : name.substring(0, pos);
	}

	//interface implementation methods
	
	public ISystemDataSource getSource() {	
		return this;
	}
	
	public boolean isLittleEndian() {
		return SystemHelper.isLittleEndian(getSystemElement());
	}
	
	public boolean isAlive() {
		return SystemHelper.isAlive(getSystemElement());
	}
	
	public long getMemory() {
		return SystemHelper.getMemory(getSystemElement());
	}
	
	public long getFreeMemory() {
		return SystemHelper.getFreeMemory(getSystemElement());
	}
	
	public long getBootTime() {	
		return SystemHelper.getBootTime(getSystemElement());
	}
	
	public int getCPUCount() {
		return SystemHelper.getCPUCount(getSystemElement());
	}
	
	public long getCPUSpeed() {
		return SystemHelper.getCPUSpeed(getSystemElement());
	}
	
	public String[] getCPUInfo() {
		return SystemHelper.getCPUInfo(getSystemElement());
	}
	
	public String getCPU() {
		return SystemHelper.getCPU(getSystemElement());
	}
	
	public Properties getProperties() {	
		return SystemHelper.getProperties(getSystemElement());
	}
	
	public String getProperty(String key) {
		Object temp=SystemHelper.getProperties(getSystemElement());
		if(temp!=null && temp instanceof Properties)
			return ((Properties)temp).getProperty(key);
		// Returned only when no Properties object is stored. A missing key in a stored Properties
		// still yields null from Properties.getProperty.
		return "Property Not Found";
	}
	
	// new interfaces for IDataCache extensions

	/**
	 * Set the source object and source name used by this data cache.
	 * This effectively gives the same effect as a new system source
	 * being accepted and setting the source and name exactly.
	 */
	public void setSource(Object source, String sourceName) {
		// Both values are written under this object's monitor, so other synchronized setters here
		// never interleave between them.
		synchronized (this) {
			getSystemElement().setData(IDataKeyList.sysSourceObject, source);
			getSystemElement().setData(IDataKeyList.sysSourceName, sourceName);
		}
	}	
	/**
	 * Set the key object used by this data cache.  The key can be
	 * used to identify this cache with an application specific identifier.
	 */
	public void setKey(Object key) {
		this.key = key;
	}	
		
	/**
	 * Look up the model element for the specified process of this
	 * system, creating it if create is true.  Always returns null.
	 */
	public IProcessDataCache getProcess(int pid, boolean create) {
		// The wrapper is built only when create is true and an element was found. The method
		// always returns null, so callers must fetch the process with getProcess(int).
		ITargetElement element=SystemHelper.getProcess(pid, create, getSystemElement());
		if(element != null && create==true) {
			new TargetProcessData(element, this);
		}
		return null;
	}	
	
	/**
	 * Remove the cached data for the given process if any
	 */
	public void removeProcess(int pid) {
		SystemHelper.removeProcess( pid,getSystemElement());
	}	
	
	/**
	 * Remove the cached data for the given process if any
	 */
	public void removeProcess(IProcessData pd) {
		SystemHelper.removeProcess(pd.getElement(),getSystemElement());
	}	
	
	/**
	 * Set the preferred name for this system. 
	 */
	public void setName(String name) {
		synchronized (this) {
			getSystemElement().setData(IDataKeyList.sysHostName, name);
		}
	}

	/**
	 * Set the system properties.
	 */
	public void setProperties(java.util.Properties p) {
		synchronized (this) {
			getSystemElement().setData(IDataKeyList.sysProperties, p);
		}
	}

	/**
	 * Set the speed of the system processor.
	 */
	public void setCPUSpeed(long speed) {
		synchronized (this) {
			getSystemElement().setData(IDataKeyList.sysCpuSpeed, new Long(speed));
		}
	}		
	

	/**
	 * Set the boot time of the system.
	 */
	public void setBootTime(long time_secs) {
		synchronized (this) {
			getSystemElement().setData(IDataKeyList.sysBootTime, new Long(time_secs));			
		}
	}

	/**
	 * Set cpu information about the system.
	 */
	public void setCPUInfo(boolean le, String arch) {
		synchronized (this) {
			getSystemElement().setData(IDataKeyList.sysLittleEndian, new Boolean(le));
			getSystemElement().setData(IDataKeyList.sysCpuArch, arch);
		}
	}

	/**
	 * Set the number of CPUs in the system and their information.
	 */
	public void setProcessorInfo(int num, String[] info) {
		synchronized (this) {
			getSystemElement().setData(IDataKeyList.sysNumCpus, new Integer(num));
			getSystemElement().setData(IDataKeyList.sysCpuInfo, info);
		}
	}

	/**
	 * Set the total and total free memory in the system.
	 */
	public void setMemoryInfo(long total, long free) {
		synchronized (this) {
			getSystemElement().setData(IDataKeyList.sysTotalMemory, new Long(total));
			getSystemElement().setData(IDataKeyList.sysFreeMemory, new Long(free));
		}
	}

	//refresh manager methods

	class QueuedRefresh {
		public Object target;
		public String what;
		public ITargetInfoListener listener;

		QueuedRefresh(Object o, String w, ITargetInfoListener l) {
			target = o; what = w; listener = l;
		}
	}

	/**
	 * Request a refresh of the given cached element
	 */
	public void addRefreshRequest(Object target, String what, ITargetInfoListener list) {

		// Without a live, uninterrupted refresh thread the request is silently dropped.
		if (refreshThread == null || !refreshThread.isAlive() || refreshThread.isInterrupted()) {
			// No refresh thread is running.
			return;
		}

		synchronized (refreshQueue) {
			// Only requests without a listener are de-duplicated. A request with a listener is
			// always queued so that listener gets its own callback. Targets match by identity;
			// 'what' matches when both are null or equal.
			if (list == null) {
				// skip requests that are already queued
				for (int i = refreshQueue.size()-1; i >= 0; --i) {
					QueuedRefresh o = (QueuedRefresh)refreshQueue.get(i);
					if (o.target == target && (what == o.what || (o.what != null && what != null && o.what.equals(what)))) {
						return;
					}
				}
			}

			refreshQueue.add(new QueuedRefresh (target, what, list));
			dmsg("Add:  "+refreshQueue.size() + " now in request queue");

			// Object.notify must be called while holding the refreshQueue monitor, or it throws
			// IllegalMonitorStateException.
			refreshQueue.notify(); //wake the refresh thread to dequeue the request
		}
	}

	public void addRefreshRequest(Object target, String what) {
		addRefreshRequest(target, what, null);
	}

	/** Remove pending refresh requests for the given object
	 * and the given what.
	 */
	public void removeRefreshRequest(Object target, String what) {
		synchronized (refreshQueue) {
			// Walking backwards lets entries be removed without shifting the indices still to be
			// visited.
			for (int i = refreshQueue.size()-1; i >= 0; --i) {
				QueuedRefresh o = (QueuedRefresh)refreshQueue.get(i);

				if (o.target  == target && (what == o.what || (o.what != null && what != null && o.what.equals(what)))) {
					dmsg("Remove request: " + i);
					refreshQueue.remove(i);
				}
			}
			dmsg("Remove:  "+refreshQueue.size() + " left in request queue");
		}
	}

	/**
	 * Add a listener for refresh notifications.
	 */

	public void addRefreshListener(ITargetInfoListener listener) {
		synchronized (refreshListeners) {
			// Removing first keeps one entry per listener and moves a re-added listener to the end
			// of the call order.
			refreshListeners.remove(listener);
			refreshListeners.add(listener);
		}
	}

	/**
	 * Remove a listener for refresh notifications.
	 */
	public void removeRefreshListener(ITargetInfoListener listener) {
		synchronized (refreshListeners) {
			refreshListeners.remove(listener);
		}
	}
	protected void notifyChange(ITargetInfoListener extra, Object o, boolean removed) {

		// The per-request listener is called before the registered ones.
		if (extra != null)
			extra.change(o, removed);

		// Iterating over an array snapshot lets listeners add or remove themselves during the
		// callback.
		Object[] listeners;
		synchronized (refreshListeners) {
			listeners = refreshListeners.toArray();
		}
		for (int i = 0; i < listeners.length; i++) {
			((ITargetInfoListener)listeners[i]).change(o, removed);
		}
	}

	protected void notifyUpdate(ITargetInfoListener extra, Object o, String what) {

		if (extra != null)
			extra.update(o, what);

		Object[] listeners;
		synchronized (refreshListeners) {
			listeners = refreshListeners.toArray();
		}
		for (int i = 0; i < listeners.length; i++) {
			((ITargetInfoListener)listeners[i]).update(o, what);
		}
	}
	
	
	/**
	 * Debug output is discarded. Callers still pay for building the message string.
	 */
	private void dmsg(String msg) {		
	}

	public ITargetElement getElement() {		
		return systemElement;
	}

	public ITargetDefinition getDefinition() {
		return systemElement.getDefinition();
	}

	/**
	 * Only type-0 (system) elements map to a cache, found by source name; other elements, or
	 * systems with no cache, produce no notification. A plain modification sends an update. An add
	 * or remove sends a change, and for sysIsAlive an update is sent first.
	 */
	public void dataModified(IDataKey key, ITargetElement element, boolean remove, boolean added) {
		Object compatibilityElement = null;
		if(element.getType()==0)
			compatibilityElement=TargetCorePlugin.findSystemDataBySourceName(SystemHelper.getSourceName(element));
		else
			element.getType();
		if(compatibilityElement==null)
			return;
		if(added!=true && remove!=true) {
			//update the element only,not an add or delete, and not the newly created system
			notifyUpdate(null,compatibilityElement,key.toString());					
		}
		else {			
			if(IDataKeyList.sysIsAlive.equals(key)) { 
				notifyUpdate(null,compatibilityElement,key.toString());				
			}
			notifyChange(null,compatibilityElement,remove);										
		}		
	}
	
}
