/*
 * Holds what is gathered for a new signing registration. This covers two CSJ file paths, a PIN, a
 * password with its confirmation, flags for saving credentials and generating a developer
 * certificate, an export path and the resulting status. Fields are plain storage, and setters
 * accept any value, including null.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard.model;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RegisterSigningRegistrationDetails extends
		SigningRegistrationDetails {

	/**
	 * Has package access, so it can be set directly as well as through `setRegistrationStatus`.
	 */
	IStatus registrationStatus;
	private String rdkCSJPath;
	private String debugTokenCSJPath;
	private String pin;

	private String password;
	private String confirmPassword;
	/**
	 * Defaults to false, as an unset boolean field does.
	 */
	private boolean saveCredentials;
	/**
	 * Starts false, so no developer certificate is generated unless a caller turns it on.
	 */
	private boolean generateDevCert = false;

	private String exportPath;

	public IStatus getRegistrationStatus() {
		return registrationStatus;
	}

	public void setRegistrationStatus(IStatus registrationStatus) {
		this.registrationStatus = registrationStatus;
	}

	public String getRdkCSJPath() {
		return rdkCSJPath;
	}

	public void setRdkCSJPath(String rdkCSJPath) {
		this.rdkCSJPath = rdkCSJPath;
	}

	public String getDebugTokenCSJPath() {
		return debugTokenCSJPath;
	}

	public void setDebugTokenCSJPath(String debugTokenCSJPath) {
		this.debugTokenCSJPath = debugTokenCSJPath;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getConfirmPassword() {
		return confirmPassword;
	}

	public void setConfirmPassword(String confirmPassword) {
		this.confirmPassword = confirmPassword;
	}

	/**
	 * @return the saveCredentials
	 */
	public boolean isSaveCredentials() {
		return saveCredentials;
	}

	/**
	 * @param saveCredentials the saveCredentials to set
	 */
	public void setSaveCredentials(boolean saveCredentials) {
		this.saveCredentials = saveCredentials;
	}

	public String getExportPath() {
		return exportPath;
	}

	public void setExportPath(String exportPath) {
		this.exportPath = exportPath;
	}

	public boolean isGenerateDevCert() {
		return generateDevCert;
	}

	public void setGenerateDevCert(boolean generateDevCert) {
		this.generateDevCert = generateDevCert;
	}

	@Override
	public IStatus validate() {
		return Status.OK_STATUS;
	}

}
