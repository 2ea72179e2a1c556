/*
 * Stand-in for CDT's ICElement (CDT is not served): an element of the C/C++ model (project, folder, binary, translation unit ...).
 */
package org.eclipse.cdt.core.model;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

public interface ICElement extends IAdaptable {
	int C_MODEL = 10;
	int C_PROJECT = 11;
	int C_CCONTAINER = 12;
	int C_BINARY = 14;
	int C_ARCHIVE = 18;
	int C_VCONTAINER = 30;
	int C_UNIT = 60;
	int C_INCLUDE = 75;

	String getElementName();

	int getElementType();

	ICElement getParent();

	ICProject getCProject();

	IResource getResource();

	IResource getUnderlyingResource() throws CModelException;

	IPath getPath();

	boolean exists();
}
