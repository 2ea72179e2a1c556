/*
 * Stand-in for CDT's IBuildEnvironmentVariable (CDT is not served): a build environment variable.
 */
package org.eclipse.cdt.managedbuilder.envvar;

import org.eclipse.cdt.core.envvar.IEnvironmentVariable;

public interface IBuildEnvironmentVariable extends IEnvironmentVariable {
}
