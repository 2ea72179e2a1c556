/*
 * Stand-in for CDT's IProjectType (CDT is not served): a kind of project (executable, library ...) with its configurations.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.buildproperties.IBuildProperties;

public interface IProjectType extends IBuildObject {
	IProjectType getSuperClass();

	IConfiguration[] getConfigurations();

	IConfiguration getConfiguration(String id);

	void removeConfiguration(String id);

	IBuildProperties getBuildProperties();

	boolean isAbstract();
}
