/*
 * Presents one target model's system element as system data. The constructor picks the model by
 * name. Every query re-reads the model's current system element and asks SystemHelper for the
 * value, so results follow the model rather than a copy. Process lookups wrap child elements in
 * new TargetProcessData objects that point back here. Refresh requests and refresh listeners are
 * kept in two lists, each guarded by its own monitor. Registry and target events arrive through
 * listener registrations made in the constructor and removed by dispose, and are passed on to the
 * refresh listeners as change or update calls.
 */
package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.IProcessData;
import com.alrarix.tools.ide.target.core.ISystemData;
import com.alrarix.tools.ide.target.core.ISystemDataSource;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetInfoListener;
import com.alrarix.tools.ide.target.core.ITargetRegistryListener;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ITargetEventListener;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.core.model.SystemHelper;
import com.alrarix.tools.ide.target.core.model.TargetEvent;

import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;

public class TargetSystemData extends PlatformObject implements ISystemDataCache , ISystemDataSource, ITargetEventListener, ITargetRegistryListener {


	/**
	 * Pending refresh requests as RR entries. All access happens while holding this list's own
	 * monitor, which addRefreshRequest also uses to notify waiters.
	 */
	ArrayList frefresh_queue = new ArrayList ();
	/**
	 * Registered ITargetInfoListener objects, each held at most once by addRefreshListener and
	 * guarded by the list's own monitor.
	 */
	ArrayList frefresh_listeners = new ArrayList ();

	private String fsource_name;
	private Object fsource;
	private Object key;
	private ITargetModel model;

	/**
	 * Uses the first model whose name equals source_name and throws if none matches. Listeners are
	 * added only after that check, so a failed construction leaves nothing registered. getKey
	 * returns the key given here until setKey stores another.
	 */
	public TargetSystemData(String key , Object source, String source_name ) throws CoreException {
		this.key = key;
		this.fsource_name = source_name;
		this.fsource = source;

		ITargetModel models [] = TargetCorePlugin.getDefault().getTargetRegistry().getTargetModels();
		for (int i = 0; i <models.length ; i++) {
			if(models[i].getName().equals(fsource_name)) {
				model = models[i];
				break;
			}
		}
		if(model == null) {			
			throw new CoreException(new Status (Status.ERROR,TargetCorePlugin.getUniqueIdentifier(), -1, "Interal Error", null));		
		}

		TargetCorePlugin.getDefault().addTargetEventListener(this);
		TargetCorePlugin.getDefault().getTargetRegistry().addRegistryListener(this);
	}


	/**
	 * Fetched from the model on each call rather than stored, so every getter sees whatever system
	 * element the model holds at that moment.
	 */
	private ITargetDataElement getSystemElement() {		
		return model.getSystem();
	}



	/*
	 * @see com.alrarix.tools.ide.target.core.ISystemData#dispose()
	 */
	public void dispose() {
		// Undoes the two registrations made by the constructor, after which this object stops
		// receiving registry and target events.
		TargetCorePlugin.getDefault().getTargetRegistry().removeRegistryListener(this);
		TargetCorePlugin.getDefault().removeTargetEventListener(this);
	}

	public Object getSourceObject ( ) {
		return fsource;
	}

	public String getSourceName ( ) {
		return fsource_name;
	}

	public IProcessData[] getProcesses() {

		// Builds a new wrapper per child on each call, so two calls give distinct objects for the
		// same process. A system element with no children gives an empty array.
		ArrayList list = new ArrayList();
		ITargetDataElement processes[] = getSystemElement().getChildren();
		for (int i = 0; i < processes.length; i++) {
			list.add(new TargetProcessData(processes[i],this));
		}
		return (IProcessData[])list.toArray(new IProcessData[0]);
	}

	public IProcessData getProcess(int pid) {
		// SystemHelper looks for the child element with this pid. A miss gives null rather than an
		// exception.
		ITargetDataElement element = SystemHelper.getProcess(pid, getSystemElement());
		if(element != null) {
			return  new TargetProcessData(element,this);
		}else {
			return null;
		}		
	}

	
	public Object getKey() {
		return key;
	}

	public String getName() {		
		return getSystemElement().getName();		
	}


