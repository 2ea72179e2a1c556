/*
 * Tracks, for each workbench window, which trace filter definition is active, whether that choice
 * is locked, and which trace event provider feeds it, behind one shared instance. Impl listens to
 * the filter manager, to workbench window events and to each assigned provider, and passes changes
 * on to its own listeners along with the affected windows. Activating a filter looks its name up
 * in TraceFilterManager, stores it for the window, and then hands the window's provider to a
 * provider-dependent filter. At startup the active window's filter and lock come from the core
 * plugin preferences, and they are written back when the last tracked window closes.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.filters;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceNotifyListener;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.filters.IProviderDependentTraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager.TraceFilterDefinition;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManagerListener;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilterManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public interface ITraceFilterUIManager {

	public static final int ACTIVE_FILTER_CHANGE_TYPE_ELEMENT = 1;
	public static final int ACTIVE_FILTER_CHANGE_TYPE_EVENT = 2;

	/**
	 * Built when the interface is first initialized. The constructor calls
	 * PlatformUI.getWorkbench(), which throws if no workbench is running, so the first access must
	 * come after workbench startup.
	 */
	public static final ITraceFilterUIManager INSTANCE = new Impl();

	public TraceFilterDefinition getActiveTraceFilter(IWorkbenchWindow window);

	/**
	 * Sets the active trace filter 
	 * @param name name of the filter
	 */
	public void setActive(String name, IWorkbenchWindow window);
	
	/**
	 * Updates the lock state of the currently active filter
	 * @param state
	 */
	public void setActiveLocked(boolean state, IWorkbenchWindow window);
	
	/**
	 * returns true iff the active filter for given window is locked
	 * 
	 * @return
	 */
	public boolean isActiveLocked(IWorkbenchWindow window);
	
	/**
	 * Registers a listener for filter manager events
	 * 
	 * @param listener
	 */
	public void addListener(ITraceFilterUIManagerListener listener);

	/**
	 * Unregisters a filter manager listener
	 * 
	 * @param listener
	 */
	public void removeListener(ITraceFilterUIManagerListener listener);

	/**
	 * Updates the currently active trace event provider
	 * @param provider The currently active provider
	 */
	public void updateProvider(ITraceEventProvider provider,
			IWorkbenchWindow window);
	
	/**
	 * Restores the active trace filter and its lock state
	 */
	public void reinitSingleton();
	
	public static class Impl implements  ITraceFilterUIManager, ITraceFilterManagerListener, IWindowListener, ITraceNotifyListener {
		/**
		 * Null while nobody is registered, so every notification loop checks for null first.
		 */
		private List<ITraceFilterUIManagerListener> listeners;
		/**
		 * An entry appears only after setActive succeeds or getActiveTraceFilter supplies a
		 * default, and windowClosed drops it together with the lock and provider entries.
		 */
		private Map<IWorkbenchWindow, TraceFilterDefinition> perWindowActiveFilters;
		/**
		 * A missing entry counts as unlocked.
		 */
		private Map<IWorkbenchWindow, Boolean> perWindowActiveLocked;
		private Map<IWorkbenchWindow, ITraceEventProvider> perWindowProviders;
		
		private Impl() {
			init();
		}

		@Override
		public TraceFilterDefinition getActiveTraceFilter(IWorkbenchWindow window) {
			TraceFilterDefinition filter = perWindowActiveFilters.get(window);
			// A window seen for the first time borrows the filter of whichever tracked window the
			// HashMap yields first, or gets the passthrough definition when no window is tracked.
			if (filter == null) {
				if (!perWindowActiveFilters.isEmpty()) {
					filter = perWindowActiveFilters.values().iterator().next();
				} else {
					filter = TraceFilterManager.PASSTHROUGH_FILTER_DEFINITION;
				}
				// The default is stored without notifying listeners or binding a provider, so
				// later calls for this window return the same definition.
				perWindowActiveFilters.put(window, filter);
			}
			return filter;
		}

		@Override
		public void setActive(String name, IWorkbenchWindow window) {
			setActive(name, window, false);
		}
		
		private void setActive(String name, IWorkbenchWindow window, boolean internalForce) {
			Boolean activeLocked = perWindowActiveLocked.get(window);
			// A locked window ignores activation requests, and only init passes internalForce, to
			// restore the saved filter.
			if (activeLocked != null && activeLocked && !internalForce) return;
			if (name == null) return;
			TraceFilterDefinition oldFilter = perWindowActiveFilters.get(window);
			TraceFilterDefinition filterDefinition = TraceFilterManager.getInstance().getTraceFilter(name);
			// The comparison is by identity, so re-selecting the definition already active does
			// nothing, and a name the manager does not know leaves the window unchanged.
			if (filterDefinition != null && oldFilter != filterDefinition) {
				perWindowActiveFilters.put(window, filterDefinition);
				// The provider is bound before listeners hear of the change. oldFilter is null on
				// a window's first activation.
				updateProviderForActiveFilter(window);
				if (listeners != null) {
					for (ITraceFilterUIManagerListener listener : listeners) {
						listener.filterActivated(filterDefinition , oldFilter, window);
					}
				}
			}
		}

		@Override
		public void addListener(ITraceFilterUIManagerListener listener) {
			if (listeners == null) {
				listeners = new ArrayList<ITraceFilterUIManagerListener>();
			}
			listeners.add(listener);
		}

		@Override
		public void removeListener(ITraceFilterUIManagerListener listener) {
			if (listeners != null) {
				listeners.remove(listener);
				// Dropping the empty list lets the null checks skip the loops, and addListener
				// creates a new list on demand.
				if (listeners.isEmpty()) listeners = null;
			}
		}

		@Override
		public boolean isActiveLocked(IWorkbenchWindow window) {
			Boolean activeLocked = perWindowActiveLocked.get(window);
			return activeLocked == null ? false : activeLocked;
		}
		
		@Override
		public void setActiveLocked(boolean state, IWorkbenchWindow window) {
			Boolean activeLocked = perWindowActiveLocked.get(window);
			// The first call for a window always stores and notifies, because the missing entry
			// differs from either state. After that, only a real change notifies.
			if (activeLocked == null || activeLocked != state) {
				perWindowActiveLocked.put(window, state);
				if (listeners != null) {
					for (ITraceFilterUIManagerListener listener : listeners) {
						listener.activeFilterLockModified(state, window);
					}
				}	
			}
		}

		private void init() {
			// reinitSingleton removes this registration before calling init, so the window
			// listener is not added twice.
			PlatformUI.getWorkbench().addWindowListener(this);
			// Because listeners is reset here, notifications raised during init reach nobody.
			// reinitSingleton restores the saved list afterwards.
			listeners = null;
			perWindowActiveFilters = new HashMap<IWorkbenchWindow, TraceFilterDefinition>();
			perWindowActiveLocked = new HashMap<IWorkbenchWindow, Boolean>();
			perWindowProviders = new HashMap<IWorkbenchWindow, ITraceEventProvider>();
			
			IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			String activeFilter = SystemProfilerCorePlugin.getDefault().getPluginPreferences().getString("activeFilter");
			if (perWindowActiveFilters.isEmpty()) {
				// Forced, so a saved lock cannot block the saved filter. If the manager does not
				// know the saved name, the window gets no entry.
				setActive(activeFilter, activeWorkbenchWindow, true);
				// If the saved name was unknown, this call records the passthrough definition for
				// the window, because no other window has an entry yet.
				if (getActiveTraceFilter(activeWorkbenchWindow) == null) {
					setActive(((TraceFilterDefinition) TraceFilterManager.getInstance().getTraceFilters().iterator().next()).getName(), activeWorkbenchWindow);
				}
			}
			// The lock is restored only after a filter is chosen, so it cannot block the unforced
			// fallback activation above.
			setActiveLocked(SystemProfilerCorePlugin.getDefault().getPluginPreferences().getBoolean("activeLocked"), activeWorkbenchWindow);
			// Registered last, so filter manager events arrive only once the maps exist.
			TraceFilterManager.getInstance().addListener(this);
		}
		
		public void filterRemoved(TraceFilterDefinition filterDefinition) {
			for (Map.Entry<IWorkbenchWindow, TraceFilterDefinition> entry : perWindowActiveFilters.entrySet()) {
				if (filterDefinition.equals(entry.getValue())) {
					// Each window still showing the removed definition falls back to the manager's
					// first filter. The call is unforced, so a locked window keeps the removed
					// definition.
					setActive(((TraceFilterDefinition) TraceFilterManager.getInstance().getTraceFilters().iterator().next()).getName(), entry.getKey());
				}
			}
			if (listeners != null) {
				for (ITraceFilterUIManagerListener listener : listeners) {
					listener.filterRemoved(filterDefinition);				
				}
			}
		}
		
		public void filterAdded(TraceFilterDefinition filterDefinition) {
			if (listeners != null) {
				for (ITraceFilterUIManagerListener listener : listeners) {
					listener.filterAdded(filterDefinition);				
				}
			}
		}

		public void filterRenamed(TraceFilterDefinition filterDefinition,
				String formerName) {
			if (listeners != null) {
				for (ITraceFilterUIManagerListener listener : listeners) {
					listener.filterRenamed(filterDefinition, formerName);				
				}
			}
		}

		@Override
		public void filterModified(Object hint, int changeType, ITraceFilter filter) {
			for (Map.Entry<IWorkbenchWindow, TraceFilterDefinition> entry : perWindowActiveFilters.entrySet()) {
				// Matches on the wrapped ITraceFilter rather than on the definition.
				if (!entry.getValue().getFilter().equals(filter)) continue;
				if (listeners != null) {
					for (ITraceFilterUIManagerListener listener : listeners) {
						listener.activeFilterModified(hint, changeType, getMatchingWindows(entry.getValue()));	
					}
				}
				// One notification covers every window sharing that definition, so the loop stops
				// after the first match.
				break;
			}
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IWindowListener#windowActivated(org.eclipse.ui.IWorkbenchWindow)
		 */
		@Override
		public void windowActivated(IWorkbenchWindow window) {
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IWindowListener#windowDeactivated(org.eclipse.ui.IWorkbenchWindow)
		 */
		@Override
		public void windowDeactivated(IWorkbenchWindow window) {
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IWindowListener#windowClosed(org.eclipse.ui.IWorkbenchWindow)
		 */
		@Override
		public void windowClosed(IWorkbenchWindow window) {
			TraceFilterDefinition filter = perWindowActiveFilters.get(window);
			// Saves only when the closing window is the last one tracked. For example, closing one
			// of two tracked windows saves nothing. The next init restores these two values.
			if (filter != null && perWindowActiveFilters.size() == 1) {
				SystemProfilerCorePlugin.getDefault().getPreferenceStore().setValue("activeFilter", filter.getName());
				SystemProfilerCorePlugin.getDefault().getPreferenceStore().setValue("activeLocked", isActiveLocked(window));
				SystemProfilerCorePlugin.getDefault().savePluginPreferences();
			}
			// Entries are removed even when nothing was saved, so a later lookup for this window
			// starts from the defaults again.
			perWindowActiveFilters.remove(window);
			perWindowActiveLocked.remove(window);
			perWindowProviders.remove(window);
		}

		/* (non-Javadoc)
		 * @see org.eclipse.ui.IWindowListener#windowOpened(org.eclipse.ui.IWorkbenchWindow)
		 */
		@Override
		public void windowOpened(IWorkbenchWindow window) {
		}

		private Collection<IWorkbenchWindow> getMatchingWindows(
				TraceFilterDefinition filter) {
			// Compares definitions with equals, not with the identity check that setActive uses.
			Set<IWorkbenchWindow> results = new HashSet<IWorkbenchWindow>();
			for (Map.Entry<IWorkbenchWindow, TraceFilterDefinition> entry : perWindowActiveFilters.entrySet()) {
				if (filter.equals(entry.getValue())) {
					results.add(entry.getKey());
				}
			}
			return results;
		}

		@Override
		public void reinitSingleton() {
			PlatformUI.getWorkbench().removeWindowListener(this);
			// init nulls listeners, so the current list is kept aside and put back after init
			// returns.
			List<ITraceFilterUIManagerListener> savedListeners = listeners;
			init();
			listeners = savedListeners;
		}

		@Override
		public void dispose(ITraceEventProvider source) {
			// Every window fed by the same provider instance switches to a null provider, and
			// updateProvider passes that null on to the window's provider-dependent filter.
			for (Map.Entry<IWorkbenchWindow, ITraceEventProvider> entry : perWindowProviders.entrySet()) {
				if (source == entry.getValue()) {
					updateProvider(null, entry.getKey());
				}
			}
		}

		@Override
		public void change(ITraceEventProvider source, boolean started) {
		}

		@Override
		public void update(ITraceEventProvider source, Object what, int property) {
		}

		@Override
		public void updateProvider(ITraceEventProvider provider,
				IWorkbenchWindow window) {
			ITraceEventProvider currentProvider = perWindowProviders.get(window);
			// The same instance, or null for null, means there is nothing to rebind.
			if (currentProvider == provider) {
				return;
			}
			if (provider != null) {
				// The listener is removed from the new provider before it is added again. A null
				// provider gets neither call.
				provider.removeTraceNotifyListener(this);
			}
			perWindowProviders.put(window, provider);
			if (provider != null) {
				provider.addTraceNotifyListener(this);
			}
			// Rebinds the window's active filter, if it is provider-dependent, to the new
			// provider.
			updateProviderForActiveFilter(window);
		}

		/**
		 * A window without an active filter entry is skipped. Provider-dependent filters receive
		 * the window's provider, which may be null.
		 */
		private void updateProviderForActiveFilter(IWorkbenchWindow window) {
			TraceFilterDefinition filter = perWindowActiveFilters.get(window);
			ITraceEventProvider provider = perWindowProviders.get(window);
			if (filter != null && filter.getFilter() instanceof IProviderDependentTraceFilter) {
				((IProviderDependentTraceFilter) filter.getFilter()).updateProvider(provider);
			}
		}

	}
}
