package com.alrarix.tools.ide.SystemProfiler.neutrino.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.NeutrinoTraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.builtin.PropertiesEventDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.ide.SystemProfiler.neutrino.ui.StatesColorsContribution;

import org.junit.Before;
import org.junit.Test;

/**
 * Kernel event classes, names, payload formats and state colours as the contributions build them.
 */
// EventsHierarchyContribution names the kernel events as the Properties xp has it contribute
public class EventNamingTest {

	EventPropertiesContainer events;

	@Before
	public void contribute() {
		events = new EventPropertiesContainer();
		new EventsHierarchyContribution().contribute(events);
		new EventDataFormatContribution().contribute(events);
		new StatesColorsContribution().contribute(events);
	}

	@Test
	public void kernelEventsHaveNamesAndFormats() {
		NeutrinoTraceEventNameInterpreter names = new NeutrinoTraceEventNameInterpreter(events);
		assertEquals("Interrupts", names.getClassString(EventsHierarchyContribution.INTERRUPTS_ID));
		assertEquals("Running", names.getEventString(4, 1));
		assertEquals("Create Process Name", names.getEventString(4, 192));
		// kernel calls: enter at the call id, exit at id + 128
		assertEquals(names.getEventString(2, 11).replace("Enter", "Exit"), names.getEventString(2, 11 + 128));
		// ids no table names fall back to the generic form, which reads back
		assertEquals("User Event 7", names.getEventString(6, 7));
		assertEquals(7, names.getEventId("User", "User Event 7"));

		byte[] processName = { 1, 0, 0, 0, 100, 0, 0, 0, 'a', 'p', 'p', 0, 0, 0, 0, 0 };
		PropertiesEventDataExtractor extractor = new PropertiesEventDataExtractor(events, 4, 192, null);
		assertEquals(1L, extractor.getDataResult("ppid", processName, 0, true).getData());
		assertEquals("app", extractor.getDataResult("name", processName, 0, true).getData());
		assertNull(extractor.getDataResult("tid", processName, 0, true));
	}

	@Test
	public void threadStatesCarryLineColourAndThickness() {
		assertEquals(12, events.getEventClassProperties(4).getEventProperties(1)
				.getPropertyDataInt(StatesColorsContribution.STATE_HEIGHT));
		assertEquals(2, events.getEventClassProperties(4).getEventProperties(5)
				.getPropertyDataInt(StatesColorsContribution.STATE_HEIGHT));
	}
}
