/*
 * Jumps from a selected trace event to the event it is matched with in the TraceView.
 * selectionChanged enables the action only for a single selected IEventMarker whose event is an
 * IMemoryTraceEvent that reports isMatched. run repeats those checks and asks the event for
 * getAllocationMatch. It then looks up the marker EventMarkerManager holds for that event and
 * makes it the view's selection.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryTraceEvent;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.EventMarkerManager;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.actions.SelectionProviderAction;

public class ActionShowMatch extends SelectionProviderAction {
	private TraceView view;
	
	public ActionShowMatch (TraceView view, ISelectionProvider provider) {
		super(provider, Messages.getString("showMatchAction.title"));
		this.view = view;
		setEnabled(false);
	}
	
	public void run () {
		if (!isEnabled())
			return;
		
		IEventMarker mark = getMarker();
		if (mark != null) {
			IMemoryEvent event = mark.getEvent();
			if (!(event instanceof IMemoryTraceEvent)) {
				return;
			}
			
			IMemoryTraceEvent trace = (IMemoryTraceEvent)event;
			IMemoryTraceEvent match = trace.getAllocationMatch();
			// A null match leaves the view's selection unchanged.
			if (match != null)
				selectInView(match);
		}
	}
	
	private void selectInView (IMemoryTraceEvent traceV) {
		IEventMarker marker = 
			EventMarkerManager.getDefault().findMarker(traceV);
		// If the manager has no marker for the matched event, nothing is selected.
		if (marker != null) {
			view.setSelection(new StructuredSelection(marker), true);
		}
	}
	
	private IEventMarker getMarker () {
		IStructuredSelection sel = getStructuredSelection();
		// Exactly one selected element is required; for example, two selected markers give null
		// and so a disabled action.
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
		setEnabled(false);
		IEventMarker mark = getMarker();
		if (mark == null)
			return;
		
		IMemoryEvent event = mark.getEvent();
		if (!(event instanceof IMemoryTraceEvent)) {
			return;
		}
		IMemoryTraceEvent trace = (IMemoryTraceEvent)event;
		// Only matched trace events enable the action, so run reaches getAllocationMatch only for
		// them.
		if (trace.isMatched()) {
			setEnabled(true);
		}
	}
}
