package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.ISystemData;
import com.alrarix.tools.ide.target.core.ISystemDataSource;
import com.alrarix.tools.ide.target.core.ITargetInfoListener;
import com.alrarix.tools.ide.target.core.ITargetManager;
import com.alrarix.tools.ide.target.core.ITargetStateListener;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import org.eclipse.core.resources.IResource;

/**
 * Keeps the target systems, each matched by its source descriptor and source name, and forwards
 * their changes to ITargetInfoListeners. It also reacts to target state changes from the plugin.
 */
public class TargetManager implements ITargetManager, ITargetManagerCache, ITargetInfoListener,ITargetStateListener {

	// Maps each target key to its source descriptor
	private Hashtable sourceHash = new Hashtable();

	protected ArrayList supplierList = new ArrayList(); // List of suppliers

	private ArrayList targetSystemList = new ArrayList(); // List of target systems

	private ArrayList listenerList = new ArrayList(); // List of ITargetInfoListeners

	/**
	 * Registers with the plugin on construction; dispose() unregisters it.
	 */
	public TargetManager() {
		TargetCorePlugin.addTargetStateListener(this);
	}

	

	public void dispose() {
		TargetCorePlugin.removedTargetStateListener(this);
	}

	public void addTarget(Object key, IQConnDescriptor source, String srcname) {
		ISystemDataCache sdc;
		synchronized (this) {
			sourceHash.put(key, source);
			// Looks up the system first without creating one, so an existing system with the same
			// descriptor and source name is reused and no change event fires.
			sdc = getTarget("", source, srcname, false); //$NON-NLS-1$
			if (sdc == null) {
				sdc = getTarget("", source, srcname, true); //$NON-NLS-1$
				if (sdc != null) {
					// Listeners run here while this manager's lock is held.
					notifyChange(sdc, false);
					sdc.setKey(key);
				}
			}
			// With no system, the key mapping is dropped again so sourceHash holds only keys that
			// have a system.
			if (sdc == null) {
				sourceHash.remove(key);
				return;
			}
		}
		sdc.addRefreshListener(this);
	}

	public void changeTargetSourceName(Object key, String srcname) {
	}

	public void removeTarget(Object key) {
		ISystemData[] nuke_list;
		Object desc;
		synchronized (this) {
			// The mapping is dropped first; if it did not map to an IQConnDescriptor, nothing more
			// is done.
			desc = sourceHash.remove(key);
			if (!(desc instanceof IQConnDescriptor))
				return;
			// Dispose and remove the target systems with this key.
			nuke_list = (ISystemData[]) targetSystemList.toArray(new ISystemData[0]);
			// Walks backward so that removing index i leaves the indices still to be visited in
			// place; the snapshot has the same order as the list.
			for (int i = nuke_list.length - 1; i >= 0; i--) {
				if (nuke_list[i].getKey().equals(key)) {
					nuke_list[i].dispose();
					targetSystemList.remove(i);
				} else {
					// Nulling the kept systems leaves only the removed ones to be announced after
					// the lock is released.
					nuke_list[i] = null;
				}
			}
		}
		// Remove from suppliers.
		synchronized (supplierList) {
			for (int i = 0; i < supplierList.size(); i++) {
				Object o = supplierList.get(i);
				if (o.equals(desc)) {
					supplierList.remove(i);
					break;
				}
			}
		}
		// Notify listeners of the removals.
		for (int i = 0; i < nuke_list.length; i++) {
			if (nuke_list[i] != null) {
				notifyChange(nuke_list[i], true);
			}
		}
		nuke_list = null;
	}
	//
	// Utility methods
	//
	public synchronized ISystemData[] getTargets() {
		return (ISystemData[]) targetSystemList.toArray(new ISystemData[0]);
	}

	/**
	 * Follows key to descriptor to the first system with that source object. Returns null for a
	 * null or unknown key.
	 */
	public synchronized ISystemData getTarget(Object key) {
		if (key == null)
			return null;
		Object source = sourceHash.get(key);
		if (source == null)
			return null;
		ISystemDataCache[] sd = (ISystemDataCache[]) targetSystemList.toArray(new ISystemDataCache[0]);
		for (int i = 0; i < sd.length; i++) {
			ISystemDataSource sds = sd[i].getSource();
			if (sds.getSourceObject().equals(source))
				return sd[i];
		}
		return null;
	}

	/**
	 * addTargetListener
	 */
	public void addTargetListener(ITargetInfoListener listener) {
		listenerList.add(listener);
	}

	/**
	 * removeTargetListener
	 */
	public void removeTargetListener(ITargetInfoListener listener) {
		listenerList.remove(listener);
	}

