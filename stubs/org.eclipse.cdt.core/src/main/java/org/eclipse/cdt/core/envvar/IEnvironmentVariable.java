/*
 * Stand-in for CDT's IEnvironmentVariable (CDT is not served): a build environment variable and how
 * it combines with the inherited value.
 */
package org.eclipse.cdt.core.envvar;

public interface IEnvironmentVariable {
	int ENVVAR_REPLACE = 1;
	int ENVVAR_REMOVE = 2;
	int ENVVAR_PREPEND = 3;
	int ENVVAR_APPEND = 4;

	String getName();

	String getValue();

	int getOperation();

	String getDelimiter();
}
