/*
 * Keeps every target in memory keyed by unique ID and mirrors them into the plugin's
 * instance-scope preferences as numbered keys. Loading happens once, in the constructor. Each add,
 * remove or target edit rewrites the whole list, and the default target is saved under its own
 * key. The manager listens to each BaseTarget it holds, so edits made on a target object are saved
 * and passed on to manager listeners. Preference flush failures are dropped.
 */
package com.alrarix.tools.bbt.core.targets.impl;

import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

/**
 * Base implementation of the target manager interface.
 */
public class BaseTargetManager implements IBaseTargetManager, BaseTarget.Listener {
	/**
	 * A HashMap, so iteration order is not insertion order; preference indices and the fallback
	 * default both follow this map's order.
	 */
	private final Map<String, IBaseTarget> targetSettings;
	private IBaseTarget defaultTarget;

	
	// Preference key prefixes, suffixed with the target index
	private static final String QNX_TARGET_UNIQUE_ID_PREFERENCE_PREFIX = "qnxTargetUniqueID_"; //$NON-NLS-1$
	private static final String QNX_TARGET_NAME_PREFERENCE_PRFIX = "qnxTargetName_"; //$NON-NLS-1$
	private static final String QNX_TARGET_HOSTNAME_PREFERENCE_PREFIX = "qnxTargetHostname_"; //$NON-NLS-1$
	private static final String QNX_TARGET_DEBUGHOSTNAME_PREFERENCE_PREFIX = "qnxTargetDebugHostname_"; //$NON-NLS-1$
	private static final String QNX_TARGET_DEFAULT_TARGET_PREFERENCE = "qnxDefaultTarget"; //$NON-NLS-1$
	
    private final CopyOnWriteArrayList<IBaseTargetManager.Listener> listeners = new CopyOnWriteArrayList<IBaseTargetManager.Listener>();

	public BaseTargetManager() {
		targetSettings = new HashMap<String, IBaseTarget>();
		defaultTarget = null;

		loadSettings();
	}

	/**
	 * Loads list of targets from the preference store setting.
	 */
	protected void loadSettings() {
	    InstanceScope store = new InstanceScope();
        IEclipsePreferences prefs = store.getNode("com.alrarix.tools.bbt.core"); //$NON-NLS-1$
		int i = 0;
		String uniqueID;

		// Reads indices 0, 1, 2 and so on, stopping at the first missing or empty ID, so entries
		// after a gap are not loaded.
		while ( (uniqueID = prefs.get(QNX_TARGET_UNIQUE_ID_PREFERENCE_PREFIX + Integer.toString(i), "")).length() != 0) { //$NON-NLS-1$
			String name = prefs.get(QNX_TARGET_NAME_PREFERENCE_PRFIX + Integer.toString(i), ""); //$NON-NLS-1$
			String hostname = prefs.get(QNX_TARGET_HOSTNAME_PREFERENCE_PREFIX + Integer.toString(i), ""); //$NON-NLS-1$
			// The null default keeps an absent debug host as null, which the target reports as
			// using the default debug host.
			String debugHostname = prefs.get(QNX_TARGET_DEBUGHOSTNAME_PREFERENCE_PREFIX + Integer.toString(i),null);
			
			BaseTarget target = new BaseTarget(name, hostname, debugHostname, uniqueID);
		    target.addListener(this);
			targetSettings.put(uniqueID, target);
			i++;
		}

		// Load the default target
	    String defaultTargetID = prefs.get(QNX_TARGET_DEFAULT_TARGET_PREFERENCE, null);
	    
	    // If no target ID, just grab first target from the list, if one exists
        if ((defaultTargetID == null) && !targetSettings.isEmpty())
            defaultTargetID = targetSettings.keySet().iterator().next();

	    // A stored default ID that matches no loaded target leaves the default null.
	    if (defaultTargetID != null)
	        defaultTarget = targetSettings.get(defaultTargetID);
	}

