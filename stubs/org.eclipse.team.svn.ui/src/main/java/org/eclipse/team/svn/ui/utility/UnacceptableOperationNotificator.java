/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.utility.UnacceptableOperationNotificator.
 */
package org.eclipse.team.svn.ui.utility;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.svn.core.IStateFilter;
import org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage;

public class UnacceptableOperationNotificator {

	/**
	 * Drops the resources whose parent folder is not in the repository, telling the user so.
	 */
	public static IResource[] shrinkResourcesWithNotOnRespositoryParents(Shell shell, IResource[] resources) {
		List<IResource> result = new ArrayList<IResource>();
		for (IResource resource : resources) {
			if (resource.getType() == IResource.PROJECT
					|| IStateFilter.SF_ONREPOSITORY.accept(SVNRemoteStorage.instance().asLocalResourceAccessible(resource.getParent()))) {
				result.add(resource);
			}
		}
		if (result.size() < resources.length && shell != null) {
			MessageDialog.openInformation(shell, "SVN", //$NON-NLS-1$
					"Resources whose parent folder is not in the repository are left out."); //$NON-NLS-1$
		}
		return result.toArray(new IResource[result.size()]);
	}
}
