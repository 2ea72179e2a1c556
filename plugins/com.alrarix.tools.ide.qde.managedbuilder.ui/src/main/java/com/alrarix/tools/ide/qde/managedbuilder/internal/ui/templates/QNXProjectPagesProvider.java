/*
 * Supplies the page shown after a project template is chosen: a target platform page. When the
 * wizard has a standard CDT main page, the target page is wrapped so that it also revalidates that
 * main page. The pages created for each wizard are kept in a weak-keyed map, so getCreatedPages
 * can return them later. It returns an empty array if createAdditionalPages never ran for that
 * wizard or the entry has been dropped. The wrapper forwards each page call to the wrapped page
 * and adds only the main-page check in isPageComplete.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.ui.templates;

import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.MapMaker;
import com.alrarix.tools.ide.qde.managedbuilder.internal.ui.wizards.QNXNewProjectMainPage;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.ui.templateengine.IPagesAfterTemplateSelectionProvider;
import org.eclipse.cdt.ui.templateengine.IWizardDataPage;
import org.eclipse.cdt.ui.wizards.CDTMainWizardPage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWizard;

public class QNXProjectPagesProvider implements IPagesAfterTemplateSelectionProvider {
	/**
	 * Weak keys compare wizards by identity. An entry disappears once its wizard is no longer
	 * held elsewhere, so lookups may find nothing later.
	 */
	private Map<IWorkbenchWizard, List<IWizardDataPage>> pages = new MapMaker().weakKeys().makeMap();

	@Override
	public IWizardDataPage[] createAdditionalPages(IWorkbenchWizard wizard, IWorkbench workbench,
			IStructuredSelection selection) {
		// Capacity 1 because exactly one page is added.
		List<IWizardDataPage> result = Lists.newArrayListWithCapacity(1);
		CDTMainWizardPage stdMainPage = getStandardWizardMainPage(wizard);

		IWizardDataPage page = new TargetPlatformPage();
		// Without a standard main page, the target page is used unwrapped.
		if (stdMainPage != null) {
			page = new ValidatingPageWrapper(page, stdMainPage);
		}
		result.add(page);

		// Calling again for the same wizard replaces the list stored earlier.
		pages.put(wizard, result);
		return Iterables.toArray(result, IWizardDataPage.class);
	}

	@Override
	public IWizardDataPage[] getCreatedPages(IWorkbenchWizard wizard) {
		List<IWizardDataPage> result = pages.get(wizard);
		if (result == null) result = Collections.emptyList();

		return Iterables.toArray(result, IWizardDataPage.class);
	}

	/**
	 * Returns the first page that is a CDTMainWizardPage but not a QNXNewProjectMainPage, or null
	 * if there is none.
	 */
	static CDTMainWizardPage getStandardWizardMainPage(IWizard wizard) {
		CDTMainWizardPage result = null;
		for (IWizardPage next : wizard.getPages()) {
			if (next instanceof CDTMainWizardPage && ! (next instanceof QNXNewProjectMainPage))
			{
				result = (CDTMainWizardPage)next;
				break;
			}
		}

		return result;
	}

	private static class ValidatingPageWrapper implements IWizardDataPage {
		private final IWizardDataPage wrapped;
		private final CDTMainWizardPage mainPage;
		/**
		 * A reentrancy guard. It is set while the main page is being checked, so a nested
		 * isPageComplete call made during that check skips the check instead of recursing.
		 */
		private boolean checkingMainPage;

		ValidatingPageWrapper(IWizardDataPage wrapped, CDTMainWizardPage mainPage)
		{
			this.wrapped = wrapped;
			this.mainPage = mainPage;
		}

		@Override
		public boolean canFlipToNextPage() {
			return wrapped.canFlipToNextPage();
		}

		@Override
		public boolean isPageComplete() {
			// The result reflects only the wrapped page. The main-page check changes the main
			// page's state, not this return value.
			boolean result = wrapped.isPageComplete();

			if (!checkingMainPage) {
				checkingMainPage = true;
				try {
					boolean selfComplete = mainPage.isPageComplete();
					// Only a main page that considers itself complete is revalidated. If the QNX
					// validation fails, the main page is marked incomplete.
					if (selfComplete) {
						if (!QNXNewProjectMainPage.validatePage(mainPage)) {
							mainPage.setPageComplete(false);
						}
					}
				} finally {
					// Cleared in finally, so a validation that throws doesn't leave later calls
					// skipping the check.
					checkingMainPage = false;
				}
			}

			return result;
		}

		@Override
		public Map<String, String> getPageData() {
			return wrapped.getPageData();
		}

		@Override
		public void setNextPage(IWizardPage page) {
			wrapped.setNextPage(page);
		}

		@Override
		public void createControl(Composite parent) {
			wrapped.createControl(parent);
		}

		@Override
		public void dispose() {
			wrapped.dispose();
		}

		@Override
		public Control getControl() {
			return wrapped.getControl();
		}

		@Override
		public String getDescription() {
			return wrapped.getDescription();
		}

		@Override
		public String getErrorMessage() {
			return wrapped.getErrorMessage();
		}

		@Override
		public Image getImage() {
			return wrapped.getImage();
		}

		@Override
		public String getMessage() {
			return wrapped.getMessage();
		}

		@Override
		public String getName() {
			return wrapped.getName();
		}

		@Override
		public IWizardPage getNextPage() {
			return wrapped.getNextPage();
		}

		@Override
		public IWizardPage getPreviousPage() {
			return wrapped.getPreviousPage();
		}

		@Override
		public String getTitle() {
			return wrapped.getTitle();
		}

		@Override
		public IWizard getWizard() {
			return wrapped.getWizard();
		}

		@Override
		public void performHelp() {
			wrapped.performHelp();
		}

		@Override
		public void setDescription(String description) {
			wrapped.setDescription(description);
		}

		@Override
		public void setImageDescriptor(ImageDescriptor image) {
			wrapped.setImageDescriptor(image);
		}

		@Override
		public void setPreviousPage(IWizardPage page) {
			wrapped.setPreviousPage(page);
		}

		@Override
		public void setTitle(String title) {
			wrapped.setTitle(title);
		}

		@Override
		public void setVisible(boolean visible) {
			wrapped.setVisible(visible);
		}

		@Override
		public void setWizard(IWizard newWizard) {
			wrapped.setWizard(newWizard);
		}
	}
}
