/*
 * Runs the bookmark action from an editor contribution. It keeps the editor it is attached to and
 * turns that editor's selected time range into start and end events through the inherited
 * selectionChanged. It overrides getEditorPart so the inherited resource lookup uses the kept
 * editor instead of the workbench's active one.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions.delegates;

import com.alrarix.tools.ide.SystemProfiler.ui.actions.BookmarkAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class BookmarkEditorActionDelegate extends BookmarkActionDelegate implements IEditorActionDelegate {

	IEditorPart fTargetEditor = null;
	public BookmarkEditorActionDelegate(){
		super();
	}
	/**
	 * @see IEditorActionDelegate#setActiveEditor
	 */	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		fTargetEditor = targetEditor;
	}

	/**
	 * @see IActionDelegate#run
	 */
	public void run(IAction action) {
		if (fTargetEditor == null){
			return;
		}

		ITimelineEditor tleditor = fTargetEditor.getAdapter(ITimelineEditor.class);
		if (tleditor == null){
			return;
		}

		ITimeRangeSelection selection = tleditor.getSelectedRange();
		if (selection == null){
			return;
		}
		// The parent fills the start and end events from this range only if it is a
		// TimeRangeSelection or adapts to TraceEvent; otherwise both stay null and run stops at
		// the next check.
		selectionChanged(action, new StructuredSelection(selection));
		if (fSelectedStartEvent == null){
			return;
		}

		BookmarkAction fLocalAction = new BookmarkAction (getActiveEditorResource(), fSelectedStartEvent, fSelectedEndEvent);
		fLocalAction.run();
	}


	protected IEditorPart getEditorPart (){
		return fTargetEditor;
	}
}
