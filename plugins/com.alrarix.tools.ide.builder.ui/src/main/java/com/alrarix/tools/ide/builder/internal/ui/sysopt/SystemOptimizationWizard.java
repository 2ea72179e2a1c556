/*
 * Chains a choice page with remove, add and diet pages, showing only the pages whose optimization
 * was chosen on the first page, and enabling Finish only on the last shown page. On finish, the
 * first page saves the chosen options and then each chosen page applies its changes, all under one
 * progress monitor. The diet page reads the remove and add pages' selections through getRemoved
 * and getAdded.
 */
package com.alrarix.tools.ide.builder.internal.ui.sysopt;

import com.alrarix.tools.ide.builder.core.IBuilderModel;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

/**
 * This wizard runs various system optimizations. <p>
 * <ul>
 *  <li>it can remove unused libraries</li>
 *  <li>add libraries that are needed</li>
 *  <li>dietify certain libraries</li>
 * </ul>
 */
public class SystemOptimizationWizard extends Wizard
{
	private class FinishRunner implements IRunnableWithProgress
	{
		FinishRunner() { }

		public void run(IProgressMonitor monitor)
		{
			// Options are saved first, then each chosen page applies in fixed order: remove, add,
			// diet.
			firstpage.performFinish(monitor);
			if (firstpage.doRemoveUnused())
			{
				remove_unused.performFinish(monitor);
			}
			if (firstpage.doAddMissing())
			{
				add_missing.performFinish(monitor);
			}
			if (firstpage.doSystemDiet())
			{
				system_diet.performFinish(monitor);
			}
		}
	}

	private IProject project;
	private IBuilderModel model;
	private FirstPage firstpage;
	private RemoveUnused remove_unused;
	private AddMissing add_missing;
	private SystemDiet system_diet;

	public SystemOptimizationWizard(IProject project, IBuilderModel model)
	{
		super();
		this.project = project;
		this.model = model;
	}

	/**
	 * Runs in the UI thread (fork false) and cancelable; a failure is reported, and on failure or
	 * cancellation the wizard stays open.
	 */
	public boolean performFinish()
	{
		try
		{
			// Run the selected optimizations.
			getContainer().run(false, true, new FinishRunner());
		}
		catch (InvocationTargetException e)
		{
			// Unchecked exceptions from a page's finish arrive wrapped; the cause's message is
			// shown, or its toString when the message is null.
			Throwable cause = e.getTargetException();
			MessageDialog.openError(getShell(), "System Optimization",
				cause.getMessage() != null ? cause.getMessage() : cause.toString());
			return false;
		}
		catch (InterruptedException e)
		{
			return false;
		}
		return true;
	}

	public boolean canFinish()
	{
		IWizardPage currentPage = getContainer().getCurrentPage();
		// Finish is offered only on the last page of the chosen sequence: the diet page, the add
		// page when diet is off, or the remove page when neither diet nor add is on; e.g. with
		// remove and add chosen it appears on the add page, once that page is complete.
		if (currentPage.equals(system_diet) || (currentPage.equals(add_missing) && !firstpage.doSystemDiet())
				|| (currentPage.equals(remove_unused) && !(firstpage.doSystemDiet() || firstpage.doAddMissing())))
			return getContainer().getCurrentPage().isPageComplete();
		return false;
	}

	public Map getRemoved()
	{
		return remove_unused.getCheckedElements();
	}

	public Map getAdded()
	{
		return add_missing.getCheckedElements();
	}

	public void addPages()
	{
		// Pages start incomplete, and the order of addPage calls is the order getNextPage walks.
		firstpage = new FirstPage(project, "firstpage");
		firstpage.setPageComplete(false);
		addPage(firstpage);
		remove_unused = new RemoveUnused(project, model, "remove_unused");
		remove_unused.setPageComplete(false);
		addPage(remove_unused);
		add_missing = new AddMissing(project, model, "add_missing");
		add_missing.setPageComplete(false);
		addPage(add_missing);
		system_diet = new SystemDiet(project, model, "system_diet");
		system_diet.setPageComplete(false);
		addPage(system_diet);
	}

	public boolean needsProgressMonitor()
	{
		return true;
	}

	public boolean needsPreviousAndNextButtons()
	{
		return true;
	}

	public IWizardPage getNextPage(IWizardPage page)
	{
		// Skip ahead to the next page whose optimization was selected
		IWizardPage p = super.getNextPage(page);
		// Returns null once no later page was chosen, which leaves the container with no Next
		// page.
		while (p != null &&
			!(p == remove_unused && firstpage.doRemoveUnused() ||
				p == add_missing && firstpage.doAddMissing() ||
				p == system_diet && firstpage.doSystemDiet()))
		{
			p = super.getNextPage(p);
		}
		return p;
	}

	void forcePagesUpdate(ElementListPage after)
	{
		ElementListPage temp = after;
		// A page's getNextPage goes through this wizard's getNextPage, so only chosen pages after
		// the given one are flagged to refresh; each is cast to ElementListPage.
		while ((temp = (ElementListPage) temp.getNextPage()) != null)
		{
			temp.setUpdate(true);
		}
	}
}
