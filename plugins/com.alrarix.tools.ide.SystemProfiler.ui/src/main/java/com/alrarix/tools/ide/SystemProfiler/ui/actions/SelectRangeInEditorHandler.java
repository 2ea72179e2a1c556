/*
 * Turns a marker-view selection into a cycle-range selection in the profiler editor. execute takes
 * the union of the markers' start and end cycle attributes and finds the open editor for the first
 * marker's file in the active page. It makes sure a pane listed in rangeEligiblePanes is shown,
 * opening a Timeline pane if none is, and sets the range through the editor's ITimelineEditor
 * adapter. Every path returns null.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.StackedPanesContainer.StackedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.TimeRangeSelection;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.views.markers.MarkerViewHandler;

/**
 * This is a Handler to select the range in the Trace Time Line.
 */
public class SelectRangeInEditorHandler extends MarkerViewHandler {
	/**
	 * Pane names able to show a selected range, matched exactly against the current pane of each
	 * stack.
	 */
	private final static Set<String> rangeEligiblePanes;
	static {
		rangeEligiblePanes = new HashSet<String>();
		rangeEligiblePanes.add("Timeline");
		rangeEligiblePanes.add("CPU Activity");
		rangeEligiblePanes.add("CPU Migration");
		rangeEligiblePanes.add("CPU Usage");
		rangeEligiblePanes.add("Inter CPU Communication");
	}

	public Object execute(final ExecutionEvent event) throws ExecutionException {
		IMarker[] selected = getSelectedMarkers(event);
		// Acts only when two or more markers are selected; the file comes from the first marker,
		// but every selected marker's cycles join the union, whatever resource it is on.
		if (selected.length > 1) {
			if (selected[0].getResource() instanceof IFile) {
				IFile traceFile = (IFile)selected[0].getResource();
				// first select an appropriate time range
				// we have to iterate through the selected markers, as markers got different time range and the union is needed.
				long minCycle = Long.parseLong(selected[0].getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.startcycle", "0"), 16);
				long maxCycle = Long.parseLong(selected[0].getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.endcycle", "0"), 16);
				long curMinCycle, curMaxCycle;
				for (int i=1; i<selected.length; i++) {
					curMinCycle= Long.parseLong(selected[i].getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.startcycle", "0"), 16);
					curMaxCycle = Long.parseLong(selected[i].getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.endcycle", "0"), 16);
					if (curMinCycle < minCycle)
						minCycle = curMinCycle;
					if (curMaxCycle > maxCycle)
						maxCycle = curMaxCycle;
				}

				SystemProfilerEditor editor = null;
				try {
					IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					if (activeWorkbenchWindow == null)
						return null;

					IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
					if (activePage != null) {
						IEditorReference[] editorReferences = activePage.getEditorReferences();
						// There is no break, so when several references match, the last one wins;
						// getEditor(true) restores the editor if needed, and a PartInitException
						// from getEditorInput is a CoreException logged below.
						for (IEditorReference editorReference : editorReferences) {
							if ("com.alrarix.tools.ide.SystemProfiler.ui.editor".equals(editorReference.getId()) && ((FileEditorInput)editorReference.getEditorInput()).getFile().equals(traceFile)) {							
								// bring up the corresponding editor
								editor = (SystemProfilerEditor)editorReference.getEditor(true);
							} 
						}
						if (editor == null)
							return null;
						SystemProfilerEditorUIModel uiModel = SystemProfilerEditorUIModel.getUIModel(editor);
						//check if Time Line is opened in the current editor
						boolean foundTimeline = false;
						// The first stack whose current pane is eligible gets focus and ends the
						// search.
						for(StackedPanesContainer stack : uiModel.getSplitedPanesContainer().getStackedPanesContainers()) {
							if (rangeEligiblePanes.contains(stack.getPaneInfo().getCurrentPane().getPaneInfo().getPaneName())) {
								foundTimeline = true;
								stack.setFocus(true);
								break;
							}
						}
						if (!foundTimeline)
							// if no Time Line or others pane opened, open it.
							uiModel.getActiveStackedPaneContainer().createView("Timeline");
						// select the range in the timeline
						ITimelineEditor timelineEditor = (ITimelineEditor) editor.getAdapter(ITimelineEditor.class);
						if (timelineEditor != null) {
							timelineEditor.setSelectedRange(new TimeRangeSelection(editor.getTraceEventProvider(), minCycle, maxCycle));
						}
										

					}

				} catch (CoreException e) {
					SystemProfilerUIPlugin.getDefault().log(e);
				}
			}
		}
		return null;
	}

	
}
