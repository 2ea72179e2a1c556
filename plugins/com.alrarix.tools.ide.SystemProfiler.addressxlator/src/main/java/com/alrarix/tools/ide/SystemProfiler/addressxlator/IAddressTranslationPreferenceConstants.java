package com.alrarix.tools.ide.SystemProfiler.addressxlator;

/**
 * Preference keys and their defaults, registered in
 * SPAddressTranslatorPlugin.initializeDefaultPluginPreferences. Renaming a key string loses values
 * users have already saved under it.
 */
public interface IAddressTranslationPreferenceConstants {

	/**
	 * Whether or not address translation is enabled
	 */
	public static final String ADDRESS_TRANSLATION_ENABLED = "translationEnabled"; //$NON-NLS-1$
	public static final boolean ADDRESS_TRANSLATION_ENABLED_DEFAULT = true;

	public static final String LOCAL_BINARY_LOOKUP = "localDirSearch"; //$NON-NLS-1$
	public static final boolean LOCAL_BINARY_LOOKUP_DEFAULT = true;
	/**
	 * Warn the user when trace is processed if new binary mappings for process
	 * were found
	 */
	public static final String LIBRARY_AUTO_DISCOVER_WARNING = "libraryAutoDiscoverWarning";
	public static final boolean LIBRARY_AUTO_DISCOVER_WARNING_DEFAULT = true;
	
	/**
	 * Image path location for unresolved mappings for a new trace
	 */
	
	public static final String KEY_UNRESOLVED_MAPPING = "KEY_UNRESOLVED_MAPPING_IMG";
	public static final String IMG_UNRESOLVED_MAPPING = "unresolved.gif";
}
