/*
 * Stand-in for CDT's IScannerInfoCollector (CDT is not served): receives discovered include paths
 * and macros.
 */
package org.eclipse.cdt.make.core.scannerconfig;

import java.util.List;
import java.util.Map;

public interface IScannerInfoCollector {
	void contributeToScannerConfig(Object resource, Map<ScannerInfoTypes, List<String>> scannerInfo);

	List<?> getCollectedScannerInfo(Object resource, ScannerInfoTypes type);
}
