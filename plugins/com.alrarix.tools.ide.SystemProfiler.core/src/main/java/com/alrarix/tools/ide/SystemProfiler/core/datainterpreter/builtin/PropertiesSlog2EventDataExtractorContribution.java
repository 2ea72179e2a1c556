/*
 * Adds a Slog2EventDataExtractor to the compound extractor, but only for events with class 0x05
 * and code 0x0C. A null event, or any other class and code, is skipped. The event properties
 * container is found the same way as for the general properties extractor: from the manager's
 * event provider, or from the global properties by name when there is no provider.
 */
package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.builtin;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.CompoundDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataExtractionManager;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractorContribution;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;

public class PropertiesSlog2EventDataExtractorContribution implements
		IDataExtractorContribution {

	public PropertiesSlog2EventDataExtractorContribution() {
	}

	/**
	 * @param manager
	 * @param extractor
	 * @param event
	 */
	@Override
	public void initializeDataExtractor(DataExtractionManager manager,
			CompoundDataExtractor extractor, TraceEvent event) {
		if (event == null)
			return;
		int eventClass = event.getClassId();
		int eventCode = event.getEventId();

		// The class and code check runs before any container lookup, so skipped events never touch
		// the properties.
		if (!(eventClass == 0x05 && eventCode == 0x0C))
			return;

		// TODO should not have to use a context name
		EventPropertiesContainer container = null;
		ITraceEventProvider provider = manager.getEventProvider();
		if (provider == null) {
			try {
				// A failed lookup or a result of another type is caught, leaving container null.
				container = (EventPropertiesContainer) SystemProfilerProperties
						.getProperties("com.alrarix.tools.ide.SystemProfiler.core.properties.events");
			} catch (Exception exception) {
			}
		} else {
			container = provider.getEventPropertiesContainer();
		}
		// With no container, no extractor is added.
		if (container == null)
			return;

		// The event's own provider is passed along here, not the manager's.
		Slog2EventDataExtractor ex = new Slog2EventDataExtractor(container,
				eventClass, eventCode, event.getEventProvider());
		extractor.addDataExtractor(ex);
	}
}
