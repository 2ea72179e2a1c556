/*
 * Stand-in for CDT's ReferenceBlock (CDT is not served): the option page of a project's referenced projects.
 */
package org.eclipse.cdt.ui.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ReferenceBlock extends AbstractCOptionPage {
	private CheckboxTableViewer viewer;

	public ReferenceBlock() {
		super("Projects"); //$NON-NLS-1$
	}

	private IProject project() {
		return getContainer() == null ? null : getContainer().getProject();
	}

	@Override
	public void createControl(Composite parent) {
		viewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new WorkbenchLabelProvider());
		List<IProject> others = new ArrayList<>();
		for (IProject p : ResourcesPlugin.getWorkspace().getRoot().getProjects())
			if (p.isOpen() && !p.equals(project()))
				others.add(p);
		viewer.setInput(others);
		try {
			if (project() != null)
				viewer.setCheckedElements(project().getDescription().getReferencedProjects());
		} catch (CoreException e) {
			// nothing checked
		}
		setControl(viewer.getControl());
	}

	@Override
	public void performApply(IProgressMonitor monitor) throws CoreException {
		IProject project = project();
		if (project == null || viewer == null)
			return;
		IProjectDescription des = project.getDescription();
		Object[] checked = viewer.getCheckedElements();
		IProject[] refs = new IProject[checked.length];
		System.arraycopy(checked, 0, refs, 0, checked.length);
		des.setReferencedProjects(refs);
		project.setDescription(des, monitor);
	}

	@Override
	public void performDefaults() {
		if (viewer != null)
			viewer.setAllChecked(false);
	}
}
