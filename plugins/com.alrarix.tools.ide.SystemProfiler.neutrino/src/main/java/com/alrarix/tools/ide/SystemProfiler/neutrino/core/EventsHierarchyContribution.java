/*
 * Builds the Neutrino event hierarchy: seven event classes, each with a display name. Every class
 * except the user class also gets one event per id from its QNX id table, named by that table's
 * toString. Kernel calls get three events per id, for enter, exit and interrupt. Each class is
 * added to the container once all its events are attached. EventDataFormatContribution later uses
 * the id constants declared here to find the classes again.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core;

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

public class EventsHierarchyContribution implements
		ISystemProfilerPropertiesContribution {
	/**
	 * Class ids passed to EventClassProperties; EventDataFormatContribution finds classes by these
	 * constants, and NeutrinoIPCTracker and QNXEventAccessor test the values 7 and 3 as literals,
	 * so renumbering means changing those users too.
	 */
	public static final int CONTROL_ID = 1;
	public static final int KER_CALLS_ID = 2;
	public static final int INTERRUPTS_ID = 3;
	public static final int PROCESS_THREAD_ID = 4;
	public static final int SYSTEM_ID = 5;
	public static final int USER_ID = 6;
	public static final int COMMUNICATION_ID = 7;

	public void contribute(SystemProfilerProperties p) {
		// Same cast as in EventDataFormatContribution: p must be an EventPropertiesContainer.
		EventPropertiesContainer properties = (EventPropertiesContainer) p;
		EventClassProperties clazz = new EventClassProperties(
				EventsHierarchyContribution.CONTROL_ID);
		EventProperties event;
		clazz.addProperty("Name", "Control Events", false); //$NON-NLS-1$ //$NON-NLS-2$
		// The event id and its name both come from the same entry of the id table, so each event
		// is named after its own id.
		for (int i = 0; i < QNXControl.control_ids.length; i++) {
			event = new EventProperties(QNXControl.control_ids[i]);
			event.addProperty("Name", QNXControl //$NON-NLS-1$
					.toString(QNXControl.control_ids[i]), false);
			clazz.addEvent(event);
		}
		properties.addClass(clazz);

		clazz = new EventClassProperties(EventsHierarchyContribution.KER_CALLS_ID);
		clazz.addProperty("Name", "Kernel Calls", false); //$NON-NLS-1$ //$NON-NLS-2$
		// Exit events are numbered 128 above the enter id and interrupt events 256 above it, so
		// kernel call id 5 yields events 5, 133 and 261; the three ranges stay apart only while
		// every id in ker_call_ids is below 128.
		int enterToExit = 128;
		int intToExit = enterToExit * 2;
		for (int i = 0; i < QNXKerCalls.ker_call_ids.length; i++) {
			event = new EventProperties(QNXKerCalls.ker_call_ids[i]);
			event.addProperty("Name", QNXKerCalls //$NON-NLS-1$
					.toString(QNXKerCalls.ker_call_ids[i])
					+ " Enter", false); //$NON-NLS-1$
			clazz.addEvent(event);
			// exit event
			event = new EventProperties(QNXKerCalls.ker_call_ids[i]
					+ enterToExit);
			event.addProperty("Name", QNXKerCalls //$NON-NLS-1$
					.toString(QNXKerCalls.ker_call_ids[i])
					+ " Exit", false); //$NON-NLS-1$
			clazz.addEvent(event);
			// interrupt call
			event = new EventProperties(QNXKerCalls.ker_call_ids[i] + intToExit);
			event.addProperty("Name", QNXKerCalls //$NON-NLS-1$
					.toString(QNXKerCalls.ker_call_ids[i])
					+ " Int", false); //$NON-NLS-1$
			clazz.addEvent(event);
		}
		properties.addClass(clazz);

		clazz = new EventClassProperties(
				EventsHierarchyContribution.INTERRUPTS_ID);
		clazz.addProperty("Name", "Interrupts", false); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < QNXInterrupts.interrupts_ids.length; i++) {
			event = new EventProperties(QNXInterrupts.interrupts_ids[i]);
			event.addProperty("Name", QNXInterrupts //$NON-NLS-1$
					.toString(QNXInterrupts.interrupts_ids[i]), false);
			clazz.addEvent(event);
		}
		properties.addClass(clazz);

		clazz = new EventClassProperties(
				EventsHierarchyContribution.PROCESS_THREAD_ID);
		clazz.addProperty("Name", "Process and Thread", false); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < QNXProcessThread.process_thread_ids.length; i++) {
			event = new EventProperties(QNXProcessThread.process_thread_ids[i]);
			event.addProperty("Name", QNXProcessThread //$NON-NLS-1$
					.toString(QNXProcessThread.process_thread_ids[i]), false);
			clazz.addEvent(event);
		}
		properties.addClass(clazz);

		clazz = new EventClassProperties(
				EventsHierarchyContribution.SYSTEM_ID);
		clazz.addProperty("Name", "System", false); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < QNXSystem.system_ids.length; i++) {
			event = new EventProperties(QNXSystem.system_ids[i]);
			event.addProperty("Name", QNXSystem //$NON-NLS-1$
					.toString(QNXSystem.system_ids[i]), false);
			clazz.addEvent(event);
		}
		properties.addClass(clazz);

		// The user class gets only a name and no events here.
		clazz = new EventClassProperties(
				EventsHierarchyContribution.USER_ID);
		clazz.addProperty("Name", "User", false); //$NON-NLS-1$ //$NON-NLS-2$
		properties.addClass(clazz);

		clazz = new EventClassProperties(
				EventsHierarchyContribution.COMMUNICATION_ID);
		clazz.addProperty("Name", "Communication", false); //$NON-NLS-1$ //$NON-NLS-2$
		for (int i = 0; i < QNXCommunication.communication_ids.length; i++) {
			event = new EventProperties(QNXCommunication.communication_ids[i]);
			event.addProperty("Name", QNXCommunication //$NON-NLS-1$
					.toString(QNXCommunication.communication_ids[i]), false);
			clazz.addEvent(event);
		}
		properties.addClass(clazz);
	}

	/**
	 * Nothing to load; all content is produced by contribute.
	 */
	public void loadDefaults(SystemProfilerProperties p) {
	}
}
