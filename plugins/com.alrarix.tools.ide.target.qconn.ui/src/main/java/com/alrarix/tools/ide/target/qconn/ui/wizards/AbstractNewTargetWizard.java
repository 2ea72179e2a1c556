/*
 * Base new-resource wizard holding one page supplied by a subclass, whose title becomes the window
 * title. Finish delegates to the page's finish; on success every page of the active workbench
 * window is scanned to bring the targets view to the front, while on failure the wizard stays
 * open.
 */
package com.alrarix.tools.ide.target.qconn.ui.wizards;

import com.alrarix.tools.ide.target.qconn.internal.ui.actions.TargetQconnUIPlugin;

import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;

public abstract class AbstractNewTargetWizard extends BasicNewResourceWizard implements INewWizard {

	AbstractNewTargetPage page;

	public AbstractNewTargetWizard(AbstractNewTargetPage page) {
		this.page = page;
		this.setWindowTitle(page.getTitle());
	}

	public boolean performFinish() {
		if (page.finish()) {
			revealTargetsView();
			return true;
		}
		return false;
	}
	
	public void addPages() {
		addPage(page);
	}

	
	private void revealTargetsView() {
		IWorkbenchPage[] p =
			TargetQconnUIPlugin
				.getDefault()
				.getWorkbench()
				.getActiveWorkbenchWindow()
				.getPages();
		for (int i = 0; i < p.length; i++) {
			IViewPart view =
				p[i].findView("com.alrarix.tools.ide.target.internal.ui.targetview");
			// findView gives null on pages where that view isn't open, so those pages are skipped.
			if (view != null) {
				p[i].bringToTop(view);
			}
		}
	}
}
