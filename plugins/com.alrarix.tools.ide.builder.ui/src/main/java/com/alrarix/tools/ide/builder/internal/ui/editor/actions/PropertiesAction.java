package com.alrarix.tools.ide.builder.internal.ui.editor.actions;

import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * Shows the Properties view, which presents the image or item selected in the editor.
 */
public class PropertiesAction extends Action {

	public PropertiesAction() {
		super("Properties"); //$NON-NLS-1$
	}

	public void run() {
		IWorkbenchWindow window = SystemBuilderUIPlugin.getActiveWorkbenchWindow();
		if (window == null || window.getActivePage() == null)
			return;
		try {
			window.getActivePage().showView(IPageLayout.ID_PROP_SHEET);
		} catch (PartInitException e) {
			SystemBuilderUIPlugin.log(e);
		}
	}
}
