/*
 * Stand-in for CDT's IScannerInfoCollectorCleaner (CDT is not served).
 */
package org.eclipse.cdt.make.core.scannerconfig;

import org.eclipse.core.resources.IResource;

public interface IScannerInfoCollectorCleaner {
	void deleteAll(IResource resource);
}
