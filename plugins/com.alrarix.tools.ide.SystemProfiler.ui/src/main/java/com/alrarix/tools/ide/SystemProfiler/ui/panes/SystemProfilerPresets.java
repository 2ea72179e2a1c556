package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;

import org.eclipse.core.runtime.CoreException;

/**
 * Base class for the System Profiler presets
 */
public abstract class SystemProfilerPresets {

	// Save the name for which this instance is being loaded
	protected String name = null;
	
	/**
	 * Constructor
	 */
	public SystemProfilerPresets() {
		super();
	}
	
	/**
	 * Get the name of this preset
	 * @return the name of the preset
	 */
	public String getName() {
		// Null until set. getInstance uses it to look up the event accessor.
		return name;
	}
	
	/**
	 * Create an instance for the requested extension point
	 * @param extPoint the name of the extension point
	 * @return the event accessor for "EventAccessor", otherwise null
	 * @throws CoreException if the instance cannot be created
	 */
	public Object getInstance(String extPoint) throws CoreException {
		
		// Only "EventAccessor" is answered, and any other extension point yields null. extPoint
		// must not be null.
		if (extPoint.equals("EventAccessor")) { //$NON-NLS-1$
			return AbstractEventAccessor.getEventAccessor(getName());
		} else {
			return null;
		}
	}
}
