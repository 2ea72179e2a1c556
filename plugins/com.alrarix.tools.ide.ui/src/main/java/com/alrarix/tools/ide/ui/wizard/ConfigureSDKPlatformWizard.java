/*
 * Wizard that builds its pages from extensions of this bundle's configureSDKPlatformWizardPage
 * point: the class attribute of each page element is instantiated, and the pages are collected in
 * registry order. When more than one page is registered, an intro page comes first and lets the
 * user pick one. Navigation then follows the chosen page's own getNextPage. Finishing is passed to
 * whichever page is current, and is refused while the intro page is showing.
 */
package com.alrarix.tools.ide.ui.wizard;

import com.alrarix.tools.utils.RegistryReader;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Composite;

public class ConfigureSDKPlatformWizard extends Wizard {

	/**
	 * Reads the extension point and turns each page element into a live page instance, kept in the
	 * pages list.
	 */
	private static class ConfigureSDKPlatformWizardPageRegistry extends RegistryReader {

		public class PageDescriptor extends
				ExtensionDescriptor<AbstractConfigureSDKPlatformWizardPage> {

			protected PageDescriptor(IConfigurationElement e,
					String attribute,
					Class<AbstractConfigureSDKPlatformWizardPage> type) {

				super(e, attribute, type);
			}

			@Override
			protected AbstractConfigureSDKPlatformWizardPage extensionCreated(
					AbstractConfigureSDKPlatformWizardPage instance,
					IConfigurationElement element) {

				return null;
			}
		}

		private static final String BUNDLE_ID = "com.alrarix.tools.ide.ui"; //$NON-NLS-1$
		private static final String EXT_PT = "configureSDKPlatformWizardPage"; //$NON-NLS-1$
		private static final String E_PAGE = "page"; //$NON-NLS-1$
		private static final String A_CLASS = "class"; //$NON-NLS-1$

		private List<AbstractConfigureSDKPlatformWizardPage> pages;

		/**
		 * The registry is read once, when this class initialises. Each wizard reads its own
		 * registry instance so that it gets fresh page objects.
		 */
		public static final ConfigureSDKPlatformWizardPageRegistry INSTANCE = new ConfigureSDKPlatformWizardPageRegistry();

		private ConfigureSDKPlatformWizardPageRegistry() {
			super(BUNDLE_ID, EXT_PT);
			pages = new ArrayList<AbstractConfigureSDKPlatformWizardPage>();
			readRegistry();
		}

		@Override
		protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
			if (E_PAGE.equals(config.getName())) {
				// Creates the page from the element's class attribute right away; elements with
				// any other name are left unhandled by returning false.
				pages.add(new PageDescriptor(config, A_CLASS, AbstractConfigureSDKPlatformWizardPage.class).get());
				return true;
			}
			return false;
		}

		public List<AbstractConfigureSDKPlatformWizardPage> getPages() {
			return pages;
		}

	}


	private List<AbstractConfigureSDKPlatformWizardPage> pages;

	public ConfigureSDKPlatformWizard() {

		super();
		// The pages list comes straight from the registry, so this wizard and its intro page share
		// the same list object.
		pages = new ConfigureSDKPlatformWizardPageRegistry().getPages();

		setWindowTitle(Messages.getString("ConfigureSDKPlatformWizard.Title")); //$NON-NLS-1$
		setNeedsProgressMonitor(true);
		setHelpAvailable(false);
	}

	public void addPages() {

		// With a single registered page there is nothing to choose, so the intro page is skipped
		// and that page opens first; with two or more, the intro page lists them.
		if (pages.size() > 1) {
			addPage(new IntroPage(pages));
		}

		// Add all pages
		for (AbstractConfigureSDKPlatformWizardPage page : pages) {
			addPage(page);
		}
	}

	public boolean canFinish() {

		IWizardPage currentPage = getContainer().getCurrentPage();
		String pageName = currentPage.getName();

		// Finish is off on the intro page, which always reports itself complete; on other pages it
		// follows the page's own completeness.
		return currentPage.isPageComplete() && !IntroPage.NAME.equals(pageName);
	}

	public IWizardPage getNextPage(IWizardPage page) {
		// Defers to the page itself, so on the intro page the radio selection decides which page
		// comes next.
		return page.getNextPage();
	}

	public boolean performFinish() {

		// The cast holds because each page this wizard adds, the intro page included, extends the
		// abstract page.
		AbstractConfigureSDKPlatformWizardPage currentPage = (AbstractConfigureSDKPlatformWizardPage) getContainer().getCurrentPage();
		return currentPage.performFinish();
	}

	public void createPageControls(Composite pageContainer) {

		// Only the registry pages get their controls here; the intro page is not in this list.
		for (IWizardPage page : pages) {
			page.createControl(pageContainer);
		}
	}

}
