/*
 * Stand-in for CDT's IEnvironmentVariableProvider (CDT is not served): the build environment of a configuration.
 */
package org.eclipse.cdt.managedbuilder.envvar;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public interface IEnvironmentVariableProvider {
	IBuildEnvironmentVariable getVariable(String variableName, IConfiguration configuration, boolean resolveMacros);

	IBuildEnvironmentVariable[] getVariables(IConfiguration configuration, boolean resolveMacros);
}
