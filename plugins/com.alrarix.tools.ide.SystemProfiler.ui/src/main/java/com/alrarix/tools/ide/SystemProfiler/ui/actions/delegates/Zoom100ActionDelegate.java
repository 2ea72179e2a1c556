/*
 * Runs a newly built ZoomAction with a fixed label and value on each invocation, independent of
 * the editor and the selection.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions.delegates;

import com.alrarix.tools.ide.SystemProfiler.ui.actions.ZoomAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class Zoom100ActionDelegate implements
		IEditorActionDelegate {
	IEditorPart fTargetEditor;

	public Zoom100ActionDelegate(){
	}
	/**
	 * @see IEditorActionDelegate#setActiveEditor
	 */	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// Holds the editor last passed by the workbench, possibly null.
		fTargetEditor = targetEditor;
	}
	/**
	 * @see IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {

	}

	/**
	 * @see IActionDelegate#run
	 */
	public void run(IAction action) {
		// The label "Full View" and the value 100.0 are fixed here, so every run makes ZoomAction
		// apply the same zoom whichever editor is active.
		ZoomAction fLocalAction = new ZoomAction("Full View",100.0);
		fLocalAction.run();
	}
}
