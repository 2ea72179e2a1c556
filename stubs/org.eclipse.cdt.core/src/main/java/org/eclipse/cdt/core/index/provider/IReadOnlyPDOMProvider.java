/*
 * Stand-in for CDT's IReadOnlyPDOMProvider (CDT is not served): offers prebuilt index files to C/C++
 * projects.
 */
package org.eclipse.cdt.core.index.provider;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.core.runtime.CoreException;

public interface IReadOnlyPDOMProvider {
	boolean providesFor(ICProject project) throws CoreException;

	IPDOMDescriptor[] getDescriptors(ICConfigurationDescription config);
}
