/*
 * Exports trace events from the active timeline editor as CSV. run() adapts the active editor to
 * ITimelineEditor, takes its selected time range, and passes the editor's event provider, the
 * range and the window's active trace filter to ExportTraceEventsAsCSVText, which prompts for a
 * file and writes it. init must run before run() so that the window used for the filter lookup is
 * set.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.export;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class ExportTraceEventsAsCSVEditorActionDelegate implements IWorkbenchWindowActionDelegate {
	
	private IWorkbenchWindow window;
	
	public void run(IAction action) {

		// get current editor selection
		ITimelineEditor tleditor;
		// Any exception in this lookup chain, such as a null editor part, is caught and leaves
		// tleditor null, which leads to the error dialog below.
		try {
			IEditorPart part = PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow().getActivePage()
			.getActiveEditor();
			tleditor = part.getAdapter(ITimelineEditor.class);
		}
		catch (Exception e) {
			tleditor=null;
		}

		if (tleditor==null) {
			MessageDialog.openError( null, "Editor selection", "Can't get timeline editor selection");
			return;
		}
		
		ITimeRangeSelection selection = tleditor.getSelectedRange();
		
		// A zero-width range, where the start cycle equals the end cycle, is handled like no
		// selection. If the user confirms, the range becomes null and the whole trace is exported;
		// if not, nothing is exported.
		if (selection==null || selection.getStartCycle()==selection.getEndCycle()) {
			boolean ret = MessageDialog.openConfirm(null, "No selection", "No selection made, do you want stats for the entire file?");
			if (!ret) {
				return;
			}
			selection=null;
		}
		
		dumpEvents(tleditor.getEventProvider(), 
				selection, 
				ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(window).getFilter());
	}

	public void selectionChanged(IAction action, ISelection selection) {
	}

	public void dispose() {
	}

	public void init(IWorkbenchWindow window) {
		this.window = window;
	}

	/**
	 * Creates a new writer for each export; this method is protected, so subclasses can change how
	 * the events are written.
	 */
	protected void dumpEvents(ITraceEventProvider provider, ITimeRangeSelection selection, ITraceFilter filter) { 
		ExportTraceEventsAsCSVText dumper = new ExportTraceEventsAsCSVText(provider);
		dumper.promptAndDump(selection, filter);
	}
}
