/*
 * Supplies the default colour and line thickness for each of the 21 thread states, stored as
 * properties on class 4 events keyed by state id. getColor and getHeight map a state id to its
 * defaults, setEvent writes both values for one state, and setAllEvents applies setEvent to ids 0
 * through 20. contribute creates the properties, while loadDefaults overwrites existing values
 * with the same defaults.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui;

import com.alrarix.tools.ide.SystemProfiler.core.properties.ISystemProfilerPropertiesContribution;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.utils.ui.chart.ChartEngine.DefaultColors;

import org.eclipse.swt.graphics.RGB;

public class StatesColorsContribution implements ISystemProfilerPropertiesContribution {

	/**
	 * These strings are the property keys; StatesColorsInterface uses the same text as column
	 * names and reads STATE_COLOR to decide which states to list.
	 */
	public static final String STATE_COLOR = "State Line Color";
	public static final String STATE_HEIGHT = "State Line Thickness";

	/**
	 * Odd heights above 3 drop by one and odd heights up to 3 rise by one, so 5 becomes 4, 3
	 * becomes 4 and 1 becomes 2; even heights pass through unchanged.
	 */
	protected final int	makeEven(int h) {
		if(h%2!=0) {
			if(h>3)
				h--;
			else
				h++;
		}

		return h;	
	}

	/**
	 * Return a line thickness depending of the state id.
	 * State ids: 0 dead, 1 running, 2 ready, 3 stopped, 4 send, 5 receive,
	 * 6 reply, 7 stack, 8 waitthread, 9 waitpage, 10 sigsuspend,
	 * 11 sigwaitinfo, 12 nanosleep, 13 mutex, 14 condvar, 15 join,
	 * 16 intr, 17 sem, 18 waitctx, 19 netsend, 20 netreply.
	 */
	protected final int	getHeight(int state) {

		// In pixel
		int height = 1;

		// Height 1, from the first group or from any unknown state, ends as 2 after makeEven;
		// every other height set here is already even.
		switch(state) {

		case 0:
		case 3:
		case 7:
		case 8:
		case 9:
		case 18:
			height = 1;
			break;

		case 1:
		case 2:
			height = 12;
			break;
			
		case 4:
		case 6:
		case 19:
		case 20:
			height = 8;
			break;

		case 5:
			height = 2;
			break;

		case 10:
		case 11:
		case 14:
		case 15:
		case 16:
		case 17:
			height = 4;
			break;
			
		case 12:
		case 13:
			height = 8;
			break;

		default:
		break;
		}
		return makeEven(height);	
	}


	/**
	 * Return a RGB color depending of the state id.
	 */
	protected final RGB getColor(int state) {

		// Unlisted state ids keep black, the same colour as states 0 and 3.
		RGB color = DefaultColors.BLACK;

		switch(state) {
		case 0:
		case 3:
			color = DefaultColors.BLACK;
			break;
		case 1:
			color = DefaultColors.LIGHT_GREEN;
			break;
		case 2:
			color = DefaultColors.DARK_GREEN;
			break;
		case 4:
		case 19:
			color = DefaultColors.DARK_RED; 
			break;
		case 5:
		case 6:
		case 20:
			color = DefaultColors.DARK_BLUE; 
			break;
		case 7:
		case 8:
		case 9:
		case 18:
			color = DefaultColors.MEDIUM_RED;
			break;
		case 10:
		case 11:
		case 15:
		case 16:
			color = DefaultColors.LIGHT_ORANGE;
			break;
		case 12:
			color = DefaultColors.PURPLE;
			break;
		case 13:
			color = DefaultColors.MAGENTA;
			break;
		case 14:
		case 17:
			color = DefaultColors.DARK_ORANGE;
			break;
		}
		return color;
	}

	/**
	 * Add or reset the default properties of one state.
	 */
	protected final void setEvent(EventClassProperties eventp, int id, boolean add) {
		// With add true the two properties are created through addProperty; with add false only
		// their stored data is replaced through setPropertyData.
		if(add) {
			eventp.getEvent("Id", id).addProperty(STATE_COLOR, getColor(id), true);
			eventp.getEvent("Id", id).addProperty(STATE_HEIGHT, getHeight(id), true);
		}
		else {
			eventp.getEvent("Id", id).setPropertyData(STATE_COLOR, getColor(id));
			eventp.getEvent("Id", id).setPropertyData(STATE_HEIGHT, getHeight(id));
		}
	}

	/**
	 * Set default properties to all events.
	 */
	protected final void setAllEvents(SystemProfilerProperties properties, boolean add) {

		// The cast requires an EventPropertiesContainer, else a ClassCastException is thrown;
		// class id 4 is the class whose low event ids NeutrinoTraceEventImageProvider treats as
		// thread states.
		EventClassProperties eventp = ((EventPropertiesContainer)properties).getClass("Id", 4);

		setEvent(eventp, 0, add);
		setEvent(eventp, 1, add);
		setEvent(eventp, 2, add);
		setEvent(eventp, 3, add);
		setEvent(eventp, 4, add);
		setEvent(eventp, 5, add);
		setEvent(eventp, 6, add);
		setEvent(eventp, 7, add);
		setEvent(eventp, 8, add);
		setEvent(eventp, 9, add);
		setEvent(eventp, 10, add);
		setEvent(eventp, 11, add);
		setEvent(eventp, 12, add);
		setEvent(eventp, 13, add);
		setEvent(eventp, 14, add);
		setEvent(eventp, 15, add);
		setEvent(eventp, 16, add);
		setEvent(eventp, 17, add);
		setEvent(eventp, 18, add);
		setEvent(eventp, 19, add);
		setEvent(eventp, 20, add);
	}

	/**
	 * Add default properties.
	 */
	public void contribute(SystemProfilerProperties properties) {
		setAllEvents(properties, true);
	}

	/**
	 * Reset to default properties.
	 */
	public void loadDefaults(SystemProfilerProperties properties) {
		setAllEvents(properties, false);
	}
}
