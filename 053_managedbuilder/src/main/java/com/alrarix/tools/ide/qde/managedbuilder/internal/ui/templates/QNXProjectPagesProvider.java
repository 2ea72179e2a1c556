/*
 * Builds one target platform page per wizard and, when the wizard has a standard main page, wraps
 * it so that every completeness query also re-checks that main page. createAdditionalPages creates
 * the single-element page list, stores it in the weak-keyed map under the wizard and returns it as
 * an array; getCreatedPages reads that map back. getStandardWizardMainPage picks which main page
 * the wrapper validates. Apart from isPageComplete, the wrapper forwards every call unchanged to
 * the page it holds.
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

/**
	Supplies the target platform page shown after template selection and
	remembers the pages created for each wizard.
*/
public class QNXProjectPagesProvider implements IPagesAfterTemplateSelectionProvider {
	/**
	 * Keys are held weakly, so an entry can vanish once nothing else references the wizard. A later
	 * lookup then yields an empty array.
	 */
	private Map<IWorkbenchWizard, List<IWizardDataPage>> pages = new MapMaker().weakKeys().makeMap();

	/**
	 * Each call builds a new page and replaces any list already stored for this wizard, so
	 * getCreatedPages afterwards returns only the newest page. With no standard main page the bare
	 * TargetPlatformPage is returned and no main-page validation happens.
	 */
	public IWizardDataPage[] createAdditionalPages(IWorkbenchWizard wizard, IWorkbench workbench, IStructuredSelection selection) {
		List<IWizardDataPage> result = Lists.newArrayListWithCapacity(1);
		CDTMainWizardPage stdMainPage = getStandardWizardMainPage(wizard);
		IWizardDataPage page = new TargetPlatformPage();
		if (stdMainPage != null) {
			page = new ValidatingPageWrapper(page, stdMainPage);
		}
		result.add(page);
		pages.put(wizard, result);
		return Iterables.toArray(result, IWizardDataPage.class);
	}

	/**
	 * Returns an empty array, never null, when no pages were created for this wizard or its weak
	 * entry has already been dropped.
	 */
	public IWizardDataPage[] getCreatedPages(IWorkbenchWizard wizard) {
		List<IWizardDataPage> result = this.pages.get(wizard);
		if (result == null) {
			result = Collections.emptyList();
		}
		return Iterables.toArray(result, IWizardDataPage.class);
	}

	/**
	 * Walks the pages in wizard order and returns the first CDTMainWizardPage that is not a
	 * QNXNewProjectMainPage, or null if there is none.
	 */
	static CDTMainWizardPage getStandardWizardMainPage(IWizard wizard) {
		CDTMainWizardPage result = null;
		for (IWizardPage next : wizard.getPages()) {
			if (next instanceof CDTMainWizardPage && !(next instanceof QNXNewProjectMainPage)) {
				result = (CDTMainWizardPage) next;
				break;
			}
		}
		return result;
	}

	/**
	 * Only isPageComplete adds behaviour; canFlipToNextPage and all other methods report the
	 * wrapped page's own state.
	 */
	private static class ValidatingPageWrapper implements IWizardDataPage {
		private final IWizardDataPage wrapped;
		private final CDTMainWizardPage mainPage;
		/**
		 * True only while isPageComplete is checking the main page. A nested call in that window,
		 * for example when setPageComplete makes the wizard query page completeness again, returns
		 * the wrapped result without checking the main page a second time.
		 */
		private boolean checkingMainPage;

		ValidatingPageWrapper(IWizardDataPage wrapped, CDTMainWizardPage mainPage) {
			this.wrapped = wrapped;
			this.mainPage = mainPage;
		}

		public boolean canFlipToNextPage() {
			return wrapped.canFlipToNextPage();
		}

		public boolean isPageComplete() {
			// This value alone is returned; the main-page check below only changes the main page's
			// state, never this page's answer.
			boolean result = wrapped.isPageComplete();
			// Re-validate the main page, guarding against re-entrant calls
			if (!this.checkingMainPage) {
				this.checkingMainPage = true;
				try {
					boolean selfComplete = this.mainPage.isPageComplete();
					// Only a main page that currently reports itself complete is re-validated, and
					// a failed validation marks it incomplete. The finally block clears the guard
					// even if validation throws, so later calls still run the check.
					if (selfComplete) {
						if (!QNXNewProjectMainPage.validatePage(mainPage)) {
							this.mainPage.setPageComplete(false);
						}
					}
				} finally {
					this.checkingMainPage = false;
				}
			}
			return result;
		}

		//////////////////////////////////////////
		// Delegated interface methods
		//

		public Map<String, String> getPageData() {
			return wrapped.getPageData();
		}

		public void setNextPage(IWizardPage next) {
			wrapped.setNextPage(next);
		}

		public void createControl(Composite parent) {
			wrapped.createControl(parent);
		}

		public void dispose() {
			wrapped.dispose();
		}

		public Control getControl() {
			return wrapped.getControl();
		}

		public String getDescription() {
			return wrapped.getDescription();
		}

		public String getErrorMessage() {
			return wrapped.getErrorMessage();
		}

		public Image getImage() {
			return wrapped.getImage();
		}

		public String getMessage() {
			return wrapped.getMessage();
		}

		public String getName() {
			return wrapped.getName();
		}

		public IWizardPage getNextPage() {
			return wrapped.getNextPage();
		}

		public IWizardPage getPreviousPage() {
			return wrapped.getPreviousPage();
		}

		public String getTitle() {
			return wrapped.getTitle();
		}

		public IWizard getWizard() {
			return wrapped.getWizard();
		}

		public void performHelp() {
			wrapped.performHelp();
		}

		public void setDescription(String description) {
			wrapped.setDescription(description);
		}

		public void setImageDescriptor(ImageDescriptor image) {
			wrapped.setImageDescriptor(image);
		}

		public void setPreviousPage(IWizardPage page) {
			wrapped.setPreviousPage(page);
		}

		public void setTitle(String title) {
			wrapped.setTitle(title);
		}

		public void setVisible(boolean visible) {
			wrapped.setVisible(visible);
		}

		public void setWizard(IWizard newWizard) {
			wrapped.setWizard(newWizard);
		}
	}
}
