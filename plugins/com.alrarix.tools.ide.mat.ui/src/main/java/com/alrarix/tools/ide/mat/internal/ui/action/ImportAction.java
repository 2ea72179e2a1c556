/*
 * Action bound to a tree viewer that opens ImportTraceEventsDialog, parented on the viewer's
 * shell, to import libmalloc_g trace events into a session. Its enabled state follows the viewer's
 * selection through updateSelection, and run checks the selection again before it opens the
 * dialog.
 */
package com.alrarix.tools.ide.mat.internal.ui.action;

import com.alrarix.tools.ide.mat.ui.MATUIPlugin;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.actions.SelectionListenerAction;

public class ImportAction extends SelectionListenerAction {

	public static String ID = MATUIPlugin.getUniqueIdentifier() + ".importSession";

	TreeViewer fViewer;

	public ImportAction(TreeViewer viewer) {
		super("Import libmalloc_g events");
		fViewer = viewer;
		setToolTipText("Import libmalloc_g trace events");
		setId(ID);
		setImageDescriptor(MATUIPlugin.getDefault().getImageDescriptor("icons/import.gif")); //$NON-NLS-1$
	}

	public void run() {
		IStructuredSelection selection = getStructuredSelection();
		if (!canImport(selection))
			return;

		try {
			Shell shell = fViewer.getControl().getShell();
			ImportTraceEventsDialog dialog = new ImportTraceEventsDialog(shell);
			dialog.open();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * SelectionListenerAction calls this on each selection change and uses the result as the
	 * enabled state. The action is enabled only when both the base class check and canImport
	 * accept the selection.
	 */
	protected boolean updateSelection(IStructuredSelection selection) {
		if (super.updateSelection(selection))
			if (canImport(selection))
				return true;
		return false;
	}

	private boolean canImport(IStructuredSelection selection) {
		return true;
	}

}
