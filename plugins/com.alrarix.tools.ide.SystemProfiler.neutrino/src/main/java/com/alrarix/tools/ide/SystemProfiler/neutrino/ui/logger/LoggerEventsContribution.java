/*
 * Adds a logging mode combo property at three levels of an event properties tree: the whole
 * container, each event class, and each event in that class. The container starts at Class
 * Specific and each class and event at Fast. The exceptions are the class whose Id is 4, which
 * starts at Event Specific, and its event with Id 1, which starts at Wide. contribute casts its
 * argument, so the caller must pass an EventPropertiesContainer.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger;

import com.alrarix.tools.ide.SystemProfiler.core.properties.ISystemProfilerPropertiesContribution;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;

/**
 * Adds the logging mode properties to the events, their classes and the single events.
 */
public class LoggerEventsContribution implements ISystemProfilerPropertiesContribution 
{
	public static final String LOGGING_MODE = "Mode"; //$NON-NLS-1$
	public static final String DISABLE = "Disable"; //$NON-NLS-1$
	public static final String FAST = "Fast"; //$NON-NLS-1$
	public static final String WIDE = "Wide"; //$NON-NLS-1$
	public static final String CLASS_SPECIFIC = "Class Specific"; //$NON-NLS-1$
	public static final String EVENT_SPECIFIC = "Event Specific"; //$NON-NLS-1$

	/**
	 * The order of these labels is part of the contract, because the int constants below are
	 * positions in them. For example, CLASS_EVENT_LOG_MODE_WIDE is 2 because WIDE is third in
	 * CLASS_LOG_MODES.
	 */
	public static final String[] EVENTS_LOG_MODES = { FAST , WIDE , CLASS_SPECIFIC };
	public static final String[] CLASS_LOG_MODES = { DISABLE , FAST , WIDE , EVENT_SPECIFIC };
	public static final String[] EVENT_LOG_MODES = { DISABLE , FAST , WIDE };

    public static final int EVENTS_LOG_MODE_FAST = 0;
    public static final int EVENTS_LOG_MODE_WIDE = 1;
    public static final int EVENTS_LOG_MODE_CLASS_SPECIFIC = 2;

	public static final int CLASS_LOG_MODE_DISABLE = 0;
    public static final int CLASS_EVENT_LOG_MODE_FAST = 1;
    public static final int CLASS_EVENT_LOG_MODE_WIDE = 2;
	public static final int CLASS_EVENT_LOG_MODE_EVENT_SPECIFIC = 3;

	public static final int EVENT_LOG_MODE_DISABLE = 0;
    public static final int EVENT_LOG_MODE_FAST = 1;
    public static final int EVENT_LOG_MODE_WIDE = 2;

	public LoggerEventsContribution() 
	{
	}

	public void contribute( SystemProfilerProperties propertiesContainer ) 
	{
		EventPropertiesContainer container = (EventPropertiesContainer)propertiesContainer;
		
		container.addProperty( LOGGING_MODE , EVENTS_LOG_MODE_CLASS_SPECIFIC , true , EVENTS_LOG_MODES );
		for ( int i = 0 ; i < container.getTotalClasses() ; i++ )
		{
			EventClassProperties eventClass = container.getClass( i );
			// Class 4 defaults to event specific logging
			boolean cpu_event_class = ( 4 == eventClass.getPropertyDataInt( "Id" ) ); //$NON-NLS-1$
			eventClass.addProperty( LOGGING_MODE , cpu_event_class ? CLASS_EVENT_LOG_MODE_EVENT_SPECIFIC : CLASS_EVENT_LOG_MODE_FAST , true , CLASS_LOG_MODES );
			for ( int j = 0 ; j< eventClass.getTotalEvents() ; j++ )
			{
				QProperties event = eventClass.getEvent( j );
				// Only the event with Id 1 inside the Id 4 class gets Wide; an event with Id 1 in
				// any other class stays at Fast.
				boolean cpu_event = ( cpu_event_class && 1 == event.getPropertyDataInt( "Id" ) ); //$NON-NLS-1$
				event.addProperty( LOGGING_MODE , cpu_event ? EVENT_LOG_MODE_WIDE : EVENT_LOG_MODE_FAST , true , EVENT_LOG_MODES );
			}
		}
	}
	
	/**
	 * Does nothing; the starting values are the defaults passed to addProperty in contribute.
	 */
	public void loadDefaults( SystemProfilerProperties propertiesContainer ) 
	{
	}

}