	public String getShortName() {

		String name = getName();
		// Keeps the part before the first slash, so "board/rev2" gives "board"; a name with no
		// slash comes back whole.
		int idx = name.indexOf('/');
		if (idx == -1) return name;
		return name.substring(0, idx);
	}

	public ISystemDataSource getSource() {
		// The object is its own data source.
		return this;
	}

	public boolean isLittleEndian() {

		return SystemHelper.isLittleEndian(getSystemElement());
	}

	public boolean isAlive() {		
		// Liveness is the connection state of the model that owns the system element, read fresh
		// on each call.
		return getSystemElement().getTargetModel().getConnection().isConnected();
	}

	public long getMemory() {
		return SystemHelper.getMemory(getSystemElement());
	}

	public long getFreeMemory() {
		return  SystemHelper.getFreeMemory(getSystemElement());
	}

	public long getBootTime() {
		return  SystemHelper.getBootTime(getSystemElement());
	}

	public int getCPUCount() {
		return SystemHelper.getCPUCount(getSystemElement());
	}

	public long getCPUSpeed() {
		return  SystemHelper.getCPUSpeed(getSystemElement());
	}

	public String[] getCPUInfo() {
		return SystemHelper.getCPUInfo(getSystemElement());
	}

	public String getCPU() {
		return SystemHelper.getCPU(getSystemElement());
	}

	public java.util.Properties getProperties() {
		return SystemHelper.getProperties(getSystemElement());
	}

	public String getProperty(String property) {
		// The fixed text "Property Not Found" is returned only when SystemHelper gives no
		// Properties at all. A key missing from existing properties gives null from
		// Properties.getProperty.
		Properties props =   SystemHelper.getProperties(getSystemElement());
		if(props != null) {
			return props.getProperty(property);
		}
		return "Property Not Found";

	}
	


	public void setSource(Object source , String name) {
		fsource = source;
	}

	/**
	 * Replaces the key that getKey returns and that handleTargetEvents uses for update notices.
	 */
	public void setKey(Object key) {
		this.key = key;
	}

	/**
	 * With no info_listener, a request is dropped as a duplicate when an entry has the same target
	 * object (identity) and a name that is equal or also null. Requests that carry a listener are
	 * always appended. Example: with (sys,"cpu",null) queued, adding (sys,"cpu",null) returns at
	 * once, while adding (sys,"cpu",L) gives a second entry.
	 */
	public void addRefreshRequest(Object what, String which, ITargetInfoListener info_listener) {
		synchronized(frefresh_queue) {
			if (info_listener == null) {
				for (int i = frefresh_queue.size() - 1; i >= 0; i--) {
					RR rr = (RR) frefresh_queue.get(i);
					if (rr.target == what && (which == rr.what || (rr.what != null && which != null && rr.what.equals(which)))) {
						return;
					}
				}
			}
			frefresh_queue.add(new RR(what, which, info_listener));
			dmsg("Add:  " + frefresh_queue.size() + " now in request queue");
			// Wakes one thread waiting on the queue's monitor, if any, once the new entry is in
			// place.
			frefresh_queue.notify();
		}
	}

	public void addRefreshRequest(Object what, String which) {
		addRefreshRequest(what, which, null);
	}

	/**
	 * Removes every matching entry whatever its listener, using the same target-identity and
	 * name-equality test as addRefreshRequest.
	 */
	public void removeRefreshRequest(Object what, String which) {
		synchronized(frefresh_queue) {
			// Walking from the end means that removing index i leaves the indices still to be
			// visited unchanged.
			for (int i = frefresh_queue.size() - 1; i >= 0; i--) {
				RR rr = (RR) frefresh_queue.get(i);
				if (rr.target == what && (which == rr.what || (rr.what != null && which != null && rr.what.equals(which)))) {
					dmsg("Remove request: " + i);
					frefresh_queue.remove(i);
				}
			}
			dmsg("Remove:  " + frefresh_queue.size() + " left in request queue");
		}
	}

	public void addRefreshListener(ITargetInfoListener listener) {
		synchronized(frefresh_listeners) {
			// Removing first keeps each listener in the list once and moves a re-added listener to
			// the end of the notification order.
			frefresh_listeners.remove(listener);
			frefresh_listeners.add(listener);
		}
	}

