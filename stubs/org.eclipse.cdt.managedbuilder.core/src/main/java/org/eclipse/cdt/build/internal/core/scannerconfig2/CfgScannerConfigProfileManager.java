/*
 * Stand-in for CDT's CfgScannerConfigProfileManager (CDT is not served): the scanner discovery settings of configurations, kept with the configuration in .cproject.
 */
package org.eclipse.cdt.build.internal.core.scannerconfig2;

import java.util.Map;

import org.eclipse.cdt.build.core.scannerconfig.CfgInfoContext;
import org.eclipse.cdt.build.core.scannerconfig.ICfgScannerConfigBuilderInfo2Set;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;
import org.eclipse.cdt.make.internal.core.scannerconfig2.ScannerConfigInfo;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.core.runtime.CoreException;

public class CfgScannerConfigProfileManager {
	public static ICfgScannerConfigBuilderInfo2Set getCfgScannerConfigBuildInfo(final IConfiguration cfg) {
		final Map<String, String> stored = ((Configuration) cfg).getScannerConfig();
		return new ICfgScannerConfigBuilderInfo2Set() {
			private IScannerConfigBuilderInfo2 info() {
				return new ScannerConfigInfo(new java.util.LinkedHashMap<>(stored), attrs -> {
					stored.clear();
					stored.putAll(attrs);
					try {
						ManagedBuildManager.updateCoreSettings(cfg);
					} catch (CoreException e) {
						CCorePlugin.log(e);
					}
				});
			}

			@Override
			public IScannerConfigBuilderInfo2 getInfo(CfgInfoContext context) {
				return stored.isEmpty() ? null : info();
			}

			@Override
			public IScannerConfigBuilderInfo2 applyInfo(CfgInfoContext context, IScannerConfigBuilderInfo2 base) {
				if (base instanceof ScannerConfigInfo)
					stored.putAll(((ScannerConfigInfo) base).getAttributes());
				stored.putIfAbsent("selectedProfileId", base.getSelectedProfileId()); //$NON-NLS-1$
				return info();
			}

			@Override
			public void setPerRcTypeDiscovery(boolean on) {
				stored.put("perRcTypeDiscovery", Boolean.toString(on)); //$NON-NLS-1$
			}
		};
	}
}
