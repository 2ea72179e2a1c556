package com.alrarix.tools.ide.qde.managedbuilder.internal.ui.wizards;

import com.alrarix.tools.ide.qde.managedbuilder.internal.ui.l10n.Messages;

import org.eclipse.cdt.ui.wizards.CDTMainWizardPage;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Main page of the new project wizard that refuses what the SDK's make cannot build: a
 * workspace, project name or location with a space in it.
 */
public class QNXNewProjectMainPage extends CDTMainWizardPage {

	public QNXNewProjectMainPage(String pageName) {
		super(pageName);
	}

	@Override
	protected boolean validatePage() {
		return super.validatePage() && validatePage(this);
	}

	/**
	 * Checks the given main page; on failure sets its error message and returns false.
	 */
	public static boolean validatePage(CDTMainWizardPage page) {
		String message = null;
		IPath location = page.getLocationPath();
		if (ResourcesPlugin.getWorkspace().getRoot().getLocation().toString().indexOf(' ') != -1) {
			message = Messages.QNXNewProjectMainPage_badWorkspace;
		} else if (page.getProjectName().indexOf(' ') != -1) {
			message = Messages.QNXNewProjectMainPage_badProjectName;
		} else if (location != null && location.toString().indexOf(' ') != -1) {
			message = Messages.QNXNewProjectMainPage_badLocation;
		}
		if (message != null) {
			page.setErrorMessage(message);
			return false;
		}
		return true;
	}
}
