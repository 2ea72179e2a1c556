/*
 * Reads and writes trace filter definitions as XML, handing each filter's data to persistence
 * participants that are loaded from an extension point. The singleton is created lazily, and its
 * init builds the participant map once, keyed by each extension's name attribute. exportFilters
 * writes one filter element per definition, with a filterData child for each participant.
 * importFilters matches each child's type attribute back to a participant in that same map. Both
 * importFilters and getNewDefaultFilter turn participant filters into applier adjustments for each
 * scope bit. Read and write errors are logged rather than thrown.
 */
package com.alrarix.tools.ide.SystemProfiler.core.filters;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.XMLMemento;

/**
 * Manages the persistence of trace filters.
 * 
 */
public class TraceFilterPersistenceManager {
	
	/** XML elements and attributes */
	private static final String XML_ROOT_ELEMENT = "filterSettings"; //$NON-NLS-1$
	private static final String XML_FILTER_ELEMENT = "filter"; //$NON-NLS-1$
	private static final String XML_FILTER_ELEMENT_NAME_ATTRIBUTE = "name"; //$NON-NLS-1$
	private static final String XML_FILTER_DATA_ELEMENT = "filterData"; //$NON-NLS-1$
	/**
	 * The type attribute stores the participant's map key, which importFilters uses to find the
	 * participant that parses that child.
	 */
	private static final String XML_FILTER_DATA_ELEMENT_TYPE_ATTRIBUTE = "type"; //$NON-NLS-1$
	
	/**
	 * The singleton instance of this manager
	 */
	private static TraceFilterPersistenceManager INSTANCE = null;
	
	/**
	 * Set of persistence participants. The map is indexed by the participant
	 * name, and the values are ITraceFilterPersistenceParticipants themselves.
	 */
	private Map participants;
	
	/**
	 * Hidden constructor for singleton.
	 */
	private TraceFilterPersistenceManager() {
		init();
	}
	
	/**
	 * @return the singleton instance.
	 */
	public static TraceFilterPersistenceManager getInstance() {
		// The first call also runs init, which reads the extension registry; later calls reuse
		// that participant map.
		if (INSTANCE == null) {
			INSTANCE = new TraceFilterPersistenceManager();
		}
		
		return INSTANCE;
	}
	
	/**
	 * Saves the given trace filters to the given file.
	 * @param filterDefinitions
	 * @param file The file to save filters to.
	 */
	public void exportFilters(Collection filterDefinitions, File file) {
		XMLMemento root = XMLMemento.createWriteRoot(XML_ROOT_ELEMENT);
		
		Iterator it = filterDefinitions.iterator();
		while (it.hasNext()) {
			ITraceFilterManager.TraceFilterDefinition filterDefinition = (ITraceFilterManager.TraceFilterDefinition)it.next();
			
			IMemento filter = root.createChild(XML_FILTER_ELEMENT);
			filter.putString(XML_FILTER_ELEMENT_NAME_ATTRIBUTE, filterDefinition.getName());
			
			// Each participant writes a filterData child for each definition, so a filter element
			// has as many children as there are loaded participants, in HashMap iteration order.
			Iterator it2 = participants.entrySet().iterator();
			while (it2.hasNext()) {
				Map.Entry entry = (Map.Entry)it2.next();
				
				String participantName = (String)entry.getKey();
				ITraceFilterPersistenceParticipant participant = 
					(ITraceFilterPersistenceParticipant)entry.getValue();
				
				IMemento filterData = filter.createChild(XML_FILTER_DATA_ELEMENT);
				filterData.putString(XML_FILTER_DATA_ELEMENT_TYPE_ATTRIBUTE,participantName);
				
				participant.serialize(filterDefinition.getFilter(), filterData);
			}
		}
		
		// The writer is closed even when saving fails; an IOException is only logged, so callers
		// such as saveFilters cannot tell the file was not written.
		try (Writer writer = new FileWriter(file)) {
			root.save(writer);
		} catch (IOException ioe) {
			SystemProfilerCorePlugin.log(ioe);
		}
	}
	
