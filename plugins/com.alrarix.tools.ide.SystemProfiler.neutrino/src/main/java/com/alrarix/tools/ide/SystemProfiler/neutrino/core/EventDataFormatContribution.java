/*
 * Attaches data-format strings to events that are already in the event properties container. For
 * each event group it finds the class by an id constant from EventsHierarchyContribution and walks
 * the same QNX id table that contribution uses. It then asks that table for each id's format and
 * stores the result on the event. A group whose class can't be found, an event that can't be
 * found, or an id with no format is skipped, so formats are recorded only where the hierarchy is
 * already present.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core;

import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.builtin.PropertiesEventDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.properties.ISystemProfilerPropertiesContribution;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.utils.nto.QNXCommunication;
import com.alrarix.tools.utils.nto.QNXControl;
import com.alrarix.tools.utils.nto.QNXInterrupts;
import com.alrarix.tools.utils.nto.QNXKerCalls;
import com.alrarix.tools.utils.nto.QNXProcessThread;
import com.alrarix.tools.utils.nto.QNXSystem;

public class EventDataFormatContribution implements
		ISystemProfilerPropertiesContribution {
	/**
	 * Property key for formats that are not new-style strings; new-style ones go under the two
	 * mode-specific keys set in setDataFormat.
	 */
	public static final String DATA_FORMAT = "simpledata"; //$NON-NLS-1$

	public void contribute(SystemProfilerProperties p) {
		// The cast assumes the caller passes an EventPropertiesContainer; any other properties
		// object fails here with a ClassCastException.
		EventPropertiesContainer properties = (EventPropertiesContainer) p;
		EventClassProperties clazz = null;

		// Kernel Calls
		if ((clazz = getClassContainer(properties, EventsHierarchyContribution.KER_CALLS_ID)) != null) {
			for (int i = 0; i < QNXKerCalls.ker_call_ids.length; i++) {
				int id = QNXKerCalls.ker_call_ids[i];
				setDataFormat(clazz, id, QNXKerCalls.getDataFormat(id));
				// Exit events sit 128 above their enter event, the same offset
				// EventsHierarchyContribution uses, so id 5 also gets the format looked up for
				// event 133.
				id = QNXKerCalls.ker_call_ids[i] + 128;
				setDataFormat(clazz, id, QNXKerCalls.getDataFormat(id));
			}
		}

		// Interrupts
		if ((clazz = getClassContainer(properties, EventsHierarchyContribution.INTERRUPTS_ID)) != null) {
			for (int i = 0; i < QNXInterrupts.interrupts_ids.length; i++) {
				int id = QNXInterrupts.interrupts_ids[i];
				setDataFormat(clazz, id, QNXInterrupts.getDataFormat(id));
			}
		}

		// IPC
		if ((clazz = getClassContainer(properties, EventsHierarchyContribution.COMMUNICATION_ID)) != null) {
			for (int i = 0; i < QNXCommunication.communication_ids.length; i++) {
				int id = QNXCommunication.communication_ids[i];
				setDataFormat(clazz, id, QNXCommunication.getDataFormat(id));
			}
		}

		// Process/Thread
		if ((clazz = getClassContainer(properties, EventsHierarchyContribution.PROCESS_THREAD_ID)) != null) {
			for (int i = 0; i < QNXProcessThread.process_thread_ids.length; i++) {
				int id = QNXProcessThread.process_thread_ids[i];
				setDataFormat(clazz, id, QNXProcessThread.getDataFormat(id));
			}
		}

		// System
		if ((clazz = getClassContainer(properties, EventsHierarchyContribution.SYSTEM_ID)) != null) {
			for (int i = 0; i < QNXSystem.system_ids.length; i++) {
				int id = QNXSystem.system_ids[i];
				setDataFormat(clazz, id, QNXSystem.getDataFormat(id));
			}
		}

		// Control
		if ((clazz = getClassContainer(properties, EventsHierarchyContribution.CONTROL_ID)) != null) {
			for (int i = 0; i < QNXControl.control_ids.length; i++) {
				int id = QNXControl.control_ids[i];
				setDataFormat(clazz, id, QNXControl.getDataFormat(id));
			}
		}
	}

	public void loadDefaults(SystemProfilerProperties p) {
	}

	/**
	 * Any exception from the lookup is swallowed and reported as null, which makes contribute skip
	 * that whole group.
	 */
	protected EventClassProperties getClassContainer(
			EventPropertiesContainer container, int id) {
		EventClassProperties clazz = null;
		try {
			clazz = container.getClass("Id", id); //$NON-NLS-1$
		} catch (Exception e) {
		}
		return clazz;
	}

	protected void setDataFormat(EventClassProperties properties, int eventID,
			String dataFormat) {
		// A null format means the table has none for this id, so nothing is written.
		if (dataFormat == null) {
			return;
		}
		EventProperties event = null;
		try {
			event = (EventProperties) properties.getEvent(
					"Id", eventID); //$NON-NLS-1$
		} catch (Exception e) {
			// If the event lookup throws, this id is left without a format and the caller carries
			// on with the next id.
			return;
		}
		// New-style format strings are stored under both the fmode and wmode keys with the same
		// value; every other string goes under DATA_FORMAT.
		if (PropertiesEventDataExtractor.isNewFormatStyleString(dataFormat)) {
			event.addProperty("fmode-dataformat", dataFormat, true); //$NON-NLS-1$
			event.addProperty("wmode-dataformat", dataFormat, true); //$NON-NLS-1$
		} else
			event.addProperty(DATA_FORMAT, dataFormat, true);
	}
}