	protected void saveTargetSettings() {
        InstanceScope store = new InstanceScope();
        IEclipsePreferences prefs = store.getNode("com.alrarix.tools.bbt.core"); //$NON-NLS-1$
		int i = 0;
		// Indices are rewritten from 0 in map order, so a target's index can change between saves.
		for (IBaseTarget target : targetSettings.values()) {
			prefs.put(QNX_TARGET_UNIQUE_ID_PREFERENCE_PREFIX + Integer.toString(i), target.getId());
			prefs.put(QNX_TARGET_NAME_PREFERENCE_PRFIX + Integer.toString(i), target.getName());
			prefs.put(QNX_TARGET_HOSTNAME_PREFERENCE_PREFIX + Integer.toString(i), target.getHostname());
			if(target.useDefaultDebugHostname()) {
			    prefs.remove(QNX_TARGET_DEBUGHOSTNAME_PREFERENCE_PREFIX + Integer.toString(i));
			} else {
			    prefs.put(QNX_TARGET_DEBUGHOSTNAME_PREFERENCE_PREFIX + Integer.toString(i), target.getDebugHostname(null));
			}
			i++;
		}

		// Make sure no old data past last entry.
		while (( prefs.get(QNX_TARGET_UNIQUE_ID_PREFERENCE_PREFIX + Integer.toString(i), "")).length() != 0) { //$NON-NLS-1$
			// Example: with three stored targets and one removed, indices 0 and 1 are rewritten,
			// index 2 still has an ID and is cleared, and the loop stops at the empty index 3.
			prefs.remove(QNX_TARGET_NAME_PREFERENCE_PRFIX + Integer.toString(i));
			prefs.remove(QNX_TARGET_UNIQUE_ID_PREFERENCE_PREFIX + Integer.toString(i));
			prefs.remove(QNX_TARGET_HOSTNAME_PREFERENCE_PREFIX + Integer.toString(i));
			prefs.remove(QNX_TARGET_DEBUGHOSTNAME_PREFERENCE_PREFIX + Integer.toString(i));
			i++;
		}
		
        try {
            prefs.flush();
        } catch (BackingStoreException e) {
            // Ignored
        }
	}
	
	/**
	 * Saves the default target setting
	 */
    protected void saveDefaultTargetSettings() {
        InstanceScope store = new InstanceScope();
        IEclipsePreferences prefs = store.getNode("com.alrarix.tools.bbt.core"); //$NON-NLS-1$
        if(defaultTarget != null) {
            prefs.put(QNX_TARGET_DEFAULT_TARGET_PREFERENCE, defaultTarget.getId());
        } else {
            prefs.remove(QNX_TARGET_DEFAULT_TARGET_PREFERENCE);
        }
        try {
            prefs.flush();
        } catch (BackingStoreException e) {
            // Ignored
        }
    }

	public Collection<IBaseTarget> getTargets() {
		// A read-only view backed by the map, so it reflects later additions and removals.
		return Collections.unmodifiableCollection(targetSettings.values());
	}
	
	@Override
	public IBaseTarget addTarget(String name, String hostIP) {
	    return addTarget(name, hostIP, null);
	}
	
	@Override
	public IBaseTarget addTarget(String name, String hostIP, String debugIP) {
	    return addTarget(name, hostIP, debugIP, null);
	}
	
	@Override
	public IBaseTarget addTarget(String name, String hostIP, String debugIP, String targetId) {
	    BaseTarget target;
	    if(targetId == null) {
	        target = new BaseTarget(name, hostIP, debugIP);
	    } else {
	        target = new BaseTarget(name, hostIP, debugIP, targetId);
	    }
		// An ID already in the map replaces the stored entry.
		targetSettings.put(target.getId(), target);
		target.addListener(this);
		// Saved before listeners hear targetAdded. Any defaultTargetChanged comes after that, and
		// only when this is the sole target.
		saveTargetSettings();
		// Alert our target added listeners.
		for(Listener l : this.listeners) {
		    l.targetAdded(target);
		}
		if(targetSettings.size() == 1) {
		    // The only target becomes the default target.
		    this.setDefaultTarget(target);
		}
		return target;
	}
	
	@Override
	public void removeTarget(IBaseTarget target) {
	    // Credentials are cleared even when the target is not in the map; the steps below run only
	    // when it was.
	    PersistedTargetCredentialsProvider.clearPersistedCredentials(target);
		if(targetSettings.remove(target.getId()) != null) {
		    if(target instanceof BaseTarget) {
		        ((BaseTarget)target).removeListener(this);
		    }
			saveTargetSettings();
			// The new default is whichever target the map iterates first, or null once the map is
			// empty; defaultTargetChanged fires before targetRemoved.
			if(target == defaultTarget) {
			    // Adjust default target
			    setDefaultTarget(targetSettings.isEmpty() ? null : targetSettings.values().iterator().next());
			}
	        // Alert our target removed listeners.
	        for(Listener l : this.listeners) {
	            l.targetRemoved(target);
	        }
		}
	}
	
	public IBaseTarget getTarget(String uniqueID) {
	    return targetSettings.get(uniqueID);
	}
	
	@Override
	public IBaseTarget getDefaultTarget() {
	    return this.defaultTarget;
	}
	
	@Override
	public void setDefaultTarget(IBaseTarget target) {
	    // Compares references, so setting the current default again neither saves nor notifies.
	    if(this.defaultTarget != target) {
    	    this.defaultTarget = target;
    	    saveDefaultTargetSettings();
    	    for(Listener l : this.listeners) {
    	        l.defaultTargetChanged(target);
    	    }
	    }
	}
	
	public void addListener(Listener l) {
	    listeners.add(l);
	}
	
	public void removeListener(Listener l) {
	    listeners.remove(l);
	}
	
	@Override
	public void targetChanged(BaseTarget target) {
	    // Any name, host or debug host edit on a held target rewrites the full list and then
	    // reaches the manager's listeners.
	    this.saveTargetSettings();
        for(Listener l : this.listeners) {
            l.targetChanged(target);
        }
	}
}
