package com.alrarix.tools.ide.qde.internal.core.containerproject;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.IScopeContext;

/**
 * Scope context named "container" for one location. Nodes resolve as
 * root/container/$$$<location>/<qualifier>.
 */
public class ContainerScopeContext implements IScopeContext {

	private IPath fLocation;
	public static final String SCOPE = "container";

	/**
	 * Returns the location whose preferences this context gives access to.
	 */
	public IPath getLocation() {
		return fLocation;
	}

	/* (non-JavaDoc)
	 * @see org.eclipse.core.runtime.preferences.IScopeContext#getName()
	 */
	public String getName() {
		return SCOPE;
	}
	/* (non-JavaDoc)
	 * @see org.eclipse.core.runtime.preferences.IScopeContext#getNode(java.lang.String)
	 */
	public IEclipsePreferences getNode(String qualifier) {
		// A null qualifier is rejected before any node is looked up.
		if (qualifier == null)
			throw new IllegalArgumentException();
		
		// build the node path and then return it...
		return (IEclipsePreferences) Platform.getPreferencesService().getRootNode().node(SCOPE).node("$$$" + fLocation.toString()).node(qualifier);
	}
	
/* non-API methods to follow */	

	public ContainerScopeContext(IPath location) {
		fLocation = location;
	}
	
}
