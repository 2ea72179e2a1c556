/*
 * Stand-in for CDT's IBinaryContainer (CDT is not served): the executables and libraries found in a C/C++ project.
 */
package org.eclipse.cdt.core.model;

public interface IBinaryContainer extends ICElement, IParent {
	IBinary[] getBinaries() throws CModelException;
}
