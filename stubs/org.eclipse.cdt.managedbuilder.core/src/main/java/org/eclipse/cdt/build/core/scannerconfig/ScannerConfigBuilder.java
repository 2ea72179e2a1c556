/*
 * Stand-in for CDT's ScannerConfigBuilder (CDT is not served): runs the scanner discovery of a configuration.
 */
package org.eclipse.cdt.build.core.scannerconfig;

import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.make.internal.core.scannerconfig2.ScannerConfigProfileManager;
import org.eclipse.cdt.build.internal.core.scannerconfig2.CfgScannerConfigProfileManager;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ScannerConfigBuilder {
	/**
	 * Flags are ignored in this stub, unlike CDT, whose builder reads them to force, skip or
	 * core-update discovery.
	 */
	public static IStatus build(IConfiguration cfg, int flags, IProgressMonitor monitor) {
		CfgInfoContext ctx = new CfgInfoContext(cfg);
		IScannerConfigBuilderInfo2 info = CfgScannerConfigProfileManager.getCfgScannerConfigBuildInfo(cfg).getInfo(ctx);
		if (info == null || cfg.getOwner() == null)
			return Status.OK_STATUS;
		try {
			ScannerConfigProfileManager.runDiscovery(cfg.getOwner().getProject(), ctx.toInfoContext(), info, monitor);
			return Status.OK_STATUS;
		} catch (CoreException e) {
			return e.getStatus();
		}
	}
}
