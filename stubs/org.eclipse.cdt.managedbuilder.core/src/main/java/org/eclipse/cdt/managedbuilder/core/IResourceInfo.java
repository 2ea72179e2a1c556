/*
 * Stand-in for CDT's IResourceInfo (CDT is not served): the build settings of a folder or file in a configuration.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.core.runtime.IPath;

public interface IResourceInfo extends IBuildObject {
	int KIND_FOLDER = 4;
	int KIND_FILE = 8;

	IConfiguration getParent();

	IPath getPath();

	int getKind();

	ITool[] getTools();

	IOption setOption(IHoldsOptions parent, IOption option, boolean value) throws BuildException;

	IOption setOption(IHoldsOptions parent, IOption option, String value) throws BuildException;

	IOption setOption(IHoldsOptions parent, IOption option, String[] value) throws BuildException;
}
