/*
 * Single-selection action over event markers. getMarker returns the selected element only when
 * exactly one IEventMarker is selected. run and selectionChanged both fetch that marker and check
 * that its event is an IMemoryErrorEvent, returning early otherwise. The constructor disables the
 * action, and selectionChanged disables it again before its checks.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryErrorEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryTraceEvent;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.SelectionProviderAction;

/**
 * An action meant to show the point of allocation of the currently selected
 * error event. 
 */
public class ActionShowAllocation extends SelectionProviderAction {
	private IWorkbenchPart part;
	
	public ActionShowAllocation (IWorkbenchPart part, ISelectionProvider provider) {
		super(provider, Messages.getString("showAllocationAction.title"));
		this.part = part;
		setEnabled(false);
	}
	
	public void run () {
		if (!isEnabled())
			return;
		
		IEventMarker mark = getMarker();
		if (mark != null) {
			IMemoryEvent event = mark.getEvent();
			if (!(event instanceof IMemoryErrorEvent)) {
				return;
			}
			
			IMemoryErrorEvent error = (IMemoryErrorEvent)event;
		}
	}
	
	private void selectInView (IMemoryTraceEvent traceV) {
	}
	
	private IEventMarker getMarker () {
		IStructuredSelection sel = getStructuredSelection();
		// Any selection other than exactly one element, including an empty one, gives null.
		if (sel.size() != 1)
			return null;
		
		Object obj = sel.getFirstElement();
		if (!(obj instanceof IEventMarker)) {
			return null;
		}
		
		IEventMarker mark = 
			(IEventMarker)sel.getFirstElement();
		return mark;
	}
	
	public void selectionChanged(IStructuredSelection selection) {
		// getMarker reads the provider's current selection through getStructuredSelection, not the
		// selection passed in.
		setEnabled(false);
		IEventMarker mark = getMarker();
		if (mark == null)
			return;
		
		IMemoryEvent event = mark.getEvent();
		if (!(event instanceof IMemoryErrorEvent)) {
			return;
		}
		IMemoryErrorEvent error = (IMemoryErrorEvent)event;
	}

}
