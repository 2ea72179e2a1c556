/*
 * Maps a tree of event-filter modes (a global mode, then classes, then events inside each class)
 * to flat launch-configuration attributes and back. The tab edits its own eventProperties
 * container through LoggerEventsPropertiesUI; performApply flattens that container and
 * initializeFrom rebuilds it. Keys are built from IDs: for class 3 holding events 5 and 7,
 * classIDList is "3", class-3 holds the class mode, class-3evIDList is "5,7", and class-3ev-5 and
 * class-3ev-7 hold the event modes. The static fill methods and the list converters are also
 * reachable from other code through fillLoggerProperties.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger.launch;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventsChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.IEventsChangeListener;
import com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger.LoggerEventsContribution;
import com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger.LoggerEventsPropertiesUI;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;

import java.util.StringTokenizer;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class KernelTraceFiltersTab extends AbstractLaunchConfigurationTab {
	/**
	 * Attribute key names; the class-scoped keys are built by plain concatenation with the class
	 * ID and have no separator, e.g. class-3evIDList.
	 */
	static final String GLOBAL_MODE = "globalMode";
	static final String EVENT_CLASS_LIST_KEY = "classIDList";
	static final String EVENT_CLASS_KEY_PREFIX = "class-";
	static final String EVENT_LIST_KEY_POSTFIX = "evIDList";
	static final String EVENT_KEY_PREFIX = "ev-";

	LoggerEventsPropertiesUI eventFilterUI;

	/**
	 * The tab works on the clone() result, while setDefaults reads the shared container directly.
	 */
	EventPropertiesContainer eventProperties = (EventPropertiesContainer)((EventPropertiesContainer) SystemProfilerProperties
			.getProperties("com.alrarix.tools.ide.SystemProfiler.core.properties.events")).clone();

	/**
	 * Registered only after initializeFrom has finished loading, so property changes made during
	 * loading do not go through it.
	 */
	IEventsChangeListener listener = new IEventsChangeListener() {
		public void eventsChanged(EventsChangeEvent ev) {
			updateLaunchConfigurationDialog();
		}

	};

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The UI is bound to the same eventProperties instance that performApply writes out.
		eventFilterUI = new LoggerEventsPropertiesUI(composite, eventProperties, new String[] { "Mode" }, new String[] { "Mode" }, new String[] { "Name", "Mode" });

		setControl(composite);
	}

	public String getName() {
		return "Event Filters";
	}

	public void initializeFrom(ILaunchConfiguration configuration) {
		// The listener is detached while the container is filled and reattached afterwards.
		eventProperties.removeChangeListener(listener);
		fillEventPropertiesFromConfiguration(eventProperties, configuration);
		eventProperties.addChangeListener(listener);

		// The UI is redrawn only once loading is complete.
		eventFilterUI.updateUIFromProperties(false);
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		EventPropertiesContainer defaultPropertiesContainer = (EventPropertiesContainer) SystemProfilerProperties
			.getProperties("com.alrarix.tools.ide.SystemProfiler.core.properties.events");

		fillLaunchConfigurationFromProperties(defaultPropertiesContainer, configuration);
	}

	public void performApply(ILaunchConfigurationWorkingCopy configuration) {
		fillLaunchConfigurationFromProperties(eventProperties, configuration);
	}

	/**
	 * Updates existing classes and events and creates any that are missing; it never removes
	 * entries that the configuration does not list. Any missing mode attribute reads as 0. An
	 * exception at any step, such as a non-numeric ID, ends the method silently and leaves the
	 * updates made so far in place.
	 */
	protected static void fillEventPropertiesFromConfiguration(
			EventPropertiesContainer properties, ILaunchConfiguration launchConfiguration) {
		try {
			EventPropertiesContainer eventPropertiesContainer = properties;

			int globalEventMode = launchConfiguration.getAttribute(GLOBAL_MODE, 0);
			try {
				// If setting the value throws, the property is taken to be absent and is added
				// with the mode choices for its level.
				eventPropertiesContainer.setPropertyData("Mode", globalEventMode);
			} catch (Exception e) {
				// global mode not initialized
				eventPropertiesContainer.addProperty("Mode", globalEventMode, true, LoggerEventsContribution.EVENTS_LOG_MODES);
			}

			String eventClassIDList = launchConfiguration.getAttribute(
					EVENT_CLASS_LIST_KEY, "");
			int[] classIDArray = stringToArray(eventClassIDList);

			for (int classIndex = 0; classIndex < classIDArray.length; ++classIndex) {
				EventClassProperties eventClass;

				String classKey = EVENT_CLASS_KEY_PREFIX + classIDArray[classIndex];

				try {
					// A lookup that throws means the class is not yet in the container, so a new
					// one with this ID is created and added.
					eventClass = eventPropertiesContainer.getClass("Id", classIDArray[classIndex]);
				} catch (Exception ex) {
					eventClass = new EventClassProperties(classIDArray[classIndex]);
					eventPropertiesContainer.addClass(eventClass);
				}

				int classEventMode = launchConfiguration.getAttribute(classKey, 0);

				try {
					eventClass.setPropertyData("Mode", classEventMode);
				} catch (Exception ex) {
					eventClass.addProperty("Mode", classEventMode,	true, LoggerEventsContribution.CLASS_LOG_MODES);
				}

				String eventList = launchConfiguration.getAttribute(classKey + EVENT_LIST_KEY_POSTFIX, "");
				int[] eventArray = stringToArray(eventList);
				for (int eventIndex = 0; eventIndex < eventArray.length; ++eventIndex) {
					EventProperties event;

					try {
						// Same find-or-create rule as for classes, applied to events within this
						// class.
						event = (EventProperties) eventClass.getEvent("Id", eventArray[eventIndex]);
					} catch (Exception ex) {
						event = new EventProperties(eventArray[eventIndex]);
						eventClass.addEvent(event);
					}

					int eventMode = launchConfiguration.getAttribute(classKey + EVENT_KEY_PREFIX + eventArray[eventIndex], 0);

					try {
						event.setPropertyData("Mode", eventMode);
					} catch (Exception ex) {
						event.addProperty("Mode", eventMode, true, LoggerEventsContribution.EVENT_LOG_MODES);
					}
				}

			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Classes and events are walked by index, so the ID lists come out in container order; each
	 * event mode is written before its class's event list, and the class list is written last.
	 */
	protected static void fillLaunchConfigurationFromProperties(
			EventPropertiesContainer defaultPropertiesContainer, ILaunchConfigurationWorkingCopy configuration) {
		int classCount = defaultPropertiesContainer.getTotalClasses();

		configuration.setAttribute(GLOBAL_MODE, defaultPropertiesContainer.getPropertyDataInt("Mode"));

		int[] classIDArray = new int[classCount];
		for (int classIndex = 0; classIndex < classCount; ++classIndex) {
			EventClassProperties mpClass = defaultPropertiesContainer.getClass(classIndex);
			classIDArray[classIndex] = mpClass.getPropertyDataInt("Id");
			String classKey = EVENT_CLASS_KEY_PREFIX + classIDArray[classIndex];

			configuration.setAttribute(classKey, mpClass.getPropertyDataInt("Mode"));

			int eventCount = mpClass.getTotalEvents();
			int[] eventArray = new int[eventCount];
			for (int eventIndex = 0; eventIndex < eventCount; ++eventIndex) {
				EventProperties event = (EventProperties) mpClass.getEvent(eventIndex);
				eventArray[eventIndex] = event.getPropertyDataInt("Id");
				int eventMode = event.getPropertyDataInt("Mode");
				configuration.setAttribute(classKey + EVENT_KEY_PREFIX + eventArray[eventIndex], eventMode);
			}
			configuration.setAttribute(classKey + EVENT_LIST_KEY_POSTFIX, arrayToString(eventArray));
		}
		configuration.setAttribute(
				EVENT_CLASS_LIST_KEY, arrayToString(classIDArray));
	}

	/**
	 * Joins the values with commas and no spaces, e.g. {3, 5} gives "3,5"; an empty array gives
	 * "".
	 */
	protected static String arrayToString(int[] array) {
		StringBuffer buffer = new StringBuffer();
		for (int count = 0; count < array.length; ++count) {
			if (count > 0)
				buffer.append(",");
			buffer.append(array[count]);
		}
		return buffer.toString();

	}

	/**
	 * Reverses arrayToString. StringTokenizer skips empty tokens, so "" gives an empty array and
	 * "3,,5" gives {3, 5}. A token with spaces, such as " 5", makes parseInt throw
	 * NumberFormatException.
	 */
	protected static int[] stringToArray(String s) {
		StringTokenizer tokenizer = new StringTokenizer(s, ",");
		int[] array = new int[tokenizer.countTokens()];
		int index = 0;
		while (tokenizer.hasMoreTokens())
			array[index++] = Integer.parseInt(tokenizer.nextToken());
		return array;
	}

	/**
	 * Loads a configuration's filter attributes into a caller-supplied container, using the same
	 * rules as initializeFrom but without listeners or UI.
	 */
	public static void fillLoggerProperties(EventPropertiesContainer properties,
			ILaunchConfiguration configuration) {
		// fill event properties from configuration
		fillEventPropertiesFromConfiguration(
				properties, configuration);
	}

	/**
	 * The image comes from the SystemProfilerUIPlugin registry under the key FILTER_IMAGE.
	 */
	public Image getImage() {
		return SystemProfilerUIPlugin.getDefault().getImageRegistry().get("FILTER_IMAGE");
	}

	public void dispose() {
		super.dispose();
	}

}
