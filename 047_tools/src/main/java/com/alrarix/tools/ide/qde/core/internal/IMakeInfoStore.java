package com.alrarix.tools.ide.qde.core.internal;

import com.alrarix.tools.ide.qde.core.BuildConfig;

/**
 * All internal methods to manipulate 
 * with the MakeInfo resource properties
 **/
public interface IMakeInfoStore {
	
	/**
	 * Fallback values for each primitive type, plus the string forms of booleans that match what
	 * Boolean.toString produces and Boolean.valueOf accepts.
	 */
	public static final boolean BOOLEAN_DEFAULT_DEFAULT  = false;
	public final static double DOUBLE_DEFAULT_DEFAULT = 0.0d;
	public final static float FLOAT_DEFAULT_DEFAULT = 0.0f;
	public final static int INT_DEFAULT_DEFAULT = 0;
	public final static long LONG_DEFAULT_DEFAULT = 0L;
	public final static String STRING_DEFAULT_DEFAULT = new String();	
	static final String TRUE = "true"; //$NON-NLS-1$
	static final String FALSE = "false"; //$NON-NLS-1$

	/**
	 * The keys below are names that get persisted, so changing any string means values saved under
	 * the old name are no longer found.
	 */
	public final static String PREFIX                      = "com.alrarix.tools.ide.qde.core."; //$NON-NLS-1$
	public static final String MAKE_MKINFO                 = PREFIX + "mkinfo"; //$NON-NLS-1$
	public static final String MAKE_MKINFO_PREFIX          = MAKE_MKINFO  + "."; //$NON-NLS-1$
	public static final String MKINFO_USE_SHARED_STORAGE   = MAKE_MKINFO_PREFIX + "use_shared_storage"; //$NON-NLS-1$
	public static final String MKINFO_MAKE_FILE   		   = MAKE_MKINFO_PREFIX + "makefile"; //$NON-NLS-1$
	public static final String MKINFO_COMMAND              = MAKE_MKINFO_PREFIX + "command"; //$NON-NLS-1$
	public static final String MKINFO_CODE_COVERAGE 	   = MAKE_MKINFO_PREFIX + "code_coverage"; //$NON-NLS-1$
	public static final String MKINFO_PROFILING	 		   = MAKE_MKINFO_PREFIX + "profiling"; //$NON-NLS-1$
	public static final String MKINFO_DO_DEBUG			   = MAKE_MKINFO_PREFIX + "do_debug"; //$NON-NLS-1$
	public static final String MKINFO_DO_RELEASE		   = MAKE_MKINFO_PREFIX + "do_release"; //$NON-NLS-1$
	public static final String MKINFO_MOD_LIB_REFS		   = MAKE_MKINFO_PREFIX + "mod_lib_refs"; //$NON-NLS-1$
	public static final String MKINFO_TYPE	 			   = MAKE_MKINFO_PREFIX + "type"; //$NON-NLS-1$
	/**
	 * This key is only read, as a fallback when MKINFO_ACTIVE_CONFIGURATIONS has no value, and
	 * MakeInfoPreferenceStore never writes it.
	 */
	public static final String MKINFO_ACTIVE_PLATFORMS	   = MAKE_MKINFO_PREFIX + "active_platforms"; //$NON-NLS-1$
	public static final String MKINFO_ACTIVE_CONFIGURATIONS	   = MAKE_MKINFO_PREFIX + "active_configurations"; //$NON-NLS-1$
	/**
	 * Stored under "dep_check" and mapped to the "dependencyChecking" feature.
	 */
	public static final String MKINFO_DO_ENCHANCED_DEP_CHK = MAKE_MKINFO_PREFIX + "dep_check"; //$NON-NLS-1$
	/**
	 * Holds the macro key of a BuildConfig; on read it must match an active configuration,
	 * otherwise the first active one is used.
	 */
	public static final String MKINFO_DEFAULT_CONFIG = MAKE_MKINFO_PREFIX + "def_config"; //$NON-NLS-1$

	/**
	 *  Call to make the property store write out the changes
	 */
	public void save();

	/**
	 *  Reads the the information stored in the property store
	 */
	public void load();
	
	/**
	 * Dispose the resources related to the infostore
	 */
	public void dispose();

	/**
	 * Return the state of the feature stored under the given property name.
	 * @param featurePropertyName
	 * @return feature state
	 */
	public boolean getFeature(final String featurePropertyName);
	
	/**
	 * Tells whether the configuration built from the given
	 * identifiers has been selected for build.
	 * @param arch String name of architecture
	 * @param plat String name of platform
	 * @param var String name of variant
	 * @return boolean true if the configuration is active
	 */
	public boolean isConfigActive(String arch, String plat, String var);
	
	/**
	 * @param config
	 * @return boolean true if the configuration is active
	 */
	public boolean isConfigActive(BuildConfig config);
	
	/**
	 * Returns the String value stored under the given property name.
	 * @return String - stored value
	 */
	public String getString(final String propertyName);
	
	
    /**
      * This method stores the copy of the specified String value under specified key 
      * in property store,
      * @param key - identifier to retrive stored property-value couplet.
      * @param value - String to store. Binds the supplied final String 
      *         with its ID in this preference store.
      */
    public void putValue(final String key, final String value);
	
}
