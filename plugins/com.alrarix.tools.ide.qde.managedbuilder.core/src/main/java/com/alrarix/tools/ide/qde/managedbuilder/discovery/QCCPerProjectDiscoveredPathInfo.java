/*
 * Builds the project-wide include and symbol tables for discovery from what the collector
 * gathered. Whichever of the two tables is null or empty is filled from the include paths or
 * defines of the compiler matched to the project's info context. Include strings may start with
 * $(QNX_TARGET) or $(QNX_HOST), and that first segment is replaced by the project's target or host
 * path before the string is stored. Both tables are insertion-ordered maps passed to the
 * superclass setters.
 */
package com.alrarix.tools.ide.qde.managedbuilder.discovery;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.utils.compilers.ICompilerInfo;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.cdt.make.core.scannerconfig.IScannerInfoCollector3;
import org.eclipse.cdt.make.core.scannerconfig.InfoContext;
import org.eclipse.cdt.make.core.scannerconfig.ScannerInfoTypes;
import org.eclipse.cdt.make.internal.core.scannerconfig.DiscoveredPathInfo;
import org.eclipse.cdt.make.internal.core.scannerconfig.ScannerConfigUtil;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class QCCPerProjectDiscoveredPathInfo extends DiscoveredPathInfo {
	public QCCPerProjectDiscoveredPathInfo(InfoContext context,
			IScannerInfoCollector3 collector) {
		super(context.getProject());
		
		
		boolean bIncludesOK = false;
		boolean bDefininitionsOK = false;

		
		// The collector is queried for the project rather than a single resource. When the
		// collector is a QCCScannerInfoPerProjectCollector, these lists already contain the
		// compiler fallback if the build output gave nothing.
		List<?> collectedIncludes = collector.getCollectedScannerInfo(getProject(), ScannerInfoTypes.INCLUDE_PATHS);
		if (collectedIncludes != null && collectedIncludes.size() > 0) {
			setIncludeMap(collectedIncludes.toArray(new String[collectedIncludes.size()])); // initialize from collectors array
			bIncludesOK = true;		
		}
		
		
		
		List<?> collectedDefines = collector.getCollectedScannerInfo(getProject(), ScannerInfoTypes.SYMBOL_DEFINITIONS);
		if (collectedDefines != null && collectedDefines.size() > 0) {
			setSymbolMap(collectedDefines.toArray(new String[collectedDefines.size()])); // initialize from collectors array
			bDefininitionsOK = true;
		}
		
		// The fallback runs only when at least one table is still unset, and one compiler lookup
		// serves both tables.
		if (!bIncludesOK || !bDefininitionsOK) {		
			ICompilerInfo compilerDescriptor =
				QCCSIProviderServices.getCompilerInfo(getProject(), context);
			if (compilerDescriptor != null) {
				if (!bDefininitionsOK) {
					setSymbolMap(compilerDescriptor.getDefines());
				}
				
				if (!bIncludesOK) {
					setIncludeMap(compilerDescriptor.getIncludes());
				}	
			} else {
				// Only a null list gets an empty map here. With no compiler info, an empty but
				// non-null list leaves that table unset.
				if (collectedIncludes == null) {				
					setIncludeMap(new LinkedHashMap());
				}

				if (collectedDefines == null) {		
					setSymbolMap(new LinkedHashMap());
				}				
			}
		}
	}


	private void setIncludeMap(String[] includes) {
		LinkedHashMap allIncludes = new LinkedHashMap();

		for ( int i = 0 ; i < includes.length ; i++ ) {
			IPath path = new Path(includes[i]);
			// For example, "$(QNX_TARGET)/usr/include" becomes the project's target path with
			// "usr/include" appended.
			if (path.segment(0).equals("$(QNX_TARGET)")) {
				path = QNXIdePlugin.getQnxTargetPath(getProject()).append(path.removeFirstSegments(1));
			} else if (path.segment(0).equals("$(QNX_HOST)")) {
				path = QNXIdePlugin.getQnxHostPath(getProject()).append(path.removeFirstSegments(1));				
			}
			// The value is TRUE when the path does not exist on disk. A repeated path string keeps
			// its first position in the map but takes the latest value.
			allIncludes.put(path.toString(), path.toFile().exists() ? Boolean.FALSE:Boolean.TRUE);
		}
		
		setIncludeMap(allIncludes);

	}
	
	private void setSymbolMap(String[] defines) {
		LinkedHashMap allSymbols = new LinkedHashMap();
		
		ScannerConfigUtil.scAddSymbolsList2SymbolEntryMap(allSymbols, Arrays.asList(defines), true);
	
		setSymbolMap(allSymbols);
		
	}	
}
