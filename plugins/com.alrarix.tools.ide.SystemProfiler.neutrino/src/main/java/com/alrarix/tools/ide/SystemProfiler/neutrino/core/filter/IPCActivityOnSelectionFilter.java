/*
 * Narrows a filter to the processes and threads that exchanged IPC messages with the elements
 * selected in the active pane. modifyFilter turns the selection into thread-level elements and
 * passes them to buildSet. buildSet creates a fresh "Neutrino" accessor over the caller's provider
 * and cycle range, reads its IPC cache, and collects the source and recipient owner of each cached
 * message. The resulting set goes through the inherited apply.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.filter;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoAbstractCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoIPCCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Filter that removes processes that are not involved in IPC message passing
 * with respect to selected elements.
 *
 */
public class IPCActivityOnSelectionFilter extends AbstractCoreFilterModifierAdapter {

	
	public void modifyFilter(ITraceFilterManager.TraceFilterDefinition filter, int adjustmentType,
		    AbstractEventAccessor accessor, IStructuredSelection selection) { 

		PaneInfo info = getActivePaneInfo();
		if (info == null) return;
		

		
		// Asks for the selection with true first and falls back to false below. If both are empty,
		// the loop adds nothing and an empty set is applied.
		ITraceElement[] selectedElements = 
			info.getElementsStates().getSelectedElements(true);

	
		if (selectedElements.length == 0){
			selectedElements = 
				info.getElementsStates().getSelectedElements(false);
		}
		ArrayList<ITraceElement> selectedThreads = new ArrayList<ITraceElement>();
		ArrayList<ITraceElement> originalThreads = new ArrayList<ITraceElement>();
		ITraceElement iTraceElement;		
		ITraceElement[] children;
		//Build the filter on the selected elements
		for (int i = 0; i < selectedElements.length; i++) {
			iTraceElement = selectedElements[i];
			children = iTraceElement.getChildren();
			// Leaf elements are kept as they are. An element with children is replaced by its
			// children alone and is not added itself.
			if (children.length == 0) {
				selectedThreads.add(iTraceElement);
				originalThreads.add(iTraceElement);
			} else {
				selectedThreads.addAll(Arrays.asList(children));
			}
		}
		IProgressMonitor progress = getProgressMontor();

		Set<ITraceElement> results = buildSet(accessor, selectedThreads.toArray(new ITraceElement[selectedThreads.size()]), progress);
		apply(filter, adjustmentType, accessor, results);

	}
	

	/**
	 * Results collect in a HashSet, so an owner seen in several messages appears once. For
	 * example, two selected threads that message each other yield two owners, not four.
	 */
	private Set<ITraceElement> buildSet(AbstractEventAccessor accessor, ITraceElement[] selectedElements, IProgressMonitor progress) {
		HashSet<ITraceElement> results = new HashSet<ITraceElement>();

		AbstractEventAccessor newAccessor;
		
		// If the accessor lookup throws, the error is logged and the empty set is returned, so
		// apply then runs with no elements.
		try {
			newAccessor = AbstractEventAccessor.getEventAccessor("Neutrino");
		} catch (Exception ex) {
			SystemProfilerCorePlugin.log(ex);
			return results;
		}
		// The new accessor takes the caller's event provider and start and end cycles, so the IPC
		// cache covers the same trace window.
		newAccessor.initialize(accessor.getEventProvider());
		newAccessor.setCycles(accessor.getStartCycle(),accessor.getEndCycle());		
			 
		NeutrinoIPCCacheProvider ipcCacheProvider = newAccessor.getEventCache(NeutrinoIPCCacheProvider.class, null, null, progress);

		ITraceElement[] fAllElements =  selectedElements;
		NeutrinoAbstractCacheProvider.element_cache ipcCache;
		ITraceElement element;
		for(int i=0; i < fAllElements.length; i++) {
			element = fAllElements[i];
			ipcCache = ipcCacheProvider.getElementCacheItem(element);
			// A selected element with no cache item or an empty list contributes nothing.
			if ( ipcCache != null && ipcCache.list != null && ipcCache.list.size() > 0){

				ArrayList cacheList = ipcCache.list;
				Iterator it = cacheList.iterator();	
				while(it.hasNext()) {
					Object next = it.next();
					// Only msg_cache entries count. Both ends of each message are added, so the
					// selected threads' own owners also end up in the result.
					if (next instanceof NeutrinoIPCCacheProvider.msg_cache) {
						results.add(((NeutrinoIPCCacheProvider.msg_cache)next).getRecipientOwner());
						results.add(((NeutrinoIPCCacheProvider.msg_cache)next).getSourceOwner());
					}
				}	
			}
		}
		return results;
	}
}
