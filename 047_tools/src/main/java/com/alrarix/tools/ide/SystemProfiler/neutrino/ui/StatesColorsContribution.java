/*
 * Registers two editable display properties, a line color and a line thickness, for event ids 0
 * through 20 of the event class whose "Id" is 4. The key strings are public constants so
 * StatesColorsInterface can build table columns and look up the same entries. Only contribute adds
 * properties; loadDefaults does nothing.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui;

import com.alrarix.tools.ide.SystemProfiler.core.properties.ISystemProfilerPropertiesContribution;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.DefaultColors;

public class StatesColorsContribution implements ISystemProfilerPropertiesContribution{
	
	/**
	 * Property key for the line color; it is also a column header and the key
	 * StatesColorsInterface probes to decide whether a state gets a table row.
	 */
	public static final String STATE_COLOR = "State Line Color";
	/**
	 * Property key for the line thickness, stored as an int value.
	 */
	public static final String STATE_HEIGHT = "State Line Thickness";
	
	/**
	 * Left empty because every initial value is passed directly in contribute.
	 */
	public void loadDefaults(SystemProfilerProperties properties){
		
	}
	
	public void contribute(SystemProfilerProperties properties){
		// The cast throws ClassCastException if the caller passes a properties object that is not
		// an EventPropertiesContainer.
		EventPropertiesContainer eventProp = (EventPropertiesContainer) properties;
		// Finds the class by its "Id" property value 4, not by position; StatesColorsInterface
		// repeats the same lookup, so the two must agree.
		EventClassProperties classProp = 
				eventProp.getClass("Id",4);
		//Adds properties for states settings
		classProp.getEvent("Id",0).addProperty(STATE_COLOR,DefaultColors.DEFAULT_BACKGROUND_COLOR,true);
		// Event 0 gets the background color with thickness 1; each event id below gets one color
		// line and one thickness line.
		classProp.getEvent("Id",0).addProperty(STATE_HEIGHT,1,true);
		classProp.getEvent("Id",1).addProperty(STATE_COLOR,DefaultColors.DEFAULT_GRAPH1_COLOR,true);
		// Event 1 has the thickest line at 8, and event 2 follows at 6.
		classProp.getEvent("Id",1).addProperty(STATE_HEIGHT,8,true);
		classProp.getEvent("Id",2).addProperty(STATE_COLOR,DefaultColors.DARK_GREEN,true);
		classProp.getEvent("Id",2).addProperty(STATE_HEIGHT,6,true);
		classProp.getEvent("Id",3).addProperty(STATE_COLOR,DefaultColors.DARK_RED,true);
		classProp.getEvent("Id",3).addProperty(STATE_HEIGHT,1,true);
		// Events 4, 5 and 6 share the dark blue color and thickness 3.
		classProp.getEvent("Id",4).addProperty(STATE_COLOR,DefaultColors.DARK_BLUE,true);
		classProp.getEvent("Id",4).addProperty(STATE_HEIGHT,3,true);
		classProp.getEvent("Id",5).addProperty(STATE_COLOR,DefaultColors.DARK_BLUE,true);
		classProp.getEvent("Id",5).addProperty(STATE_HEIGHT,3,true);
		classProp.getEvent("Id",6).addProperty(STATE_COLOR,DefaultColors.DARK_BLUE,true);
		classProp.getEvent("Id",6).addProperty(STATE_HEIGHT,3,true);
		// Events 7 through 20 all use the foreground color and thickness 1; an id left without a
		// STATE_COLOR entry is skipped by the StatesColorsInterface table, whose probe catches
		// NoSuchElementException.
		classProp.getEvent("Id",7).addProperty(STATE_COLOR,DefaultColors.DEFAULT_FOREGROUND_COLOR,true);
		classProp.getEvent("Id",7).addProperty(STATE_HEIGHT,1,true);
		classProp.getEvent("Id",8).addProperty(STATE_COLOR,DefaultColors.DEFAULT_FOREGROUND_COLOR,true);
		classProp.getEvent("Id",8).addProperty(STATE_HEIGHT,1,true);
		classProp.getEvent("Id",9).addProperty(STATE_COLOR,DefaultColors.DEFAULT_FOREGROUND_COLOR,true);
		classProp.getEvent("Id",9).addProperty(STATE_HEIGHT,1,true);
		classProp.getEvent("Id",10).addProperty(STATE_COLOR,DefaultColors.DEFAULT_FOREGROUND_COLOR,true);
		classProp.getEvent("Id",10).addProperty(STATE_HEIGHT,1,true);
		classProp.getEvent("Id",11).addProperty(STATE_COLOR,DefaultColors.DEFAULT_FOREGROUND_COLOR,true);
		classProp.getEvent("Id",11).addProperty(STATE_HEIGHT,1,true);
		classProp.getEvent("Id",12).addProperty(STATE_COLOR,DefaultColors.DEFAULT_FOREGROUND_COLOR,true);
		classProp.getEvent("Id",12).addProperty(STATE_HEIGHT,1,true);
		classProp.getEvent("Id",13).addProperty(STATE_COLOR,DefaultColors.DEFAULT_FOREGROUND_COLOR,true);
		classProp.getEvent("Id",13).addProperty(STATE_HEIGHT,1,true);
		classProp.getEvent("Id",14).addProperty(STATE_COLOR,DefaultColors.DEFAULT_FOREGROUND_COLOR,true);
		classProp.getEvent("Id",14).addProperty(STATE_HEIGHT,1,true);
		classProp.getEvent("Id",15).addProperty(STATE_COLOR,DefaultColors.DEFAULT_FOREGROUND_COLOR,true);
		classProp.getEvent("Id",15).addProperty(STATE_HEIGHT,1,true);
		classProp.getEvent("Id",16).addProperty(STATE_COLOR,DefaultColors.DEFAULT_FOREGROUND_COLOR,true);
		classProp.getEvent("Id",16).addProperty(STATE_HEIGHT,1,true);
		classProp.getEvent("Id",17).addProperty(STATE_COLOR,DefaultColors.DEFAULT_FOREGROUND_COLOR,true);
		classProp.getEvent("Id",17).addProperty(STATE_HEIGHT,1,true);
		classProp.getEvent("Id",18).addProperty(STATE_COLOR,DefaultColors.DEFAULT_FOREGROUND_COLOR,true);
		classProp.getEvent("Id",18).addProperty(STATE_HEIGHT,1,true);
		classProp.getEvent("Id",19).addProperty(STATE_COLOR,DefaultColors.DEFAULT_FOREGROUND_COLOR,true);
		classProp.getEvent("Id",19).addProperty(STATE_HEIGHT,1,true);
		classProp.getEvent("Id",20).addProperty(STATE_COLOR,DefaultColors.DEFAULT_FOREGROUND_COLOR,true);
		classProp.getEvent("Id",20).addProperty(STATE_HEIGHT,1,true);
	}
	
}
