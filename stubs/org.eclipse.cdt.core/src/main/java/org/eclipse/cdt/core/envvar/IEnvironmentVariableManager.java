/*
 * Stand-in for CDT's IEnvironmentVariableManager (CDT is not served).
 */
package org.eclipse.cdt.core.envvar;

public interface IEnvironmentVariableManager {
	IContributedEnvironment getContributedEnvironment();
}
