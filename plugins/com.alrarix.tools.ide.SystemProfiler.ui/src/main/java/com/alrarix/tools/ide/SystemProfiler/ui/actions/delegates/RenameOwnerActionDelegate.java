/*
 * Connects a context-menu action to RenameOwnerAction. selectionChanged keeps the first selected
 * ITraceElement, and setActivePart keeps the part the menu was opened from. run hands the element
 * and that part's shell to a new RenameOwnerAction, and it does nothing until both have been set.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions.delegates;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.RenameOwnerAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;

public class RenameOwnerActionDelegate implements IObjectActionDelegate {

	ITraceElement element = null;
	IWorkbenchPart activePart = null;

	public RenameOwnerActionDelegate(){
		super();
	}

	/**
	 * @see IObjectActionDelegate#setActivePart
	 */	public void setActivePart(IAction action, IWorkbenchPart activePart) {
		this.activePart = activePart;
	}

	/**
	 * @see IActionDelegate#run
	 */
	public void run(IAction action) {
		// Both are null until the workbench has reported a selection containing an ITraceElement
		// and an active part.
		if (element == null || activePart == null) {
			return;
		}
		RenameOwnerAction fLocalAction = new RenameOwnerAction(element, activePart.getSite().getShell());
		fLocalAction.run();
	}

	/**
	 * @see IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		if(! (selection instanceof IStructuredSelection) ){
			return;
		}

		IStructuredSelection sel = (IStructuredSelection) selection;

		// A first element of another type leaves the previously kept element in place rather than
		// clearing it, so a later run still uses it.
		if ( sel.getFirstElement() instanceof ITraceElement) {
			element = (ITraceElement)sel.getFirstElement();
		}
	}

	/**
	 * Returns the IEditorPart used to run the action
	 * @return
	 */
	protected IEditorPart getEditorPart (){
		// Looks only at the active page of the active window, and returns its editor only when
		// that editor is a SystemProfilerEditor, otherwise null.
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		if ( !(page.getActiveEditor() instanceof SystemProfilerEditor) ) {
			return null;
		} else {
			return page.getActiveEditor();
		}
	}
}
