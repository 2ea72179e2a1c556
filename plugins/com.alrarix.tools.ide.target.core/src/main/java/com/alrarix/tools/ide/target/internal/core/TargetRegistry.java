/*
 * Holds the registered target connections and tells registry listeners when one is added, removed,
 * changed or made active. Connection types and data provider configurations are read lazily from
 * two extension points on first request and kept in maps. Each notification builds a new notifier
 * that runs every listener through SafeRunner, so a listener that fails is logged and the rest
 * still run.
 */
package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.ITargetRegistryListener;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.internal.core.model.TargetDataProviderConfig;
import com.alrarix.tools.utils.ListenerList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;

/**
 * ITargetRegistry 
 * 
 * This registry keeps the list of registered ITargetConnection objects.
 * 
 *
 */
public class TargetRegistry implements ITargetRegistry {

	ListenerList listenerList = new ListenerList();	
	
	/**
	 * A copy-on-write list, so the iterators used by lookups and model listing walk a snapshot and
	 * do not fail if targets are added or removed meanwhile.
	 */
	private List targetList = new CopyOnWriteArrayList();
	
	// list of available connection types
	private HashMap fConnectionTypes;
	
	// data provider configurations by connection type
	private static HashMap fConfigs; 
	
	/**
	 * Action codes passed to fireUpdate and switched on by TargetNotifier.run.
	 */
	public static final int ADDED = 0;
	public static final int REMOVED = 1;
	public static final int CHANGED = 2;
	public static final int ACTIVE = 3;

	public TargetRegistry() {
		super();
	}

	public void addTarget(ITargetConnection target) {
		targetList.add(target);
		fireUpdate(target, ADDED);
	}

	/**
	 * The connection is disconnected before listeners hear of the removal. A CoreException from
	 * disconnect is ignored, so notification and dispose still happen.
	 */
	public void removeTarget(ITargetConnection target) {
		targetList.remove(target);
		try {
			target.disconnect(null);
		} catch (CoreException e) {
		}
		fireUpdate(target, REMOVED);
		target.dispose();	// have to clean up, not storing connections
	}

	/**
	 * Returns the first connection whose name equals the argument; a null name never matches.
	 */
	public ITargetConnection getConnectionByName(String targetName) {
		Iterator iterator = targetList.iterator();
		while (iterator.hasNext()) {
			ITargetConnection target = (ITargetConnection) iterator.next();
			if (target.getName().equals(targetName))
				return target;
		}
		return null;
	}
	
	public void fireUpdate(ITargetConnection target, int action) {
		TargetNotifier notifier = getTargetNotifier();
		notifier.notify(target, action);
	}

	/**
	 * A new notifier for each call keeps the fields of overlapping notifications apart.
	 */
	private TargetNotifier getTargetNotifier() {
		return new TargetNotifier();
	}

	public ITargetConnection[] getTargets() {
		return (ITargetConnection[]) targetList.toArray(new ITargetConnection[targetList.size()]); 
	}

	public boolean isRegistered(ITargetConnection target) {
		return targetList.contains(target);
	}

	public void addRegistryListener(ITargetRegistryListener listener) {
		listenerList.add(listener);		
	}

	public void removeRegistryListener(ITargetRegistryListener listener) {
		listenerList.remove(listener);
	}

	/**
	 * Connections without a model are left out, so the result can be shorter than the array from
	 * getTargets.
	 */
	public ITargetModel[] getTargetModels() {
		List modelList = new ArrayList(targetList.size());
		for (Iterator iter = targetList.iterator(); iter.hasNext();) {
			ITargetConnection connection = (ITargetConnection) iter.next();
			if (connection.getTargetModel() != null)
				modelList.add(connection.getTargetModel());
		}
		return (ITargetModel[]) modelList.toArray(new ITargetModel[modelList.size()]);
	}
	
	public ITargetModel getTargetModelByName(String name) {
		if (name == null)
			return null;
		ITargetModel[] array = getTargetModels();
		for (int i= 0; i < array.length; i++) {
			if (array[i].getName().equals(name))
				return array[i];
		}
		return null;
	}

	/**
	 * A null model sends ACTIVE with a null connection to every listener.
	 */
	public void setActiveTarget(ITargetModel target) {
		fireUpdate(target == null ? null : target.getConnection(), ACTIVE);
	}

