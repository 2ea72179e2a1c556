/*
 * Stand-in for CDT's ICfgScannerConfigBuilderInfo2Set (CDT is not served): the scanner discovery settings of a configuration.
 */
package org.eclipse.cdt.build.core.scannerconfig;

import org.eclipse.cdt.make.core.scannerconfig.IScannerConfigBuilderInfo2;

public interface ICfgScannerConfigBuilderInfo2Set {
	IScannerConfigBuilderInfo2 getInfo(CfgInfoContext context);

	IScannerConfigBuilderInfo2 applyInfo(CfgInfoContext context, IScannerConfigBuilderInfo2 base);

	void setPerRcTypeDiscovery(boolean on);
}
