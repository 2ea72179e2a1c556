/*
 * Stand-in for CDT's IFolderInfo (CDT is not served): the build settings of a folder (the root folder holds the configuration's tool chain).
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IFolderInfo extends IResourceInfo {
	IToolChain getToolChain();

	ITool[] getFilteredTools();

	IToolChain changeToolChain(IToolChain newSuperClass, String id, String name) throws BuildException;
}
