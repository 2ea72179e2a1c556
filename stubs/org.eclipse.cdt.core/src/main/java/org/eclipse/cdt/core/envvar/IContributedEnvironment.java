/*
 * Stand-in for CDT's IContributedEnvironment (CDT is not served): user build environment variables
 * of a configuration.
 */
package org.eclipse.cdt.core.envvar;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;

public interface IContributedEnvironment {
	IEnvironmentVariable addVariable(String name, String value, int op, String delimiter, ICConfigurationDescription des);

	IEnvironmentVariable[] getVariables(ICConfigurationDescription des);
}
