/*
 * Runs a newly created LockAllDisplaysAction on every invocation, independent of the current
 * selection and of the contributing editor.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions.delegates;

import com.alrarix.tools.ide.SystemProfiler.ui.actions.LockAllDisplaysAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class LockAllDisplaysActionDelegate implements
		IEditorActionDelegate {
	IEditorPart fTargetEditor;

	public LockAllDisplaysActionDelegate(){
	}
	/**
	 * @see IEditorActionDelegate#setActiveEditor
	 */	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// Keeps the last editor the workbench passes in, which may be null.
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
		// The action takes no arguments, so every run behaves the same whichever editor
		// contributed the menu item.
		LockAllDisplaysAction fLocalAction = new LockAllDisplaysAction();
		fLocalAction.run();
	}
}
