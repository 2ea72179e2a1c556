/*
 * Attaches a PropertiesEventDataExtractor to the compound extractor for each non-null trace event.
 * That extractor reads its format strings from an event properties container. The container comes
 * from the manager's event provider, or from the global properties looked up by name when the
 * manager has no provider. If neither yields a container, the compound extractor is left
 * unchanged.
 */
package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.builtin;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.CompoundDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataExtractionManager;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractorContribution;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;

public class PropertiesEventDataExtractorContribution implements
		IDataExtractorContribution {

	public PropertiesEventDataExtractorContribution() {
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
		// TODO should not have to use a context name
		EventPropertiesContainer container = null;
		ITraceEventProvider provider = manager.getEventProvider();
		// Without a provider, a failed lookup or a result of another type is caught here and
		// leaves container null, which ends the method below.
		if (provider == null) {
			try {
				container = (EventPropertiesContainer) SystemProfilerProperties
						.getProperties("com.alrarix.tools.ide.SystemProfiler.core.properties.events");
			} catch (Exception exception) {
			}
		} else {
			container = provider.getEventPropertiesContainer();
		}
		if (container == null)
			return;
		int eventClass = event.getClassId();
		int eventCode = event.getEventId();
		// The event's own provider is passed, not the manager's. When it is non-null, the new
		// extractor removes its property listeners once that provider is disposed.
		PropertiesEventDataExtractor ex = new PropertiesEventDataExtractor(
				container, eventClass, eventCode, event.getEventProvider());
		// The new extractor is added on each call, so calling twice for the same event adds two
		// extractors.
		extractor.addDataExtractor(ex);
	}

}
