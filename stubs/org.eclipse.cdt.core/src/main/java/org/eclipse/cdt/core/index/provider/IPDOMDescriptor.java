/*
 * Stand-in for CDT's IPDOMDescriptor (CDT is not served): a prebuilt index file offered to projects.
 */
package org.eclipse.cdt.core.index.provider;

import org.eclipse.cdt.core.index.IIndexLocationConverter;
import org.eclipse.core.runtime.IPath;

public interface IPDOMDescriptor {
	IPath getLocation();

	IIndexLocationConverter getIndexLocationConverter();
}
