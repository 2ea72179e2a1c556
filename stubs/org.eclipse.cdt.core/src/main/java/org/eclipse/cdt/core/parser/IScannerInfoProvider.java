/*
 * Stand-in for CDT's IScannerInfoProvider (CDT is not served).
 */
package org.eclipse.cdt.core.parser;

import org.eclipse.core.resources.IResource;

public interface IScannerInfoProvider {
	IScannerInfo getScannerInformation(IResource resource);
}
