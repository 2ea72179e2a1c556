/*
 * Stand-in for CDT's CreateTargetAction (CDT is not served): asks for a new make target of the selected folder or project and adds it.
 */
package org.eclipse.cdt.make.ui.actions;

import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

public class CreateTargetAction {
	private IContainer container;

	public void selectionChanged(IAction action, ISelection selection) {
		container = null;
		if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
			IResource r = Adapters.adapt(((IStructuredSelection) selection).getFirstElement(), IResource.class);
			container = r instanceof IContainer ? (IContainer) r : r == null ? null : r.getParent();
		}
	}

	public void run(IAction action) {
		if (container == null)
			return;
		// Only a name is asked for here, and it also serves as the build target; CDT's action
		// instead opens its full make target dialog with command and build settings.
		InputDialog dialog = new InputDialog(Display.getDefault().getActiveShell(), "Create Make Target", "Target name:", "", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				s -> s.trim().isEmpty() ? "Enter a target name" : null); //$NON-NLS-1$
		if (dialog.open() != Window.OK)
			return;
		String name = dialog.getValue().trim();
		IMakeTargetManager manager = MakeCorePlugin.getDefault().getTargetManager();
		String[] builders = manager.getTargetBuilders(container.getProject());
		try {
			IMakeTarget target = manager.createTarget(container.getProject(), name, builders.length > 0 ? builders[0] : "org.eclipse.cdt.make.core.makeBuilder"); //$NON-NLS-1$
			target.setBuildAttribute(IMakeTarget.BUILD_TARGET, name);
			manager.addTarget(container, target);
		} catch (CoreException e) {
			ErrorDialog.openError(Display.getDefault().getActiveShell(), "Create Make Target", e.getMessage(), e.getStatus()); //$NON-NLS-1$
		}
	}
}
