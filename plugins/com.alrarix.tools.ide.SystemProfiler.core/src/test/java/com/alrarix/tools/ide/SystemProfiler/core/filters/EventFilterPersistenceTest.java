/*
 * Writes a dynamic event filter's reject entries into an XML memento, parses them back, and checks
 * the result under the same data key.
 */
package com.alrarix.tools.ide.SystemProfiler.core.filters;

import static org.junit.Assert.assertArrayEquals;

import org.eclipse.ui.XMLMemento;
import org.junit.Test;

/**
 * Event filters saved by name are read back as the same entries.
 */
public class EventFilterPersistenceTest {

	@Test
	public void savedEventFilterReadsBackEqual() {
		Object[] rejects = { new EventFilterPersistenceParticipant.EventFilterPersistData("Running", "Process and Thread") };
		DynamicEventFilter filter = new DynamicEventFilter();
		filter.setFilterData(DynamicEventFilter.EVENT_PERSIST_DATA_KEY, rejects);

		EventFilterPersistenceParticipant participant = new EventFilterPersistenceParticipant();
		XMLMemento root = XMLMemento.createWriteRoot("filter");
		participant.serialize(filter, root);
		// parse reads the same in-memory root that serialize filled, so the entries are never
		// turned into text between the two calls.
		ITraceFilterWithData read = (ITraceFilterWithData) participant.parse(root);

		// assertArrayEquals compares entries with equals, so the parsed entries can be new
		// objects.
		assertArrayEquals(rejects, read.getFilterData(DynamicEventFilter.EVENT_PERSIST_DATA_KEY));
	}
}
