package com.alrarix.tools.ide.qde.core;

import org.eclipse.core.resources.IContainer;

/**
 * Data transfer object for build information for a project build configuration.
 */
public interface IQdeBuildInfo {
	
	/**
	 * @return container associated with this build info.
	 */
	public IContainer getContainer();
	
	/**
	 * @return configuration attached to this metadata 
	 */
	public BuildConfig getConfig();

	/**
	 * Assigns build configuration for this instance
	 * @param config configuration to assign
	 * @return whether operation succeeded
	 */
	public boolean setConfig(BuildConfig config);
	
	/**
	 * @return information about makefile.
	 */
	public IMakeInfo getMakeInfo();
	
	
	/**
	 * Each lookup below is asked per configuration; a BuildConfig may hold the '*' wildcard in any
	 * field (the default constructor sets all four), so the argument may be only partly specified.
	 */
	public String[] getIncludePaths(BuildConfig config);
	public String[] getLibPaths(BuildConfig config);
	public String[] getSourcePaths(BuildConfig config);
	public String[] getSources(BuildConfig config);
	public String[] getLibraries(BuildConfig config);
	public String[] getMacros(BuildConfig config);
	
}