	/**
	 * @param file The file name to import filters from.
	 * @return The imported filter definitions.
	 */
	public Collection importFilters(File file) {
		List results = new ArrayList();
		
		// A missing or malformed file is caught below and logged, so the list is returned empty or
		// holding only the definitions built before the failure; TraceFilterManager.init then
		// falls back to the passthrough filter if nothing was loaded.
		try (FileReader reader = new FileReader(file)) {
			IMemento memento = XMLMemento.createReadRoot(reader);
			IMemento[] filters = memento.getChildren(XML_FILTER_ELEMENT);
			
			for (int i = 0; i < filters.length; i++) {
				String name = filters[i].getString(XML_FILTER_ELEMENT_NAME_ATTRIBUTE);
				
				ITraceFilterManager.TraceFilterDefinition definition = new ITraceFilterManager.TraceFilterDefinition(name);
								
				List filterAdjustments = new ArrayList();
				
				boolean foundElementFilter = false;
				boolean foundEventFilter = false;
				IMemento[] filterData = filters[i].getChildren(XML_FILTER_DATA_ELEMENT);
				for (int j = 0; j < filterData.length; j++) {
					ITraceFilterPersistenceParticipant participant = 
						(ITraceFilterPersistenceParticipant)participants.get(
								filterData[j].getString(XML_FILTER_DATA_ELEMENT_TYPE_ATTRIBUTE));
					// A type with no registered participant is logged and skipped, and the other
					// children of the same filter are still processed.
					if (participant != null) {
						ITraceFilter currentFilter = participant.parse(filterData[j]);
						if (currentFilter != null) {
							// element scope
							if ((1 & participant.getFilteringScope()) != 0) {
								filterAdjustments.add(new ITraceFilterApplier.FilterAdjustment(
										currentFilter, foundElementFilter ? 4 : 3, 1));
								foundElementFilter = true;
							}
							// event scope
							if ((2 & participant.getFilteringScope()) != 0) {
								filterAdjustments.add(new ITraceFilterApplier.FilterAdjustment(
										currentFilter, foundEventFilter ? 4 : 3, 2));
								foundEventFilter = true;
							}
						}
					} else {
						SystemProfilerCorePlugin.log("Unable to locate trace filter persistence" +  //$NON-NLS-1$
								" participant to parse " + filterData[j].getString(XML_FILTER_DATA_ELEMENT_TYPE_ATTRIBUTE)); //$NON-NLS-1$
					}
				}
				
				// The adjustments are applied in a single call after all children are parsed, in
				// the order the filterData children appear in the file.
				definition.getFilterApplier().adjustFilters(
						(ITraceFilterApplier.FilterAdjustment[])filterAdjustments.toArray(
								new ITraceFilterApplier.FilterAdjustment[filterAdjustments.size()]));
				
				results.add(definition);
			}
		} catch (Exception e) {
			SystemProfilerCorePlugin.log(e);
		}
		
		return results;
	}
	
	/**
	 * @return a new trace filter instance that has been configured with all
	 * information that the trace filter persistence participants have 
	 * provided. This can be thought of as the combination of all known filters
	 * to all participants.
	 */
	public ITraceFilterWithData getNewDefaultFilter() {
		// Builds the filter with the same first-3-then-4 scheme as importFilters, but from each
		// participant's default filter, in HashMap order; with no participants it is adjusted with
		// an empty array.
		StackedTraceFilter result = new StackedTraceFilter(true);
		
		List filterAdjustments = new ArrayList();
		
		boolean foundElementFilter = false;
		boolean foundEventFilter = false;
		Iterator it = participants.values().iterator();
		while (it.hasNext()) {
			ITraceFilterPersistenceParticipant participant = 
				(ITraceFilterPersistenceParticipant)it.next();
			
			ITraceFilter currentFilter = participant.getDefaultFilter();
			
			// element scope
			if ((1 & participant.getFilteringScope()) != 0) {
				filterAdjustments.add(new ITraceFilterApplier.FilterAdjustment(
						currentFilter, foundElementFilter ? 4 : 3, 1));
				foundElementFilter = true;
			}
			// event scope
			if ((2 & participant.getFilteringScope()) != 0) {
				filterAdjustments.add(new ITraceFilterApplier.FilterAdjustment(
						currentFilter, foundEventFilter ? 4 : 3, 2));
				foundEventFilter = true;
			}
		}
		
		result.adjustFilters(
				(ITraceFilterApplier.FilterAdjustment[])filterAdjustments.toArray(
						new ITraceFilterApplier.FilterAdjustment[filterAdjustments.size()]));
		return result;
	}
	
	/**
	 * Initializes extension point information.
	 */
	private void init() {
		IConfigurationElement[] elements = null;
		
		try {
			// Any exception during the lookup, including the one thrown when the registry returns
			// no extension point, leaves the map empty instead of failing construction.
			elements = Platform.getExtensionRegistry().getExtensionPoint(
					"com.alrarix.tools.ide.SystemProfiler.core.FilterPersistence").getConfigurationElements(); //$NON-NLS-1$
		} catch (Exception e) {
			elements = null;
		}

		
		if (elements == null || elements.length == 0) {
			participants = new HashMap(0);
			return;
		}
		
		participants = new HashMap(elements.length);
		for (int i = 0; i < elements.length; i++) {
			String extName = elements[i].getAttribute("name"); //$NON-NLS-1$
			ITraceFilterPersistenceParticipant participant;
			try {
				// A participant whose class cannot be instantiated is logged and left out. When
				// two extensions share a name, the later put replaces the earlier one.
				participant = (ITraceFilterPersistenceParticipant)elements[i].createExecutableExtension("class"); //$NON-NLS-1$
			} catch (Exception e) {
				SystemProfilerCorePlugin.log("Can't load participant "+extName); //$NON-NLS-1$
				continue;
			}
			
			participants.put(extName, participant);
		}
	}
}
