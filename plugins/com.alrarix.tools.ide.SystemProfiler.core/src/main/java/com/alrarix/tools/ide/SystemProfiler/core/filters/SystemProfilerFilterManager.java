package com.alrarix.tools.ide.SystemProfiler.core.filters;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * Basic filter manager for the entire system
 * Supports calls to add change listeners
 *
 */
public class SystemProfilerFilterManager implements ISystemProfilerFilterManager {
	
	ArrayList fFilterList = new ArrayList(1);
	ArrayList fFilterChangeListeners;
	
	public SystemProfilerFilterManager() {
		fFilterChangeListeners = new ArrayList(1);
		// The listener list is created before loading. Filters loaded from extensions are added
		// directly and send no notifications.
		loadFiltersFromExtensionPoints();
	}
	
	/**
	 * Return filter by Name
	 * @param filterName Name of filter
	 * @return Filter object
	 */
	public ISystemProfilerFilter getFilterByName(String filterName) {
		// Returns the first filter whose name matches, or null if none does.
		for(int i=0; i<fFilterList.size(); i++) {
			ISystemProfilerFilter filter = 
				(ISystemProfilerFilter)fFilterList.get(i);
			if (filter.getName().equals(filterName)) {
				return filter;
			}
		}
		return null;
	}

	/**
	 * Return filter by ID
	 * @param filterID ID of filter
	 * @return Filter object
	 */	
	public ISystemProfilerFilter getFilterByID(String filterID) {
		for(int i=0; i<fFilterList.size(); i++) {
			ISystemProfilerFilter filter = 
				(ISystemProfilerFilter)fFilterList.get(i);
			if (filter.getID().equals(filterID)) {
				return filter;
			}
		}
		return null;
	}
	

	/**
	 * Returns List of pre-built filters
	 * @return List of ISystemProfilerFilter objects
	 */
	public List getAllFilters() {
		// This is the internal list itself. Changes made through it bypass the duplicate check and
		// listener notification.
		return fFilterList;
	}
	
	/**
	 * Add filter to broadcast, and notify listeners
	 * @param filter Filter to add
	 */
	public void addSystemProfilerFilter(ISystemProfilerFilter filter) {
		// A filter already present is ignored, and listeners are not notified.
		if (!fFilterList.contains(filter)){
			fFilterList.add(filter);
			notifyListeners(filter, true);
		}
	}

	/**
	 * Remove filter from broadcast, and notify listeners
	 * @param filter Filter to remove
	 */
	public void removeSystemProfilerFilter(ISystemProfilerFilter filter) {
		if (fFilterList.contains(filter)){
			fFilterList.remove(filter);
			notifyListeners(filter, false);
		}
	}
		
	/**
	 * Add Listener to broadcast
	 * @param listener Listener to add
	 */
	public void addListener(ISystemProfilerFilterManagerListener listener) {
		if (!fFilterChangeListeners.contains(listener)){
			fFilterChangeListeners.add(listener);
		}
	}
	
	/**
	 * Remove Listener from broadcast
	 * @param listener Listener to remove
	 */
	public void removeListener(ISystemProfilerFilterManagerListener listener) {
		if (fFilterChangeListeners.contains(listener)){
			fFilterChangeListeners.remove(listener);
		}
	}

	protected void notifyListeners(ISystemProfilerFilter filter, boolean add) {
		for(int i=0; i<fFilterChangeListeners.size(); i++) {
			ISystemProfilerFilterManagerListener listener = 
				(ISystemProfilerFilterManagerListener)fFilterChangeListeners.get(i);
			if (add)
				listener.filterAdded(filter);
			else
				listener.filterRemoved(filter);
		}
	}

	private void loadFiltersFromExtensionPoints() {
		IExtensionRegistry extensions = Platform.getExtensionRegistry();
		IExtensionPoint extpoint = 
			extensions.getExtensionPoint("com.alrarix.tools.ide.SystemProfiler.core.Filters");
	
		IConfigurationElement[] configurations = 
			extpoint.getConfigurationElements();
	
		ISystemProfilerFilter extension = null;
		String extname = null;
		String extid = null;
		for(int i=0; i<configurations.length; i++) {
			// The name is cleared each round so a failure before it is read does not log the
			// previous entry's name.
			extname = null;
			try {
				//set attributes
				extname = configurations[i].getAttribute("name");
				extid = configurations[i].getAttribute("id");
				
				//load extension
				extension = (ISystemProfilerFilter)configurations[i].createExecutableExtension("class");
				
				//if adapter, tell adapter name
				if (extension instanceof SystemProfilerFilterAdapter) {
					((SystemProfilerFilterAdapter)extension).initialize(extname, extid);
				}
				fFilterList.add(extension);
			}catch(Exception e) {
				if (extname != null) {
					SystemProfilerCorePlugin.log("Problem loading filter "+extname+" - "+e.getMessage());
				} else {
					SystemProfilerCorePlugin.log("Problem loading filter "+e.getMessage());
				}
			}
		}
	}
}
