package com.alrarix.tools.ide.qde.core.internal;

import com.alrarix.tools.ide.qde.core.BuildConfig;

/**
 * <p><b>NOTE: Clients MUST not implement or use this interface.  
 * It is retained internally only to help organize the 
 * different implementation classes of {@link com.alrarix.tools.ide.qde.core.IMakeInfo IMakeInfo} 
 * with common substantial functionality</b></p>
 * 
 * <p>Interface for storing compilation specific information on a project building<br>
 * This information is used to activate features.</p>
 * <p><strong>NOTE:</strong> The class {@link MakeInfo} manages all activation features.
 * 
 *
 */
public interface IMakeInfoStore {
	
	/**
	 * The default default value of a boolean session property.
	 *
	 */
	final boolean BOOLEAN_DEFAULT_DEFAULT = false;
	/**
	 * The default default value of a double session property.
	 */
	final double DOUBLE_DEFAULT_DEFAULT = 0.0;
	/**
	 * The default default value of a float session property.
	 */
	final float FLOAT_DEFAULT_DEFAULT = (float)0.0;
	/**
	 * The default default value of an integer session property.
	 */
	final int INT_DEFAULT_DEFAULT = 0;
	/**
	 * The default default value of a long session property.
	 */
	final long LONG_DEFAULT_DEFAULT = 0L;
	/**
	 * The default default value of a string session property.
	 */
	final String STRING_DEFAULT_DEFAULT = new String();
	
	/**
	 * Internal representation of a true value (String).
	 */
	final String TRUE = "true";
	/**
	 * Internal representation of a false value (String).
	 */
	final String FALSE = "false";

	/**
	 * Prefix for all mkinfo keys.
	 * @see IQdeCoreConstants#PREFIX
	 */
	final String PREFIX = IQdeCoreConstants.PREFIX;
	/**
	 * The general mkinfo prefix.
	 */
	final String MAKE_MKINFO = PREFIX + "mkinfo";
	/**
	 * Prefix for all other mkinfo keys.
	 */
	final String MAKE_MKINFO_PREFIX = MAKE_MKINFO + ".";
		
	/**
	 * Use workbench stored mkinfo.
	 */
	final String MKINFO_USE_SHARED_STORAGE 		= MAKE_MKINFO_PREFIX + "use_shared_storage";
	/**
	 * Primary Makefile to build with.
	 */
	final String MKINFO_MAKE_FILE				= MAKE_MKINFO_PREFIX + "makefile";
	/**
	 * The command that was used the build the project.
	 */
	final String MKINFO_COMMAND					= MAKE_MKINFO_PREFIX + "command";
	/**
	 * Does make use code coverage.
	 */
	final String MKINFO_CODE_COVERAGE			= MAKE_MKINFO_PREFIX + "code_coverage";
	/**
	 * Up the parallel build switch.(BUILD(aka -j) switch)
	 */
	final String MKINFO_PARALLEL_BUILD			= MAKE_MKINFO_PREFIX + "parallel_build";
	/**
	 * The parallel build switch value (BUILD (-j#) number)
	 */
	final String MKINFO_PARALLEL_BUILD_NUMBER	= MAKE_MKINFO_PREFIX + "parallel_build_number";
	/**
	 * Call count profiling flag.
	 */
	final String MKINFO_CALL_COUNT_PROFILING			= MAKE_MKINFO_PREFIX + "profiling";
	/**
	 * Instrumented function profiling flag.
	 */
	final String MKINFO_INSTRUMENTED_FUNCTION_PROFILING	= MAKE_MKINFO_PREFIX + "instrumentedFunctionProfiling";
	/**
	 * Debug compilation.
	 */
	final String MKINFO_DO_DEBUG				= MAKE_MKINFO_PREFIX + "do_debug";
	/**
	 * The keys below follow the same pattern. This one resolves to
	 * "com.alrarix.tools.ide.qde.core.mkinfo.do_release". Renaming a suffix changes the stored key, so
	 * values saved under the old key are not read back.
	 */
	final String MKINFO_DO_RELEASE				= MAKE_MKINFO_PREFIX + "do_release";
	final String MKINFO_MOD_LIB_REFS			= MAKE_MKINFO_PREFIX + "mod_lib_refs";
	final String MKINFO_TYPE					= MAKE_MKINFO_PREFIX + "type";
	/**
	 * Key for the active platforms, paired with the active configurations key below.
	 * isConfigActive answers from what is checked in the GUI.
	 */
	final String MKINFO_ACTIVE_PLATFORMS		= MAKE_MKINFO_PREFIX + "active_platforms";
	final String MKINFO_ACTIVE_CONFIGURATIONS	= MAKE_MKINFO_PREFIX + "active_configurations";
	final String MKINFO_DO_ENHANCED_DEP_CHK		= MAKE_MKINFO_PREFIX + "dep_check";
	/** Default configuration for certain project operations, invisible to the client. */
	final String MKINFO_DEFAULT_CONFIG 			= MAKE_MKINFO_PREFIX + "def_config";
	/** Configured configuration(s) to use for indexing. */
	final String MKINFO_INDEXING_CONFIG			= MAKE_MKINFO_PREFIX + "idx_config";
	final String MKINFO_MUDFLAPTH				= MAKE_MKINFO_PREFIX + "mudflapth";
	
	/**
	 * Get feature switch value from the store.
	 * @param feature Feature switch configuration to return the value of.
	 * @return Current switch value.
	 */
	public boolean getFeature(String feature);
	
	/**
	 * Save current session to workbench shared storage.
	 */
	public void save();
	
	/**
	 * Load current session from the workbench shared storage.
	 */
	public void load();
	
	/**
	 * Release any resources held.
	 */
	public void dispose();

	/**
	 * Convenience method to compare profile platforms, variants and configurations with checked ones in the GUI.
	 * @param profile 	Profile name. (x86, ARM, etc..)
	 * @param variant	Variant name (instrumented, optimized)
	 * @param config 	Configuration name. ('g' or 'o')
	 * @return			Whether the profile is checked in the GUI.
	 */
	public boolean isConfigActive(String profile, String variant, String config);
	
	/**
	 * Convenience method to compare profile {@link com.alrarix.tools.ide.qde.core.BuildConfig BuildConfig} object
	 * with checked ones in the GUI.
	 * @param config	{@link com.alrarix.tools.ide.qde.core.BuildConfig BuildConfig} to check for activation state.
	 * @return			Whether the configuration is checked in the GUI.
	 */
	public boolean isConfigActive(BuildConfig config);
	
	/**
	 * Get string key.
	 * @param id key to recover data for
	 * @return recovered data
	 */
	String getString(String id);

	/**
	 * Stores a raw string under key. getString reads it back with the same key. Boolean features
	 * use the TRUE and FALSE strings declared above.
	 */
	void putValue(String key, String value);
}
