/*
 * Action that removes selected versioned resources from the working copy without deleting them in
 * the repository, by running the svn command line with depth exclude on each resource the user
 * confirms. Each command runs to completion before the next prompt. Afterwards the parent folders
 * of confirmed resources are refreshed one level deep so the workspace sees the change.
 */
package com.alrarix.tools.svn.ui.internal.actions;

import com.alrarix.tools.svn.ui.internal.QNXToolsSvnUIPlugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.team.svn.core.IStateFilter;
import org.eclipse.team.svn.ui.action.AbstractNonRecursiveTeamAction;
import org.eclipse.team.svn.ui.utility.UnacceptableOperationNotificator;

public class DeleteLocallyAction extends AbstractNonRecursiveTeamAction {

	public void runImpl(IAction action) {
		// The selection is limited to resources on the repository and passed through the
		// notificator; a null or empty result ends the action with nothing done.
		IResource[] resources = UnacceptableOperationNotificator.shrinkResourcesWithNotOnRespositoryParents(getShell(), getSelectedResources(IStateFilter.SF_ONREPOSITORY));
		if(resources == null || resources.length == 0){
			return ;
		}
		//Get all the parent containers of the deleted resources so they can be refreshed later
		Set<IContainer> parents = new HashSet<IContainer>(resources.length);
		for (IResource resource : resources) {
			if (MessageDialog.openConfirm(getShell(),
					"Delete Locally",
					"Are you sure you want to locally delete '"+ resource.getName() + "'.")){
				try {
					parents.add(resource.getParent());
					Process proc = new ProcessBuilder(new String[] {"svn", "update", "--set-depth=exclude", resource.getLocation().toOSString()}).redirectErrorStream(true).start();
					// Closing stdin gives svn end of input at once rather than leaving it waiting
					// on the pipe.
					proc.getOutputStream().close();
					ByteArrayOutputStream output = new ByteArrayOutputStream();
					InputStream in = proc.getInputStream();
					// Output is drained before waitFor, with stderr merged into it, so a full pipe
					// buffer does not stall the process; the collected text becomes part of the
					// error message.
					try {
						byte[] buffer = new byte[4096];
						int read;
						while ((read = in.read(buffer)) != -1) {
							output.write(buffer, 0, read);
						}
					} finally {
						in.close();
					}
					int exitCode = proc.waitFor();
					if (exitCode != 0) {
						String message = "Problem running delete locally action on '" + resource.getName() + "' (exit code " + exitCode + "): " + output.toString();
						QNXToolsSvnUIPlugin.getDefault().logWarning(message);
						MessageDialog.openError(getShell(), "Delete Locally", message);
					}
				} catch (IOException e) {
					QNXToolsSvnUIPlugin.getDefault().logWarning("Problem running delete locally action: " + e.getMessage());
				} catch (InterruptedException e) {
					QNXToolsSvnUIPlugin.getDefault().logWarning("Problem running delete locally action: " + e.getMessage());
				}
			}
		}
		// Parents are collected in a set, so a folder holding several removed resources is
		// refreshed once; refresh failures are only logged.
		for (IContainer container: parents) {
			if(container != null && container.exists()) {
				try {
					container.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
				} catch (CoreException e) {
					QNXToolsSvnUIPlugin.getDefault().logWarning("Problem running delete locally action: " + e.getMessage());
				}
			}
		}
	}

	public boolean isEnabled() {
		return true;
	}
}