	/**
	 * The map is built once, synchronized on the class, from every configuration of the data
	 * provider extension point, and grouped by connection type. The caller gets a new array, and a
	 * type with no providers returns an empty one.
	 */
	public synchronized static TargetDataProviderConfig[] getConfigForConnection(ITargetConnectionType type) {
		if (fConfigs == null) {
			fConfigs = new HashMap();
			IConfigurationElement[] configs =
				Platform.getExtensionRegistry().getExtensionPoint("com.alrarix.tools.ide.target.core.targetDataProvider").getConfigurationElements();
			for (int i = 0; i < configs.length; i++) {
				TargetDataProviderConfig config = new TargetDataProviderConfig(configs[i]);
				addToListInMap(fConfigs, config);
			}
		}
		Object aList = fConfigs.get(type.getType());
		if (aList instanceof List)
			return (TargetDataProviderConfig[]) ((List)aList).toArray(new TargetDataProviderConfig[0]);
		return new TargetDataProviderConfig[0] ;
	}
	/**
	 * Appends to the list for the item's type, creating that list for the first config of each
	 * type.
	 */
	private static void addToListInMap(HashMap list, TargetDataProviderConfig item) {
		if (list.containsKey(item.getConnectionType()))
			((List)list.get(item.getConnectionType())).add(item);
		else {
			List isList = new ArrayList(2);
			isList.add(item);
			list.put(item.getConnectionType(), isList);
		}
	}
	
	/**	 
	 * Returns the connection type with the given id, loading all types on first use.
	 */
	public ITargetConnectionType getTargetConfigurationType(String id) {
		// Types are keyed by their id; if two declare the same id, the later one replaces the
		// earlier one in the map. An unknown id, including null, returns null.
		if (fConnectionTypes == null) {
			fConnectionTypes = new HashMap();
			IConfigurationElement[] configs =
				Platform.getExtensionRegistry().getExtensionPoint("com.alrarix.tools.ide.target.core.targetConnectionType").getConfigurationElements();
			for (int i = 0; i < configs.length; i++) {
				ITargetConnectionType type = new TargetConnectionType(configs[i]);
				fConnectionTypes.put(type.getUniqueIdentifier(), type);
			}	
		}
		return (ITargetConnectionType)fConnectionTypes.get(id);		
	}

	public ITargetConnectionType[] getTargetConfigurationTypes() {
		if (fConnectionTypes == null)
			getTargetConfigurationType(null);	// loads the connection types
		return (ITargetConnectionType[])fConnectionTypes.values().toArray(new ITargetConnectionType[0]);
	}

	/**
	 * The list is cleared first, so lookups made during disposal see no targets. Connections are
	 * then disposed without a disconnect or a REMOVED notification.
	 */
	public void dispose() {
		ITargetConnection[] targets = getTargets();
		targetList.clear();
		for (int i= 0; i < targets.length; i++) {
			targets[i].dispose();
		}
		
	}

	class TargetNotifier implements ISafeRunnable {
		private ITargetRegistryListener fListener;
		private int fType;
		private ITargetConnection fTargetConnection;
		public void handleException(Throwable exception) {
			TargetCorePlugin.log(
		 		new Status(
		 			IStatus.ERROR,
					TargetCorePlugin.getUniqueIdentifier(),
					-1, 
					"An exception occurred during target change notification",
					exception));
		}
		public void run() throws Exception {
			switch(fType) {
				case ADDED:
					fListener.targetAdded(fTargetConnection);
					break;
				case REMOVED:
					fListener.targetRemoved(fTargetConnection);
					break;
				case CHANGED:
					// CHANGED is delivered only while the connection is still registered; the
					// other actions always go through.
					if (TargetRegistry.this.isRegistered(fTargetConnection))
						fListener.targetChanged(fTargetConnection);
					break;
				case ACTIVE:
					fListener.activeTargetChanged(fTargetConnection);
					break;
			}
		}
		/**
		 * The fields are set before the loop and cleared afterwards, so the instance holds no
		 * connection or listener once notification ends.
		 */
		public void notify(ITargetConnection target, int type) {
			fTargetConnection = target;
			fType = type;
			Object[] listeners = listenerList.getListeners();
			for (int i= 0; i < listeners.length; i++) {
				fListener = (ITargetRegistryListener) listeners[i];
				SafeRunner.run(this);
			}
			fTargetConnection = null;
			fListener = null;
		}
	}
}
