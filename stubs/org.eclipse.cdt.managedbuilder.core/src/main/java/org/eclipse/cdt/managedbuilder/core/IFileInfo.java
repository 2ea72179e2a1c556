/*
 * Stand-in for CDT's IFileInfo (CDT is not served): the build settings of a single file.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IFileInfo extends IResourceInfo {
	ITool[] getToolsToInvoke();
}
