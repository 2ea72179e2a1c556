/*
 * Stand-in for CDT's IManagedProject (CDT is not served): the managed build settings of one project: its configurations.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.resources.IResource;

public interface IManagedProject extends IBuildObject {
	IProjectType getProjectType();

	IResource getOwner();

	IConfiguration[] getConfigurations();

	IConfiguration getConfiguration(String id);

	IConfiguration createConfiguration(IConfiguration parent, String id);

	void removeConfiguration(String id);

	void setDirty(boolean dirty);
}
