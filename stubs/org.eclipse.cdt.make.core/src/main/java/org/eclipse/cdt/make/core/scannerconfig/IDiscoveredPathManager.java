/*
 * Stand-in for CDT's IDiscoveredPathManager (CDT is not served): the include paths and macros
 * discovered for projects.
 */
package org.eclipse.cdt.make.core.scannerconfig;

import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public interface IDiscoveredPathManager {
	interface IDiscoveredPathInfo {
		IProject getProject();

		IPath[] getIncludePaths();

		Map<String, String> getSymbols();
	}

	IDiscoveredPathInfo getDiscoveredInfo(IProject project);

	void updateDiscoveredInfo(IDiscoveredPathInfo info);

	void removeDiscoveredInfo(IProject project);

	void changeDiscoveredContainer(IProject project, ScannerConfigScope profileScope, List<IResource> changedResources);
}
