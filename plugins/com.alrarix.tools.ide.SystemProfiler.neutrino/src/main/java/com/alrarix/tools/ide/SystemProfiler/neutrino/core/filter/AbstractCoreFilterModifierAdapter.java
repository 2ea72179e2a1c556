/*
 * Provides the shared steps for filter modifiers that act on the active profiler editor. These
 * steps are finding the active pane, getting a progress monitor, and pushing a set of trace
 * elements into a filter's "element" data. Subclasses implement modifyFilter to gather their
 * elements and then call apply, which routes through deselectAll first so that an exclusive
 * request resets the filter before the new elements go in.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.filter;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.core.filters.modifiers.FilterModifierAdapter;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.ModifyFilterAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Abstract class to not have to rewrite so much code
 * to actually remove an element from a filter. 
 *
 */
public abstract class AbstractCoreFilterModifierAdapter extends	FilterModifierAdapter {

	/**
	 * Returns null when the active editor has no UI model or the model has no active pane, and
	 * callers treat null as nothing to do.
	 */
	protected PaneInfo getActivePaneInfo(){
		

		SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(SystemProfilerEditor.getActiveEditor());
		if (model == null) return null;
		PaneInfo info = model.getActivePaneInfo();
		if (info == null) return null;
		
		return info;
		
	}
	
	/**
	 * The whole chain from workbench to status line sits in the try, so a missing window, page or
	 * editor falls back to a NullProgressMonitor instead of throwing.
	 */
	protected IProgressMonitor getProgressMontor(){
		IProgressMonitor progress;
		try{
        	IWorkbenchPage page =  PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
        	progress = 
    			page.getActiveEditor().getEditorSite().getActionBars().getStatusLineManager().getProgressMonitor();
        	
        } catch ( Exception ex) {
        	progress = new NullProgressMonitor();
        }
		return progress;

	}
	abstract public void modifyFilter(ITraceFilterManager.TraceFilterDefinition filter, int adjustmentType,
								 AbstractEventAccessor accessor, IStructuredSelection selection);



	/**
	 * Collection form of apply, which copies the elements into an array and passes them with the
	 * same "element" tag and final argument as the array form.
	 */
	protected void apply(ITraceFilterManager.TraceFilterDefinition filter,int dataAdjustment,  AbstractEventAccessor accessor,  Collection<ITraceElement> result){
		// Reassigned from deselectAll, so the adjustment actually applied below may differ from
		// the one the caller passed.
		dataAdjustment = deselectAll(filter, dataAdjustment, accessor);
		//Adjust the filter data	

		filter.getFilter().adjustFilterData(
				result.toArray(new ITraceElement[result.size()]),
				"element",dataAdjustment,
				1);
	}
	
	protected void apply(ITraceFilterManager.TraceFilterDefinition filter,int dataAdjustment,  AbstractEventAccessor accessor,  ITraceElement[] result){
		dataAdjustment = deselectAll(filter, dataAdjustment, accessor);
		//Adjust the filter data	
		filter.getFilter().adjustFilterData(
				result,
				"element",dataAdjustment,
				1);
	}

    protected int deselectAll(
			ITraceFilterManager.TraceFilterDefinition filter, int dataAdjustment, AbstractEventAccessor accessor) {
		// Only the exclusive action triggers a reset; any other value is returned unchanged.
		if ( dataAdjustment == ModifyFilterAction.FILTER_ACTION_EXCLUSIVE){
			//make sure we unselect everything first.
			ITraceElement[] allElements = accessor.getEventProvider().getTraceElementManager().getAllElements();
			// Applies adjustment 1 to the children of every element known to the trace element
			// manager, so nothing chosen earlier survives the exclusive request.
			filter.getFilter()
				.adjustFilterData(getChildrenOnly(allElements),
						"element", 1,
						1);

			
			// After the reset the caller's elements go in with adjustment 2: an exclusive request
			// becomes a pass with 1 over all children, then a pass with 2 over the result.
			dataAdjustment = 2;
		}
			
		return dataAdjustment;
	}

}
