/*
 * Builds and runs a new NextEventByOwnerAction on every invocation, with neither the selection nor
 * the contributing editor taken into account.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions.delegates;

import com.alrarix.tools.ide.SystemProfiler.ui.actions.NextEventByOwnerAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class NextEventByOwnerActionDelegate implements
		IEditorActionDelegate {
	IEditorPart fTargetEditor;

	public NextEventByOwnerActionDelegate(){
	}
	/**
	 * @see IEditorActionDelegate#setActiveEditor
	 */	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// Stores the latest editor handed in by the workbench, which may be null.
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
		// A new instance per run means this delegate carries no state from one invocation to the
		// next.
		NextEventByOwnerAction fLocalAction = new NextEventByOwnerAction();
		fLocalAction.run();
	}
}
