/*
 * Runs a newly built GoToEventAction each time the editor action fires, giving it the editor last
 * recorded by setActiveEditor.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions.delegates;

import com.alrarix.tools.ide.SystemProfiler.ui.actions.GoToEventAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class GoToEventActionDelegate implements
		IEditorActionDelegate {
	IEditorPart fTargetEditor;

	public GoToEventActionDelegate(){
	}
	/**
	 * @see IEditorActionDelegate#setActiveEditor
	 */	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// Each call replaces the editor that the next run will hand to GoToEventAction.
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
		// The field is passed on unchecked, so it is null here if setActiveEditor has not yet been
		// called with an editor.
		GoToEventAction fLocalAction = new GoToEventAction(fTargetEditor);
		fLocalAction.run();
	}
}
