/*
 * Supplies the wizard page that builds a qconn target configuration for a new project. The
 * constructor passes the page title, heading and description to the base page.
 * createTargetConfiguration asks the core plugin for a working copy bound to the project and the
 * target nature, then fills in hostname, port and a temporary directory. createQconnTargetBlock
 * gives the base page a plain QconnTargetBlock.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui.wizards;

import com.alrarix.tools.ide.target.core.ITargetConfigurationWorkingCopy;
import com.alrarix.tools.ide.target.qconn.core.IQconnTargetConfigurationConstants;
import com.alrarix.tools.ide.target.qconn.core.QConnCorePlugin;
import com.alrarix.tools.ide.target.qconn.ui.QconnTargetBlock;
import com.alrarix.tools.ide.target.qconn.ui.wizards.AbstractNewTargetPage;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

/**
 * Wizard page for creating a new QNX target.
 */

public class NewQconnTargetPage extends AbstractNewTargetPage {

	public NewQconnTargetPage() {
		super("New QNX Target", "New QNX Target System Project", "Please specify the details of your QNX target.");
	}

	/**
	 * Creates the qconn target configuration for the given project.
	 */
	@Override
	public ITargetConfigurationWorkingCopy createTargetConfiguration(IProject project) throws CoreException {
		ITargetConfigurationWorkingCopy config = QConnCorePlugin.getDefault().createQconnTarget(project,
				QConnCorePlugin.getTargetNature());
		config.setAttribute(IQconnTargetConfigurationConstants.HOSTNAME, getHostname());
		config.setAttribute(IQconnTargetConfigurationConstants.PORT, getPort());
		// The user is never asked for a temporary directory, so every new target starts with /tmp.
		config.setAttribute(IQconnTargetConfigurationConstants.TARGET_TMPDIR, "/tmp");
		return config;
	}

	@Override
	public QconnTargetBlock createQconnTargetBlock() {
		return new QconnTargetBlock();
	}

}
