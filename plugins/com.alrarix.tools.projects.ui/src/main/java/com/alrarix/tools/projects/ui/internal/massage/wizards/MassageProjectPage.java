/*
 * Wizard page that builds one panel for each template action that has a registered UI, stacking
 * panels of consecutive same-category actions in a shared group. isPageComplete asks the panels in
 * order and shows the first error. Moving to the next page runs performFinish, which rebuilds the
 * action list from panels that are enabled and complete. Panels call updateMessageAndButtons so
 * the container checks completeness again.
 */
package com.alrarix.tools.projects.ui.internal.massage.wizards;

import com.google.common.collect.Lists;
import com.alrarix.tools.projects.core.internal.massage.actions.IMassageActionDescriptor;
import com.alrarix.tools.projects.core.massage.actions.IMassageAction;
import com.alrarix.tools.projects.core.massage.actions.IMassageActionCategory;
import com.alrarix.tools.projects.core.massage.actions.IMassageTemplate;
import com.alrarix.tools.projects.ui.internal.massage.actions.IMassageActionUIRegistry;
import com.alrarix.tools.projects.ui.massage.actions.IMassageActionUI;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class MassageProjectPage extends WizardPage {

	protected IProject project;
	protected IMassageTemplate template;

	/**
	 * Filled by createControl in template order; while it is empty, isPageComplete returns true.
	 */
	private List<IMassageActionUI> actionUIs;
	/**
	 * Cleared and refilled by each performFinish; getActions hands out this same list.
	 */
	private List<IMassageAction> actions;

	public MassageProjectPage(final IProject project, final IMassageTemplate template) {
		super(MassageProjectPage.class.getName(), "Massage Project", null);
		this.project = project;
		this.template = template;
		this.actionUIs = Lists.newArrayList();
		this.actions = Lists.newArrayList();
	}

	@Override
	public void createControl(final Composite parent) {
		final Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		composite.setLayoutData(gd);

		IMassageActionCategory currentCategory = null;
		Group currentGroup = null;
		List<IMassageActionDescriptor> actions = this.template.getMassageActions();
		// Actions without a UI descriptor get no panel and therefore produce no action.
		for (IMassageActionDescriptor action : actions) {
			IMassageActionUIRegistry.Impl.MassageActionUIReader.MassageActionUIDescriptor uiDescriptor = IMassageActionUIRegistry.INSTANCE.getActionUIDescriptor(action.getId());
			if (uiDescriptor != null) {
				IMassageActionCategory category = action.getCategory();
				// start a new group whenever the category changes
				if (!category.equals(currentCategory)) {
					currentGroup = new Group(composite, SWT.NONE);
					currentGroup.setText(category.getName());
					currentGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
					currentGroup.setLayout(new GridLayout(1, false));
					currentCategory = category;
				}

				IMassageActionUI actionUI = uiDescriptor.createAction();
				actionUI.setProject(this.project);
				// Gives the panel a handle back to this page, which its listeners use to refresh
				// the buttons.
				actionUI.setWizardPage(this);
				actionUI.createComposite(currentGroup);
				this.actionUIs.add(actionUI);
			}
		}

		setTitle("Project Massage");
		setMessage("Configure the actions for " + this.template.getName());
		setControl(composite);
	}

	@Override
	public boolean canFlipToNextPage() {
		// Next is enabled only when every panel reports OK.
		return isPageComplete();
	}

	@Override
	public IWizardPage getNextPage() {
		// Collects the actions just before leaving the page, so the next page sees the current
		// settings.
		return performFinish() ? super.getNextPage() : this;
	}

	@Override
	public IWizardPage getPreviousPage() {
		return super.getPreviousPage();
	}

	/**
	 * Sets or clears the error message as a side effect, and stops at the first failing panel so
	 * only one error shows.
	 */
	@Override
	public boolean isPageComplete() {
		for (IMassageActionUI actionUI : this.actionUIs) {
			IStatus status = actionUI.isComplete();
			if (status.getSeverity() != IStatus.OK) {
				setErrorMessage(status.getMessage());
				return false;
			}
		}
		setErrorMessage(null);
		return true;
	}

	/**
	 * E.g. with three panels where the second is unchecked, the list ends with two actions, in
	 * panel order.
	 */
	public boolean performFinish() {
		this.actions.clear();
		for (IMassageActionUI actionUI : this.actionUIs) {
			if (actionUI.isEnabled() && actionUI.isComplete().isOK()) {
				this.actions.add(actionUI.collectAction());
			}
		}
		return true;
	}

	public List<IMassageAction> getActions() {
		return this.actions;
	}

	/**
	 * The container's updateButtons calls canFlipToNextPage again, and through it isPageComplete.
	 */
	public void updateMessageAndButtons() {
		getContainer().updateButtons();
	}
}
