package com.alrarix.tools.ide.sysinfo.log.core;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionListener;
import com.alrarix.tools.ide.target.core.model.ITargetDataElementSnapshot;

import java.util.Collection;
import java.util.Vector;

import org.eclipse.core.runtime.ListenerList;

/**
 * This class keeps lists of all target systems that have historical data associated with them.
 */
public class HistoryManager implements ITargetConnectionListener {
	/**
	 * Event codes for fireUpdate, matching the values its comment lists. Any other code notifies
	 * no listener.
	 */
	private static final int ADDED = 1;
	
	private static final int REMOVED = 2;
	
	private static final int CHANGED = 0;
	
	private Collection elements;
	
	private ListenerList listenerList;
	
	// Unique instance
	private static HistoryManager manager;

	/**
	 * Constructor
	 */
	private HistoryManager() {
		elements = new Vector();
		listenerList = new ListenerList();
	}

	/**
	 * Returns the history manager
	 * 
	 * @return
	 */
	static public HistoryManager getManager() {
		// The single instance is created on the first call and reused after that.
		if (manager == null) {
			manager = new HistoryManager();
		}
		return manager;
	}

	/**
	 * Adds a target system
	 * 
	 * @param system
	 */
	public void addTargetSystem(ITargetDataElementSnapshot system) {
		// Ensure the system has not already been added
		if (!elements.contains(system)) {
			elements.add(system);
			// Registering here makes connectionChanged fire for this snapshot. The contains check
			// above keeps the listener from being added twice for the same system.
			system.getTargetModel().getConnection().addTargetConnectionListener(this);
			fireUpdate(system, ADDED);
		}
	}

	/**
	 * Removes a target system from the history manager. If the target type is not a real one, the
	 * connection is disposed.
	 * 
	 * @param system
	 */
	public void removeTargetSystem(ITargetDataElementSnapshot system) {
		// Nothing happens for a system that was never added: no dispose, no listener change and no
		// event.
		if (elements.remove(system)) {
			// Only connections whose target type is not real are disposed. Real connections stay
			// open.
			if (!system.getTargetModel().getConnection().getTargetConfiguration().getType().isReal()) {
				// This was a snapshot target so the connection should now be disposed.
				system.getTargetModel().getConnection().dispose();
			}
			// The listener is detached whether or not the connection was disposed above.
			system.getTargetModel().getConnection().removeTargetConnectionListener(this);
			fireUpdate(system, REMOVED);
		}

	}

	/**
	 * Returns true if the manager contains the element
	 * 
	 * @param element
	 * @return
	 */
	public boolean contains(ITargetDataElementSnapshot element) {
		return elements.contains(element);
	}

	/**
	 * Returns an array of all target systems histories that are being managed.
	 * 
	 * @return
	 */
	public ITargetDataElementSnapshot[] getTargetSystems() {
		// The returned array is a separate copy, so later adds or removes do not change it.
		return (ITargetDataElementSnapshot[]) elements.toArray(new ITargetDataElementSnapshot[elements.size()]);
	}

	/**
	 * Adds a HistoryManagerListener
	 * 
	 * @param listener
	 */
	public void addHistoryManagerListener(IHistoryManagerListener listener) {
		listenerList.add(listener);
	}

	/**
	 * Removes a HistoryMangerListener
	 * 
	 * @param listener
	 */
	public void removeHistoryManagerListener(IHistoryManagerListener listener) {
		listenerList.remove(listener);
	}

	/**
	 * Fires an update event to notify that a target system has been added, removed or changed. Update
	 * can be 1 (added), 2 (removed) or 0 (changed).
	 * 
	 * @param element
	 * @param update
	 */
	public void fireUpdate(ITargetDataElementSnapshot element, int update) {
		// Get the list of listeners that will be notified. We copy the list because the
		// listener may remove itself from the listenerList.
		Object[] copiedListeners = listenerList.getListeners();
		if (update == ADDED) {
			for (int i = 0; i < copiedListeners.length; i++) {
				IHistoryManagerListener listener = (IHistoryManagerListener) copiedListeners[i];
				listener.systemAdded(element);
			}
		} else if (update == REMOVED) {
			for (int i = 0; i < copiedListeners.length; i++) {
				IHistoryManagerListener listener = (IHistoryManagerListener) copiedListeners[i];
				listener.systemRemoved(element);
			}
		} else if (update == CHANGED) {
			for (int i = 0; i < copiedListeners.length; i++) {
				IHistoryManagerListener listener = (IHistoryManagerListener) copiedListeners[i];
				listener.systemChanged(element);
			}
		}
	}

	/**
	 * Fire systemChanged event when the connection changes
	 */
	public void connectionChanged(ITargetConnection connection) {
		// The event carries the snapshot of the connection's system, looked up from its model.
		fireUpdate(connection.getTargetModel().getSnapshot(connection.getTargetModel().getSystem()), CHANGED);
	}
}
