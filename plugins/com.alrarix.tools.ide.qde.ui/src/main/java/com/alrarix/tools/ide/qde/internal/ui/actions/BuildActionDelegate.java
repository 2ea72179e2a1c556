/*
 * Builds or rebuilds the C folder selected in the workbench by running a make target on it. init
 * keeps the window's shell, selectionChanged keeps the first selected element when it is a C
 * container other than a project, and run builds only while such a selection is held.
 */
package com.alrarix.tools.ide.qde.internal.ui.actions;

import com.alrarix.tools.ide.qde.core.QNXProjectNature;
import com.alrarix.tools.ide.qde.core.internal.UpdateQDEProject;

import org.eclipse.cdt.core.model.ICContainer;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.make.ui.TargetBuild;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class BuildActionDelegate implements IWorkbenchWindowActionDelegate
{
	private static final String BUILD = "build"; //$NON-NLS-1$
	private static final String REBUILD = "rebuild"; //$NON-NLS-1$

	private static final String BUILD_ACTION_ID = "com.alrarix.tools.ide.qde.ui.BuildFolder";
	private static final String REBUILD_ACTION_ID = "com.alrarix.tools.ide.qde.ui.RebuildFolder";

	private ICContainer selection;
	private Shell shell;

	public BuildActionDelegate()
	{
		super();
	}

	public void run(IAction action)
	{
		if (selection != null)
		{
			IContainer container = (IContainer) selection.getResource();
			try
			{
				IProject project = container.getProject();
				IMakeBuilderInfo info = MakeCorePlugin.createBuildInfo(project, QNXProjectNature.getBuilderID());
				// An empty build command in the builder info is treated as an old-style project:
				// the project is converted and the info returned by the conversion is used
				// instead.
				if (info.getBuildCommand().isEmpty())
					info = UpdateQDEProject.convertOldProject(project, new NullProgressMonitor());
				String targetName, makeTargets;
				// Only the exact BuildFolder id selects the incremental target; any other action
				// id, including RebuildFolder, takes the full build target.
				if (action.getId().equals(BUILD_ACTION_ID))
				{
					targetName = BUILD;
					makeTargets = info.getIncrementalBuildTarget();
				}
				else
				{
					targetName = REBUILD;
					makeTargets = info.getFullBuildTarget();
				}

				// A fresh target named build or rebuild is created for the QNX builder, tied to
				// the selected folder and given the make targets from the builder info, then built
				// with the window's shell.
				IMakeTarget target = MakeCorePlugin.getDefault().getTargetManager().createTarget(project, targetName, QNXProjectNature.getBuilderID());
				target.setContainer(container);
				target.setBuildTarget(makeTargets);
				TargetBuild.buildTargets(shell, new IMakeTarget[] { target });
			}
			catch (CoreException e1)
			{
				// Failures from reading builder info, converting the project or creating the
				// target are shown as an error dialog carrying the exception's message and cause.
				ErrorDialog.openError(shell, null, null, new Status(Status.ERROR, "com.alrarix.tools.ide.qde.ui", -1, e1.getMessage(), e1)); //$NON-NLS-1$
			}
		}
	}

	public void selectionChanged(IAction action, ISelection selection)
	{
		if (!(selection instanceof IStructuredSelection))
			return;
		IStructuredSelection structuredSelection = (IStructuredSelection) selection;
		Object selectedElement = structuredSelection.getFirstElement();
		if (selectedElement instanceof ICContainer && !(selectedElement instanceof ICProject))
			this.selection = (ICContainer) selectedElement;
		else
			this.selection = null;
	}

	public void init(IWorkbenchWindow window)
	{
		shell = window.getShell();
	}

	public void dispose()
	{
	}

}
