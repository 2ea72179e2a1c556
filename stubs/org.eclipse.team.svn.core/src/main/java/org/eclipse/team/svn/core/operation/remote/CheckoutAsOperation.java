/*
 * Stand-in for Subversive's org.eclipse.team.svn.core.operation.remote.CheckoutAsOperation: svn
 * checkout of a repository folder as a workspace project, shared with the SVN team provider.
 */
package org.eclipse.team.svn.core.operation.remote;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.team.core.RepositoryProvider;
import org.eclipse.team.svn.core.SVNMessages;
import org.eclipse.team.svn.core.SVNTeamProvider;
import org.eclipse.team.svn.core.operation.AbstractActionOperation;
import org.eclipse.team.svn.core.operation.IActionOperation;
import org.eclipse.team.svn.core.resource.IRepositoryContainer;

public class CheckoutAsOperation extends AbstractActionOperation {

	private final IProject project;
	private final IRepositoryContainer resource;
	private final String location;
	private final int depth;
	private final boolean ignoreExternals;

	/**
	 * location is the folder the project folder is made in; null means the workspace folder.
	 */
	public CheckoutAsOperation(String projectName, IRepositoryContainer resource, boolean respectHierarchy, String location, int depth,
			boolean ignoreExternals) {
		super("Check Out As " + projectName, SVNMessages.class); //$NON-NLS-1$
		this.project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		this.resource = resource;
		this.location = location;
		this.depth = depth;
		this.ignoreExternals = ignoreExternals;
	}

	public IProject getProject() {
		return project;
	}

	@Override
	protected void runImpl(IProgressMonitor monitor) throws Exception {
		SubMonitor sub = SubMonitor.convert(monitor, 3);
		IPath workspace = ResourcesPlugin.getWorkspace().getRoot().getLocation();
		IPath parent = location == null ? workspace : new Path(location);
		File dir = parent.append(project.getName()).toFile();
		IActionOperation checkout = new org.eclipse.team.svn.core.operation.file.CheckoutAsOperation(dir, resource, depth, ignoreExternals, false);
		checkout.setConsoleStream(getConsoleStream());
		reportStatus(checkout.run(sub.newChild(1)).getStatus());
		if (!checkout.getStatus().isOK()) {
			return;
		}
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(project.getName());
		if (!parent.equals(workspace)) {
			description.setLocation(parent.append(project.getName()));
		}
		if (!project.exists()) {
			project.create(description, sub.newChild(1));
		}
		project.open(sub.newChild(1));
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		RepositoryProvider.map(project, SVNTeamProvider.ID);
	}
}
