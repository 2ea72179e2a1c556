package com.alrarix.tools.ide.remotepackage.ui.svn.preferences;

/**
 * Preference keys for remote package definition preferences
 * 
 */
public class PreferenceConstants {

	/**
	 * Package definition file location key
	 */
	public final static String PACKAGE_DEFINITION_FILE_LOCATION = "remotePackageDefinitionFileLocation.location"; //$NON-NLS-1$
	/**
	 * Package definition file default location key
	 */
	public final static String PACKAGE_DEFINITION_FILE_DEFAULT = "remotePackageDefinitionFileLocation.default"; //$NON-NLS-1$

}
