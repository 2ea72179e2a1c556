/*
 * Runs a newly built ShowFilterViewAction each time the editor action fires; neither the editor
 * nor the selection affects what happens.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions.delegates;

import com.alrarix.tools.ide.SystemProfiler.ui.filters.ShowFilterViewAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public class ShowFilterViewActionDelegate implements
		IEditorActionDelegate {
	
	public ShowFilterViewActionDelegate(){
	}
	/**
	 * @see IEditorActionDelegate#setActiveEditor
	 */	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		//not needed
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
		// The action is built with no editor or selection, so it behaves the same whichever editor
		// contributed the menu item.
		ShowFilterViewAction fLocalAction = new ShowFilterViewAction();
		fLocalAction.run();
	}
}
