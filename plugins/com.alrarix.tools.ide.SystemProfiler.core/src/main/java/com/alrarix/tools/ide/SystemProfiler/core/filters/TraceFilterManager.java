package com.alrarix.tools.ide.SystemProfiler.core.filters;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;

/**
 * Manages the various filters that get applied to trace fixtures by the profiling
 * engine.
 * 
 */
public class TraceFilterManager implements ITraceFilterManager, ITraceFilterChangeListener {
	
	/**
	 * Location of where filter information is stored in the workspace
	 */
	private static final IPath WORKSPACE_FILTER_STORE_LOCATION = SystemProfilerCorePlugin.getDefault().getStateLocation();
	
	/**
	 * The name of the file (within WORKSPACE_FILTER_STORE_LOCATION) used to store
	 * filter information for the workspace.
	 */
	private static final String WORKSPACE_FILTER_STORE_FILENAME = "filters.xml";
	
	/**
	 * The singleton instance of this manager
	 */
	private static ITraceFilterManager INSTANCE = null;
	
	/**
	 * The currently defined filters - map of name (String) to 
	 * TraceFilterDefinition objects.
	 */
	private Map traceFilterDefinitions = null;
	
	/**
	 * Allows clients to keep track of changes to the set of
	 * defined trace filters.
	 */
	private List listeners = null;
	
	/**
	 * Private constructor to create the singleton instance of this manager.
	 */
	private TraceFilterManager() {
		// Filters are loaded from the workspace file only here. reinitSingleton() is the only way
		// to have a later getInstance() reload them.
		init();
	}
	
