package com.alrarix.tools.ide.SystemProfiler.core.properties.events;

/**
 * Listener on the changes of one event class (EventClassProperties).
 */
public interface IClassChangeListener {
	public void classChanged(ClassChangeEvent event);
}
