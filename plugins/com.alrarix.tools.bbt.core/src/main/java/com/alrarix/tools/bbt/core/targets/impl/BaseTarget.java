/*
 * Holds one target's name, host, optional debug host and unique ID, plus a detected type and
 * connection status. Edits to the name, host or debug host notify registered listeners, which is
 * how the manager learns to save again. Type and connection status change silently, so they live
 * only in memory. Identity for equals and hashCode is the unique ID alone.
 */
package com.alrarix.tools.bbt.core.targets.impl;

import com.alrarix.tools.bbt.core.targets.TargetConnectionStatus;
import com.alrarix.tools.bbt.core.targets.TargetType;

import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base implementation of a target in the target database.
 */
public class BaseTarget implements IBaseTarget2 {
	private String name;
	private String hostname;
	private String debugHostname;
	private String uniqueID;
	private TargetType type = TargetType.UNKNOWN;
	private TargetConnectionStatus connectionStatus = TargetConnectionStatus.UNKNOWN;
    /**
     * Copy-on-write, so notification iterates a snapshot and a listener may add or remove
     * listeners inside targetChanged without disturbing the loop.
     */
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<Listener>();
    
    public BaseTarget(String name, String ipAddress, String debugIPAddress) {
        // Every call makes a fresh random ID. Reloaded targets use the four-argument constructor
        // to keep their stored ID.
        this(name, ipAddress, debugIPAddress, UUID.randomUUID().toString());
    }
    
    public BaseTarget(String name, String ipAddress) {
        this(name, ipAddress, null);
    }
    
    public BaseTarget(String name, String ipAddress, String debugIPAddress, String uniqueID) {
        this.name = name;
        this.hostname = ipAddress;
        this.debugHostname = debugIPAddress;
        this.uniqueID = uniqueID;
    }
    
	@Override
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
	    this.name = name;
	    notifyListeners();
	}

	/**
	 * @return the hostname
	 */
	@Override
	public String getHostname() {
		return hostname;
	}
	
    public void setHostname(String hostname) {
        this.hostname = hostname;
        notifyListeners();
    }

	@Override
	public String getDebugHostname(com.alrarix.tools.bbt.core.targets.IDebugHostIPDetector detectorHint) {
	    // Resolution order: the explicit debug host, then the hint's detect applied to the main
	    // hostname, then null when neither is available.
	    if(debugHostname != null) {
    		return debugHostname;
	    } else if(detectorHint != null) {
	        return detectorHint.detect(hostname);
	    }
        return null;
	}
	
	@Override
	public void setDebugHostname(String debugHostname) {
	    this.debugHostname = debugHostname;
	    notifyListeners();
	}

	@Override
	public String getId() {
		return uniqueID;
	}

    public void setUseDefaultDebugHostname(boolean useDefaultDebugHostname) {
        debugHostname = null;
        notifyListeners();
    }

    @Override
    public boolean useDefaultDebugHostname() {
        return debugHostname == null;    // null debugHostname indicates default should be used.
    }
    
    public void setType(TargetType type) {
        // There is no listener call here, so type changes are neither saved by the manager nor
        // forwarded to its listeners.
        this.type = type;
    }
    
    @Override
	public TargetType getType() {
        return this.type;
    }
    
    public void setConnectionStatus(TargetConnectionStatus connectionStatus) {
        this.connectionStatus = connectionStatus;
    }
    
    @Override
	public TargetConnectionStatus getConnectionStatus() {
        return this.connectionStatus;
    }

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the ID contributes. A null ID hashes to 31, and two targets with the same ID hash
		// and compare equal even if their names or hosts differ.
		result = prime * result + ((uniqueID == null) ? 0 : uniqueID.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires an exact class match, so a subclass instance never equals a plain BaseTarget
		// with the same ID.
		if (getClass() != obj.getClass())
			return false;
		BaseTarget other = (BaseTarget) obj;
		if (uniqueID == null) {
			if (other.uniqueID != null)
				return false;
		} else if (!uniqueID.equals(other.uniqueID))
			return false;
		return true;
	}
	
	public static interface IDebugHostIPDetector {
	    public String detect(String targetIP);
	}
	
	public void addListener(Listener l) {
	    listeners.add(l);
	}
	
	public void removeListener(Listener l) {
	    listeners.remove(l);
	}
	
	/**
	 * Runs on the caller's thread, calling each listener in turn before the setter returns.
	 */
	private void notifyListeners() {
	    for(Listener listener : listeners) {
	        listener.targetChanged(this);
	    }
	}
	
	public static interface Listener {
	    public void targetChanged(BaseTarget target);
	}
}
