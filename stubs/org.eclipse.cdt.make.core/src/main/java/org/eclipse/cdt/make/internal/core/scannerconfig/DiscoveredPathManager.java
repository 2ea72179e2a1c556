/*
 * Part of the stand-in for CDT's scanner discovery (CDT is not served): keeps the discovered info of
 * each project in memory.
 */
package org.eclipse.cdt.make.internal.core.scannerconfig;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager;
import org.eclipse.cdt.make.core.scannerconfig.ScannerConfigScope;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class DiscoveredPathManager implements IDiscoveredPathManager {
	private final Map<IProject, IDiscoveredPathInfo> infos = new ConcurrentHashMap<>();

	@Override
	public IDiscoveredPathInfo getDiscoveredInfo(IProject project) {
		return infos.computeIfAbsent(project, DiscoveredPathInfo::new);
	}

	@Override
	public void updateDiscoveredInfo(IDiscoveredPathInfo info) {
		infos.put(info.getProject(), info);
	}

	@Override
	public void removeDiscoveredInfo(IProject project) {
		infos.remove(project);
	}

	@Override
	public void changeDiscoveredContainer(IProject project, ScannerConfigScope profileScope, List<IResource> changedResources) {
		// Only drops the cached info here; CDT's manager also switches the project's discovered
		// path container and notifies listeners.
		removeDiscoveredInfo(project);
	}
}
