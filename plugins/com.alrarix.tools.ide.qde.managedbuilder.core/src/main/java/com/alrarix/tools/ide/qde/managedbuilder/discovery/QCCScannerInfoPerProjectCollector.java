/*
 * Supplies project-wide scanner info and falls back to the include paths or defines of the
 * compiler matched to the context whenever the inherited collector returns nothing.
 * createPathInfoObject passes this collector to QCCPerProjectDiscoveredPathInfo, so the path info
 * reads its data through these overrides.
 */
package com.alrarix.tools.ide.qde.managedbuilder.discovery;

import com.alrarix.tools.utils.compilers.ICompilerInfo;

import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.make.core.scannerconfig.IDiscoveredPathManager;
import org.eclipse.cdt.make.core.scannerconfig.ScannerInfoTypes;
import org.eclipse.cdt.make.internal.core.scannerconfig2.PerProjectSICollector;
import org.eclipse.core.resources.IProject;

public class QCCScannerInfoPerProjectCollector extends PerProjectSICollector {

	@Override
	public List<String> getCollectedScannerInfo(Object resource, ScannerInfoTypes type) {
		// The resource argument is ignored, and every query uses the context's project.
		IProject project = getContext().getProject();
		// first check if the scanner info or build output has provided paths and symbols;
		List<String> scannerInfos = super.getCollectedScannerInfo(project, type);
		// Only a null result triggers the fallback, so an empty list from the build output is
		// returned as is. Types other than include paths and symbol definitions stay null.
		if (scannerInfos == null) {
			// nothing provided by the tools, get them from our compiler
			ICompilerInfo compilerDescriptor =
				QCCSIProviderServices.getCompilerInfo(project, getContext());		
			if (compilerDescriptor != null) {
				if (ScannerInfoTypes.INCLUDE_PATHS.equals(type)) {
					scannerInfos = Arrays.asList(compilerDescriptor.getIncludes());
				} else if (ScannerInfoTypes.SYMBOL_DEFINITIONS.equals(type)) {
					scannerInfos = Arrays.asList(compilerDescriptor.getDefines());
				}
			}
		}
		return scannerInfos;
	}
	
	@Override
	public List<String> getIncludePaths() {
		List<String> paths = super.getIncludePaths();
		// The result stays null when no compiler info is found.
		if (paths == null) {
			IProject project = getContext().getProject();
			ICompilerInfo compilerDescriptor = QCCSIProviderServices.getCompilerInfo(project, getContext());
			if (compilerDescriptor != null) {
				String[] includes = compilerDescriptor.getIncludes();
				paths = Arrays.asList(includes);
			}
		}
		return paths;
	}

	public IDiscoveredPathManager.IDiscoveredPathInfo createPathInfoObject() {
		return new QCCPerProjectDiscoveredPathInfo(getContext(), this);
	}
}
