/*
 * Stand-in for Subversive's org.eclipse.team.svn.ui.SVNTeamUIPlugin: the UI bundle's activator.
 */
package org.eclipse.team.svn.ui;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

public class SVNTeamUIPlugin extends AbstractUIPlugin {

	public static final String PLUGIN_ID = "org.eclipse.team.svn.ui"; //$NON-NLS-1$

	private static SVNTeamUIPlugin instance;

	public static SVNTeamUIPlugin instance() {
		return instance;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		instance = this;
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		instance = null;
		super.stop(context);
	}

	public ImageDescriptor getImageDescriptor(String path) {
		return imageDescriptorFromPlugin(PLUGIN_ID, path);
	}
}
