/*
 * Stand-in for CDT's DiscoveredPathInfo (CDT is not served): the include paths (path to "removed"
 * flag) and macros (name to value) discovered for a project.
 */
package org.eclipse.cdt.make.internal.core.scannerconfig;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager.IDiscoveredPathInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class DiscoveredPathInfo implements IDiscoveredPathInfo {
	private final IProject project;
	private LinkedHashMap<String, Boolean> includes = new LinkedHashMap<>();
	private LinkedHashMap<String, String> symbols = new LinkedHashMap<>();

	public DiscoveredPathInfo(IProject project) {
		this.project = project;
	}

	@Override
	public IProject getProject() {
		return project;
	}

	@SuppressWarnings("unchecked")
	public void setIncludeMap(LinkedHashMap<?, ?> map) {
		includes = (LinkedHashMap<String, Boolean>) map;
	}

	@SuppressWarnings("unchecked")
	public void setSymbolMap(LinkedHashMap<?, ?> map) {
		symbols = (LinkedHashMap<String, String>) map;
	}

	@Override
	public IPath[] getIncludePaths() {
		List<IPath> out = new ArrayList<>();
		for (Map.Entry<String, Boolean> e : includes.entrySet())
			if (!Boolean.TRUE.equals(e.getValue()))
				out.add(new Path(e.getKey()));
		return out.toArray(new IPath[0]);
	}

	@Override
	public Map<String, String> getSymbols() {
		return symbols;
	}
}
