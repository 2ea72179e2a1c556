/*
 * Stand-in for CDT's IScannerInfoCollector3 (CDT is not served): a collector bound to a discovery
 * context that turns what it collected into discovered path info.
 */
package org.eclipse.cdt.make.core.scannerconfig;

public interface IScannerInfoCollector3 extends IScannerInfoCollector {
	void setInfoContext(InfoContext context);

	IDiscoveredPathManager.IDiscoveredPathInfo createPathInfoObject();
}
