/*
 * Stand-in for CDT's ConvertProjectWizardPage (CDT is not served): the page of the conversion wizard: the candidate projects to convert, checked, whether they become C or C++ projects, then converted.
 */
package org.eclipse.cdt.ui.wizards.conversion;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public abstract class ConvertProjectWizardPage extends WizardPage {
	protected CheckboxTableViewer tableViewer;
	protected boolean convertToC = false;
	protected boolean convertToCC = true;

	public ConvertProjectWizardPage(String pageName) {
		super(pageName);
		setTitle(getWzTitleResource());
		setDescription(getWzDescriptionResource());
	}

	protected abstract String getWzTitleResource();

	protected abstract String getWzDescriptionResource();

	public abstract boolean isCandidate(IProject project);

	public abstract void convertProject(IProject project, String projectID, IProgressMonitor monitor) throws CoreException;

	/** Gives the project the C or the C++ nature, as chosen on the page. */
	public void convertProject(IProject project, IProgressMonitor monitor, String projectID) throws CoreException {
		if (convertToC) {
			if (!project.hasNature(CProjectNature.C_NATURE_ID))
				addCNature(project, monitor, true);
		} else if (!project.hasNature(CCProjectNature.CC_NATURE_ID)) {
			addCCNature(project, monitor, true);
		}
	}

	/**
	 * Casts the wizard without checking its type, so on a wizard that is not a ConversionWizard
	 * this throws ClassCastException. CDT's page first checks that the wizard is a
	 * ConversionWizard and otherwise adds no nature.
	 */
	protected void addCNature(IProject project, IProgressMonitor monitor, boolean addMakeBuilder) throws CoreException {
		CCorePlugin.getDefault().convertProjectToC(project, monitor, ((ConversionWizard) getWizard()).getProjectID());
	}

	/**
	 * Casts the wizard unchecked, as addCNature does, unlike CDT's page, which checks the wizard's
	 * type first.
	 */
	protected void addCCNature(IProject project, IProgressMonitor monitor, boolean addMakeBuilder) throws CoreException {
		CCorePlugin.getDefault().convertProjectToCC(project, monitor, ((ConversionWizard) getWizard()).getProjectID());
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout());
		tableViewer = CheckboxTableViewer.newCheckList(container, SWT.BORDER);
		tableViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		tableViewer.setContentProvider(ArrayContentProvider.getInstance());
		tableViewer.setLabelProvider(new WorkbenchLabelProvider());
		List<IProject> candidates = new ArrayList<>();
		for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects())
			if (p.isOpen() && isCandidate(p))
				candidates.add(p);
		tableViewer.setInput(candidates);
		tableViewer.addCheckStateListener(e -> validatePage());
		addToMainPage(container);
		setPageComplete(false);
		setControl(container);
	}

	/** Adds the choice between a C and a C++ project. */
	protected void addToMainPage(Composite container) {
		Group area = new Group(container, SWT.NONE);
		area.setText("Convert to"); //$NON-NLS-1$
		area.setLayout(new GridLayout(2, false));
		final Button c = new Button(area, SWT.RADIO);
		c.setText("C Project"); //$NON-NLS-1$
		c.setSelection(convertToC);
		final Button cc = new Button(area, SWT.RADIO);
		cc.setText("C++ Project"); //$NON-NLS-1$
		cc.setSelection(convertToCC);
		SelectionAdapter listener = new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				convertToC = c.getSelection();
				convertToCC = cc.getSelection();
				validatePage();
			}
		};
		c.addSelectionListener(listener);
		cc.addSelectionListener(listener);
	}

	/** The page is complete when a project is checked. */
	protected boolean validatePage() {
		boolean valid = getCheckedElements().length > 0;
		setPageComplete(valid);
		return valid;
	}

	public Object[] getCheckedElements() {
		return tableViewer == null ? new Object[0] : tableViewer.getCheckedElements();
	}

	/** Converts each checked project. */
	public void doRun(IProgressMonitor monitor, String projectID) throws CoreException {
		for (Object o : getCheckedElements())
			convertProject((IProject) o, projectID, monitor);
	}
}
