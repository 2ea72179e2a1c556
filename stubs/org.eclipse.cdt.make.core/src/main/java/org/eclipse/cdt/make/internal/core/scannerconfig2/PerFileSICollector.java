/*
 * Stand-in for CDT's PerFileSICollector (CDT is not served): collects include paths and macros per
 * compiled file, each file's as a compile command.
 */
package org.eclipse.cdt.make.internal.core.scannerconfig2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager.IDiscoveredPathInfo;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector3;
import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollectorCleaner;
import org.eclipse.cdt.make.core.scannerconfig.InfoContext;
import org.eclipse.cdt.make.core.scannerconfig.ScannerInfoTypes;
import org.eclipse.cdt.make.internal.core.scannerconfig.DiscoveredPathInfo;
import org.eclipse.cdt.make.internal.core.scannerconfig.ScannerConfigUtil;
import org.eclipse.cdt.make.internal.core.scannerconfig.util.CCommandDSC;
import org.eclipse.core.resources.IResource;

public class PerFileSICollector implements IScannerInfoCollector3, IScannerInfoCollectorCleaner {
	private final Map<Object, CCommandDSC> commands = new LinkedHashMap<>();
	private InfoContext context;

	@Override
	public synchronized void contributeToScannerConfig(Object resource, Map<ScannerInfoTypes, List<String>> scannerInfo) {
		CCommandDSC cmd = commands.computeIfAbsent(resource, r -> new CCommandDSC());
		List<String> inc = scannerInfo.get(ScannerInfoTypes.INCLUDE_PATHS);
		if (inc != null)
			cmd.setIncludes(new ArrayList<>(inc));
		List<String> sym = scannerInfo.get(ScannerInfoTypes.SYMBOL_DEFINITIONS);
		if (sym != null)
			cmd.setSymbols(new ArrayList<>(sym));
	}

	@Override
	public synchronized List<CCommandDSC> getCollectedScannerInfo(Object resource, ScannerInfoTypes type) {
		List<CCommandDSC> out = new ArrayList<>();
		CCommandDSC cmd = commands.get(resource);
		if (cmd != null)
			out.add(cmd);
		else if (resource == null || context != null && resource.equals(context.getProject()))
			out.addAll(commands.values());
		return out;
	}

	@Override
	public void setInfoContext(InfoContext context) {
		this.context = context;
	}

	public InfoContext getInfoContext() {
		return context;
	}

	@Override
	public synchronized void deleteAll(IResource resource) {
		commands.clear();
	}

	@Override
	public IDiscoveredPathInfo createPathInfoObject() {
		DiscoveredPathInfo info = new DiscoveredPathInfo(context.getProject());
		LinkedHashMap<String, Boolean> includes = new LinkedHashMap<>();
		LinkedHashMap<String, String> symbols = new LinkedHashMap<>();
		for (CCommandDSC c : getCollectedScannerInfo(context.getProject(), ScannerInfoTypes.INCLUDE_PATHS)) {
			for (String p : c.getIncludes())
				includes.put(p, Boolean.FALSE);
			ScannerConfigUtil.scAddSymbolsList2SymbolEntryMap(symbols, c.getSymbols(), true);
		}
		info.setIncludeMap(includes);
		info.setSymbolMap(symbols);
		return info;
	}
}
