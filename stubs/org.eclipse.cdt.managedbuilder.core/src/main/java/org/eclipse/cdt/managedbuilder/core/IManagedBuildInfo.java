/*
 * Stand-in for CDT's IManagedBuildInfo (CDT is not served): the managed build information of a project.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedBuildInfo {
	IManagedProject getManagedProject();

	IConfiguration getDefaultConfiguration();

	boolean setDefaultConfiguration(IConfiguration configuration);

	String getConfigurationName();

	String[] getConfigurationNames();

	String getBuildCommand();

	String getBuildArguments();

	boolean isValid();
}