	/**
	 * @return an instance of the singleton manager.
	 */
	public static ITraceFilterManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new TraceFilterManager();
		}
		
		return INSTANCE;
	}
	
	/**
	 * @return a Collection of TraceFilterDefinition objects
	 */
	public Collection getTraceFilters() {
		// Returns a copy, so callers can iterate while filters are added or removed. The
		// definitions inside are the shared instances.
		return new ArrayList(traceFilterDefinitions.values());
	}
	
	/**
	 * @param name The name of the filter definition of interest.
	 * @return The trace filter definition matching the given name, or null
	 * if no such filter definition exists.
	 */
	public TraceFilterDefinition getTraceFilter(String name) {
		return (TraceFilterDefinition)traceFilterDefinitions.get(name);
	}
	
	/**
	 * Common 'addFilter()' behaviour that isolates managing the data structure
	 * and notifying listeners.
	 * @param filterDefinition The filter to add.
	 */
	private void addFilter(TraceFilterDefinition filterDefinition) {
		// Every caller checks for a name clash first. Without that check, put() would replace the
		// existing definition without notice.
		traceFilterDefinitions.put(filterDefinition.getName(), filterDefinition);
		// Registering here lets edits to the filter's data reach manager listeners through
		// filterChange().
		filterDefinition.getFilter().addFilterChangeListener(this);
		
		// The list is null whenever no listener is registered; see removeListener().
		if (listeners != null) {
			Iterator it = listeners.iterator();
			while (it.hasNext()) {
				((ITraceFilterManagerListener)it.next()).filterAdded(filterDefinition);
			}
		}
	}
	
	/**
	 * Adds a new filter with the given name only if that name is not already
	 * in use.
	 * @param name The name of the new filter.
	 * @return The new filter if it was created, or the existing filter if the
	 * given name was already in use.
	 */
	public TraceFilterDefinition addFilter(String name) {
		// When the name is taken, the existing definition is returned and no filterAdded event
		// fires.
		TraceFilterDefinition filterDefinition = (TraceFilterDefinition)traceFilterDefinitions.get(name);
		
		if (filterDefinition == null) {
			filterDefinition = new TraceFilterDefinition(name);
			addFilter(filterDefinition);
		}
		
		return filterDefinition;
	}
	
	/**
	 * Removes the named trace filter only if there is at least one other trace filter
	 * definition.
	 * @param filterName The name of the filter definition to remove. 
	 */
	public void removeFilter(String filterName) {
		// Keeps at least one definition, which init() always creates. The size check runs before
		// the lookup, so with a single definition even an unknown name returns here.
		if (traceFilterDefinitions.size() == 1) {
			return;
		}
		
		TraceFilterDefinition filterDefinition = 
			(TraceFilterDefinition)traceFilterDefinitions.remove(filterName);
		
		// An unknown name changes nothing and notifies no one.
		if (filterDefinition != null) {
			filterDefinition.getFilter().removeFilterChangeListener(this);
			
			if (listeners != null) {
				Iterator it = listeners.iterator();
				while (it.hasNext()) {
					((ITraceFilterManagerListener)it.next()).filterRemoved(filterDefinition);
				}
			}
		}
	}
	
	/**
	 * Creates a near copy of the given filter.
	 * @param filterDefinition The filter to duplicate.
	 * @param newName The name of the newly created filter.
	 */
	public void duplicateFilter(TraceFilterDefinition filterDefinition, String newName) {
		// Both checks are by name. On either failure the call logs and returns with nothing added.
		String filterName = filterDefinition.getName();
		
		if (!traceFilterDefinitions.containsKey(filterName)) {
			SystemProfilerCorePlugin.log(
					"Attempted to duplicate filter " //$NON-NLS-1$
					+ filterName + " but it does not exist.");
			return;
		} else if (traceFilterDefinitions.containsKey(newName)) {
			SystemProfilerCorePlugin.log(
					"Attempted to duplicate filter " //$NON-NLS-1$
					+ filterName + " with name " + newName //$NON-NLS-1$
					+ " but an existing filter already uses that name"); //$NON-NLS-1$
			return;
		}
		
		ITraceFilterWithData filter = (ITraceFilterWithData)filterDefinition.getFilter().clone();
		TraceFilterDefinition newDefinition = new TraceFilterDefinition(newName,filter);
		// Going through addFilter() gives the copy the change listener and fires filterAdded.
		addFilter(newDefinition);
	}
	
	/**
	 * Creates a new filter by combining all given ones.
	 * @param filterDefinitions The collection of TraceFilterDefinition objects to combine
	 * @param newName The name to use for the new filter.
	 */
	public void combineFilters(Collection filterDefinitions, String newName) {
		// The name is checked before the count, so a taken name is reported even when too few
		// filters are given.
		TraceFilterDefinition existingFilter = (TraceFilterDefinition)traceFilterDefinitions.get(newName);
		
		if (existingFilter != null) {
			SystemProfilerCorePlugin.log( 
					"Attempted to combine filters but given name" //$NON-NLS-1$ 
					+ newName + " already exists."); //$NON-NLS-1$
			return;
		}
		
		if (filterDefinitions.size() < 2) { 
			SystemProfilerCorePlugin.log("Insufficient number of filters provided for combine."); //$NON-NLS-1$
			return;
		}
		
		// Starts from the default filter built from every participant. Each given filter is then
		// folded in, in the collection's iteration order.
		ITraceFilterWithData combined = 
			TraceFilterPersistenceManager.getInstance().getNewDefaultFilter();
		Iterator it = filterDefinitions.iterator();
		while (it.hasNext()) {
			combined.combine(((TraceFilterDefinition)it.next()).getFilter());
		}
		
		TraceFilterDefinition filterDefinition = 
			new TraceFilterDefinition(newName,combined);
		addFilter(filterDefinition);
	}
	
	/**
	 * Renames the given filter with name newName.
	 * @param filterDefinition The filter definition to rename.
	 * @param newName The new name of the filter.
	 */
	public void renameFilter(TraceFilterDefinition filterDefinition, String newName) {
		String oldName = filterDefinition.getName();
		
		if (!traceFilterDefinitions.containsKey(oldName)) {
			SystemProfilerCorePlugin.log("Attempted to rename filter " //$NON-NLS-1$
					+ oldName + " but it does not exist. Rename aborted"); //$NON-NLS-1$
			return;
		}
		
		Object existingFilter = traceFilterDefinitions.get(newName);
		if (existingFilter != null && existingFilter != filterDefinition) {
			SystemProfilerCorePlugin.log("Attempted to rename filter " //$NON-NLS-1$
					+ oldName + " to " + newName //$NON-NLS-1$
					+ " but an existing filter already uses that name. Rename aborted"); //$NON-NLS-1$
			return;
		}
		
		// The map is keyed by name, so the entry must leave under the old key before setName() and
		// return under the new one. Otherwise the old key would stay mapped.
		traceFilterDefinitions.remove(oldName);
		filterDefinition.setName(newName);
		traceFilterDefinitions.put(newName, filterDefinition);
		
		// Listeners receive oldName because the definition already carries the new name.
		if (listeners != null) {
			Iterator it = listeners.iterator();
			while (it.hasNext()) {
				((ITraceFilterManagerListener)it.next()).filterRenamed(filterDefinition, oldName);
			}
		}
	}
	
	/**
	 * Persists the current set of filters.
	 */
	public void saveFilters() {
		// Overwrites filters.xml in the plugin state location with every current definition.
		TraceFilterPersistenceManager.getInstance().exportFilters(
				traceFilterDefinitions.values(), getWorkspaceFilterPersistenceFile());
		
		SystemProfilerCorePlugin.getDefault().savePluginPreferences();
	}
	
	/**
	 * @param filterDefinitions The filter definitions to export
	 * @param fileName The fileName to export to.
	 */
	public void exportFilters(Collection filterDefinitions, String fileName) {
		// A relative name resolves against the process working directory.
		File file = new File(fileName);
		
		TraceFilterPersistenceManager.getInstance().exportFilters(
				filterDefinitions, file);
	}
	
	/**
	 * Imports the filters from the given file name. Filters whose names are
	 * already in use are ignored.
	 * @param fileName The name of the file containing filters to import.
	 */
	public void importFilters(String fileName) {
		File file = new File(fileName);
		
		// A missing or unreadable file gives an empty collection; the persistence manager logs the
		// error instead of throwing it.
		Collection importFilters = TraceFilterPersistenceManager.getInstance().importFilters(file);
		Iterator it = importFilters.iterator();
		while (it.hasNext()) {
			TraceFilterDefinition filter = (TraceFilterDefinition)it.next();
			
			// Existing definitions win. An imported filter with a taken name is logged and
			// dropped.
			if (traceFilterDefinitions.containsKey(filter.getName())) {
				SystemProfilerCorePlugin.log(
						"Duplicate trace filter " + filter.getName() //$NON-NLS-1$
						+ " was ignored during import."); //$NON-NLS-1$
				continue;
			}
			
			addFilter(filter);
		}
	}

    /**
     * Registers the given trace filter listener.
     */
    public void addListener(ITraceFilterManagerListener filterListener) {
    	// Created on demand and set back to null when the last listener is removed.
    	if (listeners == null) {
    		listeners = new ArrayList();
    	}
    	
    	// Duplicates are kept, so a listener added twice is called twice per event.
    	listeners.add(filterListener);
    }
    
    /**
     * Removes the given trace filter listener.
     */
    public void removeListener(ITraceFilterManagerListener filterListener) {
    	if (listeners != null) {
    		listeners.remove(filterListener);
    		if (listeners.isEmpty()) {
    			listeners = null;
    		}
    	}
    }

	/**
	 * Called by every filter registered in addFilter() or init(). Non-null changes are forwarded
	 * unchanged to all manager listeners.
	 */
	public void filterChange(ITraceFilter filter, Object hint, int changeType) {
		if (filter != null && listeners != null) {
			Iterator it = listeners.iterator();
			while (it.hasNext()) {
				((ITraceFilterManagerListener)it.next())
					.filterModified(hint, changeType, filter);
			}
		}
	}
	
	/**
	 * @return The location where filters are exported in the workspace to.
	 */
	private File getWorkspaceFilterPersistenceFile() {
		// init() reads this same file and saveFilters() writes it.
		IPath persistFile = WORKSPACE_FILTER_STORE_LOCATION.append(WORKSPACE_FILTER_STORE_FILENAME);
		return new File(persistFile.toOSString());
	}
	
	/**
	 * Ensures the manager is initialized with filters that it last persisted.
	 */
	private void init() {
		// Imported definitions go straight into the map, bypassing addFilter(), so construction
		// fires no filterAdded events.
		traceFilterDefinitions = new HashMap();
		
		Collection importFilters = 
			TraceFilterPersistenceManager.getInstance().importFilters(getWorkspaceFilterPersistenceFile());
		
		Iterator it = importFilters.iterator();
		while (it.hasNext()) {
			TraceFilterDefinition filter = (TraceFilterDefinition)it.next();
			traceFilterDefinitions.put(filter.getName(), filter);
			filter.getFilter().addFilterChangeListener(this);
		}
		
		// Covers a first run or an unreadable file, and guarantees the one definition that
		// removeFilter() preserves.
		if (traceFilterDefinitions.isEmpty()) {
			traceFilterDefinitions.put(ITraceFilterManager.PASSTHROUGH_FILTER_DEFINITION.getName(),
					ITraceFilterManager.PASSTHROUGH_FILTER_DEFINITION);
			ITraceFilterManager.PASSTHROUGH_FILTER_DEFINITION.getFilter().addFilterChangeListener(this);
		}
	}
	
	/**
	 * Reinitializes the singleton.
	 */
	public static void reinitSingleton() {
		// The next getInstance() builds a new manager that reloads from the workspace file.
		// Unsaved changes held by the old instance are not carried over.
		INSTANCE = null;
	}
}
