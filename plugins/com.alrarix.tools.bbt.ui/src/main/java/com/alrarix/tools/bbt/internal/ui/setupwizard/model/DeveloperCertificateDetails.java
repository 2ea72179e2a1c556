/*
 * Abstract contract for certificate details: callers validate them and get or set a path.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard.model;

import org.eclipse.core.runtime.IStatus;

public abstract class DeveloperCertificateDetails {

	public abstract IStatus validate();

	public abstract String getPath();
	
	public abstract void setPath(String path);
}