	//
	// Get the ISystemData that matches (source, sourcename).
	//
	public ISystemDataCache getTarget(String name, Object source, String srcname, boolean create) {
		ISystemDataCache[] sd;
		ISystemDataSource sds;

		synchronized (this) {
			sd = (ISystemDataCache[]) targetSystemList.toArray(new ISystemDataCache[0]);
			for (int i = 0; i < sd.length; i++) {
				sds = sd[i].getSource();
				// Matching uses both the source object and the source name; name is used only when
				// a new system is created.
				if (sds.getSourceObject().equals(source) && sds.getSourceName().equals(srcname)) {
					return sd[i];
				}
			}
			if (create) {
				TargetSystemData newsd = new TargetSystemData(name, source, srcname);
				targetSystemList.add(newsd);
				return newsd;
			} else {
				return null;
			}
		}
	}

	// notify update to target
	public void notifyUpdate(Object which, String change) {
		// Listeners are called on a copy, so a listener may add or remove itself during
		// notification.
		Object[] listeners = listenerList.toArray();
		for (int i = 0; i < listeners.length; i++) {
			((ITargetInfoListener) listeners[i]).update(which, change);
		}//end for all listeners
	}

	public void notifyChange(Object which, boolean removeflag) {
		Object[] listeners = listenerList.toArray();
		for (int i = 0; i < listeners.length; i++) {
			((ITargetInfoListener) listeners[i]).change(which, removeflag);
		}//end for all listeners
	}

	public void notifyProgress(String progressText) {
		Object[] listeners = listenerList.toArray();
		for (int i = 0; i < listeners.length; i++) {
			((ITargetInfoListener) listeners[i]).progress(progressText);
		}//end for all listeners
	}

	/**
	 * Forward changes from the target systems to the listeners
	 */
	public void change(Object source, boolean removeflag) {
		notifyChange(source, removeflag);
	}

	public void update(Object source, String change) {
		notifyUpdate(source, change);
	}

	protected void notifyLoad(Object source, boolean failed) {
		Object[] listeners = listenerList.toArray();
		for (int i = 0; i < listeners.length; i++) {
			((ITargetInfoListener) listeners[i]).loaded(source, failed);
		}//end for all listeners
	}

	
	/**
	 * Supplier load events from elsewhere are ignored.
	 */
	public void loaded(Object source, boolean failed) {
	}

	
	public void progress(String progressText) {
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.ITargetManager#addTarget(java.lang.String)
	 */
	public void addTarget(String name1) {
		// Create the supplier in a thread.
		final String name = name1;
		// The supplier is loaded on its own thread so the caller does not block; loads run one at
		// a time under the supplierList lock.
		final Thread t = new Thread(new Runnable() {
			public void run() {
				SINInfoSupplier supplier;
				synchronized (supplierList) {
					// Already in list ?
					for (int i = 0; i < supplierList.size(); i++) {
						Object o = supplierList.get(i);
						if (o.equals(name))
							return;
					}
					// Load the supplier
					try {
						supplier = new SINInfoSupplier(name);
						if (supplier == null)
							throw new IOException("Can't load"); //$NON-NLS-1$
						// Add supplier to list and notify listeners.
						supplierList.add(supplier);
						notifyLoad(name, false);
					} catch (Exception e) {
						System.out.println("Bad Supplier " + e.getMessage()); //$NON-NLS-1$
						// Listeners receive failed=true whenever creating the supplier throws.
						notifyLoad(name, true);
					}
				}
			}
		});
		t.start();
	}


	public ISystemData getSystemDataByName(String name) {
		if (name == null) return null;
		
		ISystemData[] targetList = getTargets();
		
		for (int i = 0; i < targetList.length; i++) {			
			// Returns the first system whose source name matches, or null if none matches or name
			// is null.
			if (name.equals(targetList[i].getSource().getSourceName())) {
				return targetList[i];
			}						
		}
		
		return null;
	}

	public void targetChange(Object source, IQConnDescriptor desc,
			String srcname) {
		// A null descriptor removes the target, an unknown source is added, and a known one is
		// removed and re-added so its system is rebuilt with the new descriptor and name.
		if (desc == null) {
			// Remove all ISystemData associate with this source (ie its key;s).
			removeTarget(source);
		} else if (!sourceHash.containsKey(source)) {
			// We have no knowledge of the old desc, assume its new.
			addTarget(source, desc, srcname);
		} else {
			// Locate the ISystemData with key:desc and remove. Then reinsert
			// with (desc, srcname).
			removeTarget(source);
			addTarget(source, desc, srcname);
		}

	}

	public void initializeTargets() {
		Object o[] = TargetCorePlugin.getTargetObjects();

		for (int i = 0; i < o.length; i++) {
			IQConnDescriptor r = TargetCorePlugin.getDescriptorFromObject(o[i]);
			// Only resources that have a descriptor become targets, named after the resource.
			if (r != null && o[i] instanceof IResource)
			{
				IResource res = (IResource)o[i];
				
				// Adding the target also registers this manager as its refresh listener.
				addTarget(res, r, res.getName());
			}
		}
	}
}
