package com.alrarix.tools.ide.bbt.internal.ui.wizards;

/**
 * Names of the library settings the device wizards keep as attributes of a build configuration
 * (see OptionHyperlinkRegistry.mergeConfigurationAttribute).
 */
final class BBTWizardPageSupport {

	/** The libraries the project may link with. */
	static final String ATTR_AllowedLibraries = "allowedLibraries"; //$NON-NLS-1$

	/** The public libraries of the SDK the project may link with. */
	static final String ATTR_AllowedPublicLibraries = "allowedPublicLibraries"; //$NON-NLS-1$

	/** The system libraries the project links with. */
	static final String ATTR_SystemLibraries = "systemLibraries"; //$NON-NLS-1$

	private BBTWizardPageSupport() {
	}
}
