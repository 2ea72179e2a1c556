/*
 * Opens the add-library wizard for a project found in the active window's selection. The selection
 * is read from the window's selection service, and a non-structured selection is replaced by an
 * empty one. The wizard opens only when ViewerUtil finds a project in the selection, and it is
 * then initialised with the whole selection.
 */
package com.alrarix.tools.ide.bbt.internal.ui.handlers;

import com.alrarix.tools.ide.bbt.internal.ui.wizards.AddLibraryWizard;
import com.alrarix.tools.utils.Reflector;
import com.alrarix.tools.utils.ui.jface.ViewerUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.handlers.HandlerUtil;

public class AddLibraryHandler extends AbstractHandler
{

	public Object execute(ExecutionEvent event) throws ExecutionException
	{
		// The checked variant throws ExecutionException when there is no active window, so window
		// is non-null below.
		IWorkbenchWindow window = HandlerUtil.getActiveWorkbenchWindowChecked(event);
		IStructuredSelection sel = Reflector.tryCast(window.getSelectionService().getSelection(), IStructuredSelection.class);
		if (sel == null)
		{
			// With this fallback, the project lookup and the wizard's init never receive a null
			// selection.
			sel = StructuredSelection.EMPTY;
		}
		IProject project = ViewerUtil.getFirstSelection(sel, IProject.class);
		if (project != null)
		{
			AddLibraryWizard wizard = new AddLibraryWizard();
			wizard.init(window.getWorkbench(), sel);
			new WizardDialog(window.getShell(), wizard).open();
		}
		// Returns null whether or not the wizard was opened.
		return null;
	}

}
