/*
 * A file, folder or project in the coverage tree. It combines element, parent and coverage
 * figures, and it names the coverage project it belongs to.
 */
package com.alrarix.tools.ide.coverage.core.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

public interface ICoverageResource extends IAdaptable,ICoverageElement, ICoverageParent, ICoverageData {

	ICoverageProject getProject();

	IResource getResource();

	/** return the path of the 'linked' resource.
	 */
	IPath getPath();
	
}
