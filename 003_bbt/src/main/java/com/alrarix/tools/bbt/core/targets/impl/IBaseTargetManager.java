/*
 * Contract for the single store of targets: lookup by unique ID, adding with an optional debug
 * host and ID, removal, a tracked default target, and listeners told of additions, removals, edits
 * and default changes.
 */
package com.alrarix.tools.bbt.core.targets.impl;

import java.util.Collection;

/**
 * Used internally for the target database to provide information on QNX targets.  This interface is used internally
 * in this plugin.
 */
@SuppressWarnings("nls")
public interface IBaseTargetManager {
    /**
     * Implicitly final; creating it runs the BaseTargetManager constructor, which loads the stored
     * targets from preferences.
     */
    public static IBaseTargetManager INSTANCE = new BaseTargetManager();
    
    public Collection<IBaseTarget> getTargets();
    
    public IBaseTarget getTarget(String uniqueID);

	public IBaseTarget addTarget(String name, String hostIP);

	public IBaseTarget addTarget(String name, String hostIP, String debugIP);
	
	public IBaseTarget addTarget(String name, String hostIP, String debugIP, String uniqueID);
	
	public void removeTarget(IBaseTarget target);
	
	public IBaseTarget getDefaultTarget();
	
	public void setDefaultTarget(IBaseTarget target);
	
    public void addListener(Listener l);
    
    public void removeListener(Listener l);
	
	public static interface Listener {
	    public void targetAdded(IBaseTarget target);
	    
	    public void targetRemoved(IBaseTarget target);
	    
	    public void targetChanged(IBaseTarget target);
	    
	    public void defaultTargetChanged(IBaseTarget target);
	}
}