	public void removeRefreshListener(ITargetInfoListener listener) {
		synchronized(frefresh_listeners) {
			frefresh_listeners.remove(listener);
		}
	}

	protected void notifyChange(ITargetInfoListener listener, Object who, boolean connection) {
		// The per-call listener is told first, then every registered one. A listener passed here
		// that is also registered hears the event twice.
		if (listener != null) listener.change(who, connection);
		Object listens[];
		synchronized(frefresh_listeners) {
			// The array is copied under the lock and the callbacks run outside it, so a listener
			// may add or remove listeners during change without blocking or disturbing this loop.
			listens = frefresh_listeners.toArray();
		}
		for (int i = 0; i < listens.length; i++) {
			((ITargetInfoListener) listens[i]).change(who, connection);
		}
	}

	/**
	 * Same order and copying as notifyChange, but calls update with the name of what was
	 * refreshed.
	 */
	protected void notifyUpdate(ITargetInfoListener listener, Object who, String which) {
		if (listener != null) listener.update(who, which);
		Object listens[];
		synchronized(frefresh_listeners) {
			listens = frefresh_listeners.toArray();
		}
		for (int i = 0; i < listens.length; i++) {
			((ITargetInfoListener) listens[i]).update(who, which);
		}
	}


	
	private void dmsg(String mag) {
	}


	
	/**
	 * One queued refresh request: the target object, the name of what to refresh, and an optional
	 * listener to tell.
	 */
	class RR {
		public Object target;
		public String what;
		public ITargetInfoListener listener;

		RR(Object t, String w, ITargetInfoListener i) {
			target = t; what = w; listener = i;
		}
	}
	/*
	 * @see com.alrarix.tools.ide.target.core.ITargetRegistryListener#targetAdded(com.alrarix.tools.ide.target.core.ITargetConnection)
	 */
	public void targetAdded(ITargetConnection connection) {

	}

	/*
	 * @see com.alrarix.tools.ide.target.core.ITargetRegistryListener#targetRemoved(com.alrarix.tools.ide.target.core.ITargetConnection)
	 */
	public void targetRemoved(ITargetConnection connection) {

	}

	public void activeTargetChanged(ITargetConnection connection) {
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.ITargetRegistryListener#targetChanged(com.alrarix.tools.ide.target.core.ITargetConnection)
	 */
	public void targetChanged(ITargetConnection connection) {
	
		// Only a change on this model's own connection is passed on. It is reported with the
		// model's system element as the source and the connection flag false.
		if(connection.equals(model.getConnection())){
			notifyChange(null, model.getSystem(), false);
		}
	}

	/*
	 * @see com.alrarix.tools.ide.target.core.model.ITargetEventListener#handleTargetEvents(com.alrarix.tools.ide.target.core.model.TargetEvent[])
	 */
	public void handleTargetEvents(TargetEvent[] event) {
		
		// system_data keeps its value across loop turns, so a process event that follows a system
		// event is reported against the system found for that earlier event.
		ISystemData system_data = null;
		for (int i = 0; i < event.length; i++) {
			// Each event source is cast to ITargetElement, and a source of another type throws
			// ClassCastException.
			ITargetElement target = (ITargetElement)event[i].getSource();
			if(target.getType() == ITargetElement.TYPE_SYS){
				// we recieved a notification for our TargetModel
				system_data = TargetCorePlugin.findSystemDataBySourceName(target.getName());
			}else if(target.getType() == ITargetElement.TYPE_PROC){
				// we recieved a notification for one of our processes
				
			}
			// If no system data has been found yet, because the first event comes from a process
			// or findSystemDataBySourceName finds nothing, the rest of the batch is not handled.
			if(system_data == null) return;
			// kinds 1 and 2 are reported as changes, kind 2 as a connection change
			if(event[i].getKind() == 1 || event[i].getKind() == 2){
				notifyChange(null, system_data, event[i].getKind() == 2);
			}else {
				// Needs a non-null key, from the constructor or setKey, otherwise toString throws
				// NullPointerException.
				notifyUpdate(null, system_data, key.toString());
			}			
		}
	}

}
