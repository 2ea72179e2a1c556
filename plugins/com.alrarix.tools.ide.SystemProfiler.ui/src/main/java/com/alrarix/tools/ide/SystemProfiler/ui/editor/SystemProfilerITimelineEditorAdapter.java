/*
 * Exposes a SystemProfilerEditor through the ITimelineEditor interface. Trace timing comes from
 * the editor's ITraceEventProvider adapter. Selection, visible range and element state are read
 * from and written to the active PaneInfo of the editor's UI model. Each method looks up that
 * model and pane again on every call, so it follows whichever pane is active. When no provider or
 * pane exists, queries return -1, null or an empty -1..-1 range, and setters do nothing.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ElementsStates;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.TimeRangeSelection;

import org.eclipse.ui.IWorkbenchPart;

public class SystemProfilerITimelineEditorAdapter implements ITimelineEditor {
	SystemProfilerEditor fSPEditor;
	/**
	 * May start as null. The constructor's listener fills it in once the editor's UI model becomes
	 * available.
	 */
	SystemProfilerEditorUIModel fSPUIModel;
	public SystemProfilerITimelineEditorAdapter(SystemProfilerEditor editor) {
		fSPEditor = editor;
		// The listener replaces the field when the model arrives later. Until then, pane-based
		// methods take their no-pane branches.
		fSPUIModel = SystemProfilerEditorUIModel.getUIModel(fSPEditor, new SystemProfilerEditorUIModel.ISystemProfilerEditorUIModelListener() {
			public void modelAvailable(IWorkbenchPart part, SystemProfilerEditorUIModel model) {
				fSPUIModel = model;
			}
		});
	}
 
	public long getCyclesPerSecond() {
		ITraceEventProvider provider = getEventProvider();
		if(provider != null) {
			return provider.getCyclesPerSecond();
		}
		// -1 marks that the editor offers no event provider. The start and end cycle getters use
		// the same value.
		return -1;
	}
 
	public long getStartCycle() {
		ITraceEventProvider provider = getEventProvider();
		if(provider != null) {
			return provider.getStartCycle();
		}
		return -1;
	}
 
	public long getEndCycle() {
		ITraceEventProvider provider = getEventProvider();
		if(provider != null) {
			return provider.getEndCycle();
		}
		return -1;
	}
 
	public ITraceEventProvider getEventProvider() {
		if(fSPEditor != null) {
			return (ITraceEventProvider) fSPEditor.getAdapter(ITraceEventProvider.class);
		}
		return null;
	}
 
	public ITraceElement[] getSelectedElements() {
		PaneInfo info = fSPUIModel != null ? fSPUIModel.getActivePaneInfo() : null;
		if(info == null) return null;
		return info.getElementsStates().getSelectedElements(true);
	}
 
	public ITimeRangeSelection getSelectedRange() {
		PaneInfo info = fSPUIModel != null ? fSPUIModel.getActivePaneInfo() : null;
		if(info == null) return null;
		return info.getTimeRangeSelection();
	}
 
	/**
	 * Stores the selection in the pane, then scrolls only if needed. If the range already lies
	 * inside the visible range, the view stays put. Otherwise it jumps to the start cycle. If the
	 * range still does not fit, the view is set to exactly the range. For example, selecting
	 * 500..900 while 0..1000 is visible changes nothing, but selecting 500..3000 ends with the
	 * view at 500..3000 if gotoCycle cannot show it all.
	 */
	public void setSelectedRange(ITimeRangeSelection range) {
		PaneInfo info = fSPUIModel != null ? fSPUIModel.getActivePaneInfo() : null;
		if(info == null) return;
		TimeRangeSelection selection = info.getTimeRangeSelection();
		selection.setSelection(range);
		ITimeRangeSelection visrange = getVisibleRange();
		if(range.getStartCycle() >= visrange.getStartCycle() && range.getEndCycle() <= visrange.getEndCycle()) {
			return;
		}
		info.gotoCycle(range.getStartCycle());
		// gotoCycle may have moved the window, so the visible range is read again before the
		// second check.
		visrange = getVisibleRange();
		if(range.getStartCycle() >= visrange.getStartCycle() && range.getEndCycle() <= visrange.getEndCycle()) {
			return;
		}
		setVisibleRange(range);
	}
 
	public ITimeRangeSelection getVisibleRange() {
		PaneInfo info = fSPUIModel != null ? fSPUIModel.getActivePaneInfo() : null;
		// With no active pane, the range is -1..-1. It still carries the provider.
		if(info == null) return new TimeRangeSelection(getEventProvider(), -1, -1);
		return new TimeRangeSelection(getEventProvider(), info.getStartCycle(), info.getEndCycle());
	}
 
	public void setVisibleRange(ITimeRangeSelection range) {
		PaneInfo info = fSPUIModel != null ? fSPUIModel.getActivePaneInfo() : null;
		if(info == null) return;
		info.setCycles(range.getStartCycle(), range.getEndCycle());
	}
 
	public void makeEventVisible(TraceEvent ev) {
		// A zero-width range at the event's cycle both selects the event's instant and scrolls to
		// it. The owning element is then brought into view.
		setSelectedRange(new TimeRangeSelection(getEventProvider(), ev.getCycle(), ev.getCycle()));
		ITraceElement owner = ev.getOwner();
		revealOwner(owner);
	}
 
	/**
	 * Finds the owner in the pane's list of usable elements. If it is absent, every ancestor is
	 * expanded and the list is rebuilt and searched again. If it is still missing, nothing
	 * scrolls. An element already within the rows from topindex up to topindex+numvisible is left
	 * alone. Otherwise the top index is set so the element sits mid-view.
	 */
	private void revealOwner(ITraceElement owner) {
		if(owner == null) return;
		PaneInfo info = fSPUIModel != null ? fSPUIModel.getActivePaneInfo() : null;
		if (info == null) return;
		ISystemProfilerPane pane = info.getCurrentPane();
		ElementsStates states = info.getElementsStates();
		ITraceElement[] elements = states.getAllUsableElements();
		int myindex = -1;
		for (int i = 0; i < elements.length; i++) {
			if(elements[i].equals(owner)) {
				myindex = i;
				break;
			}
		}
		int topindex = info.getTopElementIndex();
		int numvisible = pane.getTotalVisibleElements();
	    
	    if(myindex == -1) {
			//expand the owner's ancestors to make it visible
			ITraceElement expandMe = owner.getParent();
			while(expandMe != null) {
				states.setExpanded(expandMe, true);
				expandMe = expandMe.getParent();
			}
			elements = states.getAllUsableElements();
			for (int i = 0; i < elements.length; i++) {
				if(elements[i].equals(owner)) {
					myindex = i;
					break;
				}
			}
			if(myindex == -1) return;
		} else {
			if(myindex >= topindex && myindex < topindex + numvisible) {
				return;
			}
		}
	    
	    //scroll so that the element is in the middle
	    topindex = Math.max(0, myindex - numvisible/2);
	    info.setTopElementIndex(topindex);
	}

	public ITraceElement[] getHighlightedTraceElements() {
		PaneInfo info = fSPUIModel != null ? fSPUIModel.getActivePaneInfo() : null;
		if(info == null) return null;
		return info.getHighlightedTraceElements();
	}

	/**
	 * Reveals the element first, which may expand its ancestors. When exclusive, it clears every
	 * other selection before selecting this element.
	 */
	public void selectElement(ITraceElement element, boolean exclusive) {
		revealOwner(element);
		PaneInfo info = fSPUIModel != null ? fSPUIModel.getActivePaneInfo() : null;
		if(info == null) return;
		ElementsStates states = info.getElementsStates();
		if(exclusive)
			states.selectAll(false);
		states.setSelected(element, true);
	}

}
