/*
 * Stand-in for CDT's ICContainer (CDT is not served): a folder of a C/C++ project.
 */
package org.eclipse.cdt.core.model;

public interface ICContainer extends ICElement, IParent {
	IBinary[] getBinaries() throws CModelException;
}
