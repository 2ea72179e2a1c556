/*
 * Stand-in for CDT's PerProjectSICollector (CDT is not served): collects include paths and macros
 * for a whole project.
 */
package org.eclipse.cdt.make.internal.core.scannerconfig2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager.IDiscoveredPathInfo;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector3;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollectorCleaner;
import org.eclipse.cdt.make.core.scannerconfig.InfoContext;
import org.eclipse.cdt.make.core.scannerconfig.ScannerInfoTypes;
import org.eclipse.cdt.make.internal.core.scannerconfig.DiscoveredPathInfo;
import org.eclipse.cdt.make.internal.core.scannerconfig.ScannerConfigUtil;
import org.eclipse.core.resources.IResource;

/**
 * Contributed values are merged into one insertion-ordered set per info type, which drops
 * duplicates and keeps first-seen order; createPathInfoObject then builds the include and symbol
 * maps from those sets. This stub ignores the resource argument and merges every contribution,
 * whereas CDT's collector first checks that the resource belongs to its project.
 */
public class PerProjectSICollector implements IScannerInfoCollector3, IScannerInfoCollectorCleaner {
	private final Map<ScannerInfoTypes, LinkedHashSet<String>> collected = new LinkedHashMap<>();
	private InfoContext context;

	@Override
	public synchronized void contributeToScannerConfig(Object resource, Map<ScannerInfoTypes, List<String>> scannerInfo) {
		scannerInfo.forEach((type, values) -> collected.computeIfAbsent(type, t -> new LinkedHashSet<>()).addAll(values));
	}

	@Override
	public synchronized List<String> getCollectedScannerInfo(Object resource, ScannerInfoTypes type) {
		LinkedHashSet<String> values = collected.get(type);
		return values == null ? null : new ArrayList<>(values);
	}

	public List<String> getIncludePaths() {
		return getCollectedScannerInfo(null, ScannerInfoTypes.INCLUDE_PATHS);
	}

	@Override
	public void setInfoContext(InfoContext context) {
		this.context = context;
	}

	public InfoContext getContext() {
		return context;
	}

	@Override
	public synchronized void deleteAll(IResource resource) {
		collected.clear();
	}

	@Override
	public IDiscoveredPathInfo createPathInfoObject() {
		DiscoveredPathInfo info = new DiscoveredPathInfo(context.getProject());
		LinkedHashMap<String, Boolean> includes = new LinkedHashMap<>();
		List<String> paths = getCollectedScannerInfo(context.getProject(), ScannerInfoTypes.INCLUDE_PATHS);
		if (paths != null)
			for (String p : paths)
				includes.put(p, Boolean.FALSE);
		LinkedHashMap<String, String> symbols = new LinkedHashMap<>();
		List<String> defs = getCollectedScannerInfo(context.getProject(), ScannerInfoTypes.SYMBOL_DEFINITIONS);
		if (defs != null)
			ScannerConfigUtil.scAddSymbolsList2SymbolEntryMap(symbols, defs, true);
		info.setIncludeMap(includes);
		info.setSymbolMap(symbols);
		return info;
	}
}
