/*
 * Stand-in for CDT's IConfigurationEnvironmentVariableSupplier (CDT is not served): a tool chain's contribution to the build environment.
 */
package org.eclipse.cdt.managedbuilder.envvar;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public interface IConfigurationEnvironmentVariableSupplier {
	IBuildEnvironmentVariable getVariable(String variableName, IConfiguration configuration, IEnvironmentVariableProvider provider);

	IBuildEnvironmentVariable[] getVariables(IConfiguration configuration, IEnvironmentVariableProvider provider);
}
