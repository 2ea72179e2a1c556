package com.alrarix.tools.ide.remotepackage.ui.svn.internal;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.svn.core.operation.remote.CheckoutAsOperation;
import org.eclipse.team.svn.core.resource.IRepositoryContainer;

/**
 * Checks the main source of a remote project out as a workspace project in the chosen location.
 */
public class RemotePackageCheckoutOperation extends CheckoutAsOperation {

	/**
	 * location is the folder the project folder is made in.
	 */
	public RemotePackageCheckoutOperation(Shell shell, IRepositoryContainer resource, String location, String projectName, int depth) {
		super(projectName, resource, false, location, depth, false);
	}
}
