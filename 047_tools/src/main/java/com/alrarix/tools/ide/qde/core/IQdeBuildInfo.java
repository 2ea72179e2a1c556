package com.alrarix.tools.ide.qde.core;

/**
 * 
 * Retrieve build information
 *
 */
public interface IQdeBuildInfo {

	/**
	 * Sets the build config to be used for the following information retrieval methods
	 * @param cfg
	 */
	public void setConfig(BuildConfig cfg);

	/**
	 * get the underlying make info
	 * @return
	 */
	public IMakeInfo getMakeInfo();

	/**
	 * Retrieves path information
	 * @param cfg Target configuration
	 * @return Returns the include paths
	 */
	public String[] getIncludePaths( final BuildConfig cfg );

	/**
	 * Retrieves lib path information
	 * @param cfg Target configuration
	 * @return Returns the lib paths
	 */
	public String[] getLibPaths( final BuildConfig cfg );

	/**
	 * Retrieves source path information
	 * @param cfg Target configuration
	 * @return Returns the source paths
	 */
	public String[] getSourcePaths( final BuildConfig cfg );

	/**
	 * Retrieves library information
	 * @param cfg Target configuration
	 * @return Returns the libraries for this configuration
	 */
	public String[] getLibraries( final BuildConfig cfg );
	
}
