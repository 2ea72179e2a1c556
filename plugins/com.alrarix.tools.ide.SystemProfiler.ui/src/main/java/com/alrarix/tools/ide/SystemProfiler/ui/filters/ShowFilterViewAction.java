/*
 * A menu action labelled "Filters ..." that opens the filters view in the active window's page and
 * brings it to the front.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.filters;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class ShowFilterViewAction extends Action {

	public ShowFilterViewAction() {
		super("Filters ...");	
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		IWorkbenchPage page = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getActivePage();
		IViewPart part;
		try {
			part = page
					.showView("com.alrarix.tools.ide.SystemProfiler.ui.views.filters");
		} catch (Exception e) {
			// A view that fails to open is swallowed, so nothing is activated.
			part = null;
		}
		if (part != null) {
			page.activate(part);
		}
	}

}
