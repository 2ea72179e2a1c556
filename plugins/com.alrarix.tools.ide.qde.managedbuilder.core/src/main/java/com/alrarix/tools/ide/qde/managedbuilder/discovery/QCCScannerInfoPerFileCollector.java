/*
 * Fills in discovered per-file scanner info. After the inherited collector returns its compile
 * commands for a resource, any command with no include paths gets the compiler's include list, and
 * any command with no symbols gets the compiler's defines. The compiler info comes from
 * QCCSIProviderServices.getCompilerInfo, which takes the first compiler of the first configuration
 * that matches the collector's info context.
 */
package com.alrarix.tools.ide.qde.managedbuilder.discovery;

import com.alrarix.tools.utils.compilers.ICompilerInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.make.core.scannerconfig.ScannerInfoTypes;
import org.eclipse.cdt.make.internal.core.scannerconfig.util.CCommandDSC;
import org.eclipse.cdt.make.internal.core.scannerconfig2.PerFileSICollector;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;

public class QCCScannerInfoPerFileCollector extends PerFileSICollector {
	private IProject fProject;
	private ICompilerInfo fCompilerInfo;
	
	@Override
	public List<CCommandDSC> getCollectedScannerInfo(Object resource, ScannerInfoTypes type) {
		List<CCommandDSC> scannerInfos = super.getCollectedScannerInfo(resource, type);
		// Keys that are not resources pass through unchanged.
		if (!(resource instanceof IResource))
			return scannerInfos;
		if (ScannerInfoTypes.INCLUDE_PATHS.equals(type)) {
			// Commands are changed in place, so the filled-in values also stay on the objects the
			// superclass returned.
			for(CCommandDSC command : scannerInfos) {
				List<String> includePaths = command.getIncludes();
				if(includePaths == null || includePaths.size() == 0) {
					command.setIncludes(getCompilerIncludePaths((IResource) resource));
				}
			}
		} else if(ScannerInfoTypes.SYMBOL_DEFINITIONS.equals(type)) {
			for(CCommandDSC command : scannerInfos) {
				List<String> definitions = command.getSymbols();
				if(definitions == null || definitions.size() == 0) {
					command.setSymbols(getCompilerDefinitions((IResource) resource));
				}
			}
		}
		return scannerInfos;
	}

	private List<String> getCompilerIncludePaths(IResource resource) {
		// check to see if compiler info needs to be updated
		updateCompilerInfo(resource);
		// return setting for the configuration
		if (fCompilerInfo != null) {
			// The returned list is fixed-size and backed by the compiler's array.
			return Arrays.asList(fCompilerInfo.getIncludes());
		}
		// return an empty list
		return new ArrayList<String>();
	}

	private List<String> getCompilerDefinitions(IResource resource) {
		// check to see if compiler info needs to be updated
		updateCompilerInfo(resource);
		// get the compiler definitions
		if (fCompilerInfo != null) {
			return Arrays.asList(fCompilerInfo.getDefines());
		}
		// return an empty list
		return new ArrayList<String>();
	}

	private void updateCompilerInfo(IResource resource) {
		// correct compile info if project was changed
		if (!resource.getProject().equals(fProject)) {
			fCompilerInfo = QCCSIProviderServices.getCompilerInfo(resource, getInfoContext());
		}
	}
}
