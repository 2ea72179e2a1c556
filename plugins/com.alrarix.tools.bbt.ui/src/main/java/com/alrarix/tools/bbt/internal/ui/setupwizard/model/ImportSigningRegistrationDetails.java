package com.alrarix.tools.bbt.internal.ui.setupwizard.model;

import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The signing registration restored from a backup file: the path of the file imported.
 */
public class ImportSigningRegistrationDetails extends SigningRegistrationDetails {

	private String importPath;

	public void setImportPath(String importPath) {
		this.importPath = importPath;
	}

	/**
	 * OK once a backup file has been imported.
	 */
	@Override
	public IStatus validate() {
		if (importPath == null) {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", Messages.DeploymentSetupSigningIntroPage_registrationFileNotFound); //$NON-NLS-1$
		}
		return Status.OK_STATUS;
	}
}
