/*
 * Holds the profiler filters contributed through the plugin's Filters extension point, loaded once
 * at construction, and lets callers look them up by name or ID, add or remove them, and be told of
 * those changes. Additions and removals are guarded by contains checks, so a filter appears once
 * and listeners hear only about real changes.
 */
package com.alrarix.tools.ide.SystemProfiler.core.filters;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionPoint;

public class SystemProfilerFilterManager implements ISystemProfilerFilterManager {
	ArrayList fFilterChangeListeners;
	ArrayList fFilterList = new ArrayList(1);

	
	/**
	 * The listener list exists before loading; loaded filters are added without any notification.
	 */
	public SystemProfilerFilterManager() {
		fFilterChangeListeners = new ArrayList(1);
		loadFiltersFromExtensionPoints();
	}
	
	/**
	 * Linear search returning the first filter whose name equals filterName, or null when none
	 * does.
	 */
	public ISystemProfilerFilter getFilterByName(String filterName) {
		for (int i = 0; i < fFilterList.size(); i++) {
			ISystemProfilerFilter filter = (ISystemProfilerFilter) fFilterList.get(i);
			if (filter.getName().equals(filterName)) {
				return filter;
			}
		}
		return null;
	}

	public ISystemProfilerFilter getFilterByID(String filterID) {
		for (int i = 0; i < fFilterList.size(); i++) {
			ISystemProfilerFilter filter = (ISystemProfilerFilter) fFilterList.get(i);
			if (filter.getID().equals(filterID)) {
				return filter;
			}
		}
		return null;
	}

		
	/**
	 * Returns the backing list itself; changes made through it skip the duplicate check and
	 * listener notification.
	 */
	public List getAllFilters() {
		return fFilterList;
	}
	
	
	public void addSystemProfilerFilter(ISystemProfilerFilter filter) {
		if (fFilterList.contains(filter)) {
			return;
		}
		fFilterList.add(filter);
		notifyListeners(filter, true);
	}
	
	public void removeSystemProfilerFilter(ISystemProfilerFilter filter) {
		if (!fFilterList.contains(filter)) {
			return;
		}
		fFilterList.remove(filter);
		notifyListeners(filter, false);
	}
	
	public void addListener(ISystemProfilerFilterManagerListener listener) {
		if (fFilterChangeListeners.contains(listener)) {
			return;
		}
		fFilterChangeListeners.add(listener);
	}
	
	public void removeListener(ISystemProfilerFilterManagerListener listener) {
		if (fFilterChangeListeners.contains(listener)) {
			fFilterChangeListeners.remove(listener);
		}		
	}
	
	/**
	 * Listeners are called in registration order on the caller's thread.
	 */
	protected void notifyListeners(ISystemProfilerFilter filter, boolean added) {
		for (int i = 0; i < fFilterChangeListeners.size(); i++) {
			ISystemProfilerFilterManagerListener listener = (ISystemProfilerFilterManagerListener) fFilterChangeListeners.get(i);
			if (added) {
				listener.filterAdded(filter);
			} else {
				listener.filterRemoved(filter);
			}
		}
	}

	
	
	/**
	 * Each contribution is loaded inside its own try, so a failing one is logged and skipped while
	 * the rest still load. Adapters get the declared name and ID through initialize; other
	 * implementations keep what they report themselves.
	 */
	private void loadFiltersFromExtensionPoints() {
		IExtensionPoint extensionPoint = SystemProfilerCorePlugin.getDefault().getDescriptor().getExtensionPoint("Filters"); //$NON-NLS-1$
		IConfigurationElement[] elements = extensionPoint.getConfigurationElements();
		ISystemProfilerFilter f = null;
		String extname = null;
		String extid = null;
		for (int i = 0; i < elements.length; ++i) {
			// Reset so the log message names only the current contribution.
			extname = null; 
			try {
				extname = elements[i].getAttribute("name"); //$NON-NLS-1$
				extid = elements[i].getAttribute("id"); //$NON-NLS-1$
				f = (ISystemProfilerFilter) elements[i].createExecutableExtension("class"); //$NON-NLS-1$
				if (f instanceof SystemProfilerFilterAdapter) {
					((SystemProfilerFilterAdapter) f).initialize(extname, extid);
				}
				fFilterList.add(f);
			} catch (Exception ex) {
				if (extname != null) {
					SystemProfilerCorePlugin.log("Problem loading filter " + extname + " - " + ex.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					SystemProfilerCorePlugin.log("Problem loading filter " + ex.getMessage()); //$NON-NLS-1$
				}
			}
		}
	}


}
