/*
 * Stand-in for CDT's ConvertProjectWizardPage (CDT is not served): the page of the conversion wizard: the candidate projects to convert, checked, then converted.
 */
package org.eclipse.cdt.ui.wizards.conversion;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public abstract class ConvertProjectWizardPage extends WizardPage {
	private CheckboxTableViewer viewer;

	public ConvertProjectWizardPage(String pageName) {
		super(pageName);
		setTitle(getWzTitleResource());
		setDescription(getWzDescriptionResource());
	}

	protected abstract String getWzTitleResource();

	protected abstract String getWzDescriptionResource();

	public abstract boolean isCandidate(IProject project);

	public abstract void convertProject(IProject project, String projectID, IProgressMonitor monitor) throws CoreException;

	@Override
	public void createControl(Composite parent) {
		viewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new WorkbenchLabelProvider());
		List<IProject> candidates = new ArrayList<>();
		for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects())
			if (p.isOpen() && isCandidate(p))
				candidates.add(p);
		viewer.setInput(candidates);
		viewer.addCheckStateListener(e -> setPageComplete(viewer.getCheckedElements().length > 0));
		setPageComplete(false);
		setControl(viewer.getControl());
	}

	public Object[] getCheckedElements() {
		return viewer == null ? new Object[0] : viewer.getCheckedElements();
	}

	/** Converts each checked project. */
	public void doRun(IProgressMonitor monitor, String projectID) throws CoreException {
		for (Object o : getCheckedElements())
			convertProject((IProject) o, projectID, monitor);
	}
}
