/*
 * Wizard page that places a project-selection block above a "Create working set" checkbox and
 * observes the block, so each change it reports recomputes whether the page is complete. Callers
 * read the chosen projects and the checkbox state through getters, which work only after
 * createControl has built the controls.
 */
package com.alrarix.tools.ide.qde.internal.ui.containerproject;

import com.alrarix.tools.ide.qde.internal.core.containerproject.ReferencedProject;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.util.Observable;
import java.util.Observer;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ReferencedProjectsWizardPage extends WizardPage implements Observer {

	private ProjectsToBuildBlock fProjectReferenceBlock;

	private Button btnCreateWorkingSet;

	public ReferencedProjectsWizardPage() {
		super("Sub-Projects to Build"); //$NON-NLS-1$
		super.setMessage("Select the sub-projects to build, their order and the build command to invoke."); //$NON-NLS-1$
	}

	public void createControl(Composite parent) {
		Composite owner = ControlFactory.createComposite(parent, 1);

		fProjectReferenceBlock = new ProjectsToBuildBlock();
		fProjectReferenceBlock.addObserver(this);
		fProjectReferenceBlock.createControl(owner);

		btnCreateWorkingSet = ControlFactory.createCheckBox(owner, "Create working set");

		// The cast relies on ControlFactory giving the checkbox GridData; turning off vertical
		// grab keeps it from taking spare height.
		GridData gd = (GridData) btnCreateWorkingSet.getLayoutData();
		gd.grabExcessVerticalSpace = false;

		setControl(owner);
	}

	public ReferencedProject[] getSelectedProjects() {
		return fProjectReferenceBlock.getSelectedProjects();
	};

	public boolean createWorkingSet() {
		return btnCreateWorkingSet.getSelection();
	}

	public boolean isPageComplete() {
		return fProjectReferenceBlock.isValid();
	};

	/**
	 * Only notifications from the block trigger a recheck, and completeness comes straight from
	 * the block's validity.
	 */
	public void update(Observable o, Object arg) {
		if (o instanceof ProjectsToBuildBlock) {
			setPageComplete(isPageComplete());
		}
	}
}
