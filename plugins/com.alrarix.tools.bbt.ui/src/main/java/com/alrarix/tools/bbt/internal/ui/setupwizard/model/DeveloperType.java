package com.alrarix.tools.bbt.internal.ui.setupwizard.model;

/**
 * Types of developers for use in toggle buttons during setup of the development environment
 * {@link DeploymentSetupWizardDescriptor}
 * 
 * 
 */
public enum DeveloperType {
	/**
	 * Constant names are saved in dialog settings and read back with valueOf, so renaming one
	 * breaks restoring a saved choice.
	 */
	INDIVIDUAL_DEVELOPER,
	CORPORATE_LEAD,
	CORPORATE_DEVELOPER;
}
