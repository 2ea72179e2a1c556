/*
 * Adds a "Mode" logging property at three levels of an event property set: the container, each
 * class, and each event within each class. Each level gets its own list of allowed modes, and only
 * the class and event lists include Disable.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger;

import com.alrarix.tools.ide.SystemProfiler.core.properties.ISystemProfilerPropertiesContribution;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;

public class LoggerEventsContribution implements ISystemProfilerPropertiesContribution{
	public static final String LOGGING_MODE = "Mode";
	public static final String DISABLE = "Disable";
	public static final String FAST = "Fast";
	public static final String WIDE = "Wide";
	public static final String CLASS_SPECIFIC = "Class Specific";
	public static final String EVENT_SPECIFIC = "Event Specific";

	/**
	 * Option lists for each level; the int passed alongside each list in contribute is 0 for the
	 * container and 1 for classes and events.
	 */
	public static final String[] EVENTS_LOG_MODES = { FAST, WIDE, CLASS_SPECIFIC };
	public static final String[] CLASS_LOG_MODES = { DISABLE, FAST, WIDE, EVENT_SPECIFIC };
	public static final String[] EVENT_LOG_MODES = { DISABLE, FAST, WIDE };

	/**
	 * Does nothing; the initial values are passed in contribute.
	 */
	public void loadDefaults(SystemProfilerProperties properties){
	}

	public void contribute(SystemProfilerProperties properties){
		EventPropertiesContainer eventsProperties= (EventPropertiesContainer)properties;
		eventsProperties.addProperty(LOGGING_MODE,0,true,EVENTS_LOG_MODES);
		//Adds properties for events default settings
		for(int i = 0; i < eventsProperties.getTotalClasses();i++){
			EventClassProperties cl = eventsProperties.getClass(i);
			cl.addProperty(LOGGING_MODE,1,true,CLASS_LOG_MODES);
			for(int j =0; j < cl.getTotalEvents();j++){
				QProperties ev = cl.getEvent(j);
				ev.addProperty(LOGGING_MODE,1,true,EVENT_LOG_MODES);
			}
		}
	}
}
