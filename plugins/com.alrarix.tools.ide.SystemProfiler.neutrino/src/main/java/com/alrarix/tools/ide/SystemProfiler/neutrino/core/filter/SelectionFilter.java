/*
 * Pushes the elements selected in the active pane, each followed by its children, into the filter
 * through the inherited apply.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.filter;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.IStructuredSelection;

public class SelectionFilter extends AbstractCoreFilterModifierAdapter {
	

	public void modifyFilter(ITraceFilterManager.TraceFilterDefinition filter, int adjustmentType,
		    AbstractEventAccessor accessor, IStructuredSelection selection) { 
		PaneInfo info = getActivePaneInfo();
		if (info == null) return;
		
		// Only the selection under true is used, with no fallback to false.
		ITraceElement[] selectedElements = 
			info.getElementsStates().getSelectedElements(true);

		//Don't overwrite the filter!
		if (selectedElements.length == 0) return;
		
		 
		ArrayList<ITraceElement> selectedThreads = new ArrayList<ITraceElement>();
		ITraceElement iTraceElement;		
		ITraceElement[] children;
		//Build the filter on the selected elements
		for (int i = 0; i < selectedElements.length; i++) {
			iTraceElement = selectedElements[i];
			children = iTraceElement.getChildren();
			
			// The parent is kept along with its children, so a process with two threads yields
			// three elements. If a parent and one of its children are both selected, that child is
			// added twice.
			selectedThreads.add(iTraceElement);
			if (children.length != 0) {
				selectedThreads.addAll(Arrays.asList(children));
			} 
		}
		ArrayList<ITraceElement> result = selectedThreads;

		apply(filter, adjustmentType, accessor, result);
	}
	

}
