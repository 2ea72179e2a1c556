package com.alrarix.tools.ide.SystemProfiler.core;

import org.eclipse.core.runtime.PlatformObject;

/**
 * Represents the base class for all trace data elements that have a name.
 * However, this class does not actually maintain the full name of an
 * element -- it has a simple name (may not be unique), although it notifies
 * its children when the name changes.
 *
 */
public abstract class AbstractNamedTraceElement extends PlatformObject implements ITraceElement {
	/** The simple name of this element. */
	protected String name;

	/** The trace event provider that this belongs to. */
	protected ITraceEventProvider traceEventProvider;
	
	/**
	 * The name may be null until setName is called; getFullName and the provider are not told when
	 * that happens.
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the simple name of this element.
	 * @param name The name.
	 */
	public void setName(String name) {
		// The new name is stored before children are told, so a child that rebuilds its full name
		// reads the new one. Only children that extend this class are told. The trace event
		// provider is told only if one is set.
		this.name = name;
		for (final ITraceElement element : getChildren())
			if (element instanceof AbstractNamedTraceElement)
				((AbstractNamedTraceElement)element).parentNameChanged();
		
		// notify the trace event provider --
		if (traceEventProvider != null)
			traceEventProvider.elementRenamed(this);
	}
	
	/**
	 * Returns the trace provider this element belongs to.
	 * @return Returns the trace provider this element belongs to.
	 */
	public ITraceEventProvider getTraceEventProvider() {
		return traceEventProvider;
	}

	/**
	 * Sets the trace provider that this element belongs to.
	 * @param traceEventProvider The trace provider.
	 */
	public void setTraceEventProvider(ITraceEventProvider traceEventProvider) {
		// Replaces the provider without notifying the old provider or the new one.
		this.traceEventProvider = traceEventProvider;
	}
	
	/**
	 * This method is called by the parent element when its name changes.
	 * Subclass should override this in order to clear caches that are related
	 * to the name of the parent.
	 */
	public abstract void parentNameChanged();
}
