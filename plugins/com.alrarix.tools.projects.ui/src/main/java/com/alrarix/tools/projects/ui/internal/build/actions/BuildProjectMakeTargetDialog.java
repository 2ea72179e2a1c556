/*
 * Lists a project's make targets sorted by name and preselects the target the project remembers as
 * last chosen. The constructor resolves that name from the persistent property written by
 * OpenBuildProjectMakeTargetDialogHandler, and createContents applies the selection once the table
 * exists.
 */
package com.alrarix.tools.projects.ui.internal.build.actions;

import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.ui.MakeLabelProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.ListDialog;

public class BuildProjectMakeTargetDialog extends ListDialog {
	ICConfigurationDescription[] configurations;
	IMakeTarget lastSelected = null;

	public BuildProjectMakeTargetDialog(Shell parent, IProject project)
			throws CoreException {
		super(parent);
		IMakeTarget[] targets = MakeCorePlugin.getDefault()
				.getTargetManager().getTargets(project);
		// Null when no target has been stored yet; the name is matched against the unsorted target
		// list, and if several targets share it the first match is used.
		String lastSelectedName = project.getPersistentProperty(OpenBuildProjectMakeTargetDialogHandler.LAST_SELECTED_MAKE_TARGET);
		if (lastSelectedName != null) {
			for (IMakeTarget target : targets) {
				if (lastSelectedName.equals(target.getName())) {
					lastSelected = target;
					break;
				}
			}
		}
		Arrays.sort(targets, new Comparator<IMakeTarget>() {
			@Override
			public int compare(IMakeTarget o1, IMakeTarget o2) {
				// Case-sensitive String ordering, so a target named "Zeta" sorts before one named
				// "all".
				return o1.getName().compareTo(o2.getName());
			}
		});
		setInput(targets);
		setContentProvider(new ArrayContentProvider());
		setLabelProvider(new MakeLabelProvider(project.getFullPath()));
		setMessage("Select the make target you wish to build.");
		setTitle("Build Project Make Target");
	}

	protected Control createContents(Composite parent) {
		Control control = super.createContents(parent);
		// Must run after super.createContents, which creates the table viewer; if the stored name
		// matched no current target, nothing is preselected.
		if (lastSelected != null) {
			getTableViewer().reveal(lastSelected);
			getTableViewer().setSelection(new StructuredSelection(lastSelected));
		}
		return control;
	}
}
