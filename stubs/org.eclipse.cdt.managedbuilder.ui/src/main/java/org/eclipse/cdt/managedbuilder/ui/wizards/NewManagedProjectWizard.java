/*
 * Stand-in for CDT's New C/C++ Project wizard (CDT is not served). Its first page picks the
 * project's name and location, template and tool chain; then come the chosen template's pages: one
 * per property-group of the template, then the pages of the pagesAfterTemplateSelectionProvider it
 * names. Finish hands the pages' values, the project's name and location to the template, and the
 * build configurations of the tool chain to its processes, and runs them.
 */
package org.eclipse.cdt.managedbuilder.ui.wizards;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.templateengine.TemplateCore;
import org.eclipse.cdt.core.templateengine.TemplateInfo;
import org.eclipse.cdt.ui.templateengine.IPagesAfterTemplateSelectionProvider;
import org.eclipse.cdt.ui.templateengine.IWizardDataPage;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.w3c.dom.Element;

public class NewManagedProjectWizard extends Wizard implements INewWizard {
	private IWorkbench workbench;
	private IStructuredSelection selection;
	private NewManagedProjectMainPage mainPage;
	private TemplateInfo pagesTemplate;
	private final List<IWizardPage> templatePages = new ArrayList<>();

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
		this.selection = selection;
		setWindowTitle("New C/C++ Project"); //$NON-NLS-1$
		setNeedsProgressMonitor(true);
		// the template's pages come after the first page
		setForcePreviousAndNextButtons(true);
	}

	@Override
	public void addPages() {
		mainPage = new NewManagedProjectMainPage();
		addPage(mainPage);
	}

	/** The pages of the template chosen on the first page, made again when another is chosen. */
	private List<IWizardPage> getTemplatePages() {
		TemplateInfo info = mainPage.getTemplate();
		if (info != pagesTemplate) {
			disposeTemplatePages();
			pagesTemplate = info;
			if (info != null) {
				for (Element group : mainPage.getTemplateCore(info).getPropertyGroupList())
					templatePages.add(new TemplatePropertyPage(group));
				Object provider = info.getPagesProvider();
				if (provider instanceof IPagesAfterTemplateSelectionProvider)
					Collections.addAll(templatePages, ((IPagesAfterTemplateSelectionProvider) provider).createAdditionalPages(this, workbench, selection));
				for (int i = 0; i < templatePages.size(); i++) {
					IWizardPage page = templatePages.get(i);
					page.setWizard(this);
					if (page instanceof IWizardDataPage)
						((IWizardDataPage) page).setNextPage(i + 1 < templatePages.size() ? templatePages.get(i + 1) : null);
				}
			}
		}
		return templatePages;
	}

	private void disposeTemplatePages() {
		for (IWizardPage page : templatePages)
			page.dispose();
		templatePages.clear();
	}

	@Override
	public IWizardPage getNextPage(IWizardPage page) {
		List<IWizardPage> pages = getTemplatePages();
		if (page == mainPage)
			return pages.isEmpty() ? null : pages.get(0);
		int index = pages.indexOf(page);
		return index >= 0 && index + 1 < pages.size() ? pages.get(index + 1) : null;
	}

	/** Every template page is asked first: a page may find the first page incomplete. */
	@Override
	public boolean canFinish() {
		boolean complete = true;
		for (IWizardPage page : getTemplatePages())
			complete &= page.isPageComplete();
		return complete && mainPage.isPageComplete();
	}

	@Override
	public boolean performFinish() {
		TemplateInfo info = mainPage.getTemplate();
		TemplateCore template = mainPage.getTemplateCore(info);
		Map<String, String> values = template.getValueStore();
		for (IWizardPage page : getTemplatePages())
			if (page instanceof IWizardDataPage)
				values.putAll(((IWizardDataPage) page).getPageData());
		values.put("projectName", mainPage.getProjectName()); //$NON-NLS-1$
		values.put("location", mainPage.useDefaults() ? "" : mainPage.getLocationPath().toString()); //$NON-NLS-1$ //$NON-NLS-2$
		IStatus[] status = { Status.OK_STATUS };
		info.setConfigurations(mainPage.getConfigurations());
		try {
			getContainer().run(false, true, new WorkspaceModifyOperation() {
				@Override
				protected void execute(IProgressMonitor monitor) {
					status[0] = template.executeTemplateProcesses(monitor);
				}
			});
		} catch (InvocationTargetException e) {
			status[0] = new Status(IStatus.ERROR, "org.eclipse.cdt.managedbuilder.ui", String.valueOf(e.getCause()), e.getCause()); //$NON-NLS-1$
		} catch (InterruptedException e) {
			return false;
		} finally {
			info.setConfigurations(new ArrayList<>());
		}
		if (!status[0].isOK())
			ErrorDialog.openError(getShell(), "Project Creation", "The project " + mainPage.getProjectName() + " was not made as its template says.", status[0]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return mainPage.getProjectHandle().exists();
	}

	@Override
	public void dispose() {
		super.dispose();
		disposeTemplatePages();
	}
}
