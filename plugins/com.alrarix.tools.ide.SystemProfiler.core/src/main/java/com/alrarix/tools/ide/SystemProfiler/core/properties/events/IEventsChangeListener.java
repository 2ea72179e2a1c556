package com.alrarix.tools.ide.SystemProfiler.core.properties.events;

/**
 * Listener on the changes of an EventPropertiesContainer, its own properties or any of its classes.
 */
public interface IEventsChangeListener {
	public void eventsChanged(EventsChangeEvent event);
}
