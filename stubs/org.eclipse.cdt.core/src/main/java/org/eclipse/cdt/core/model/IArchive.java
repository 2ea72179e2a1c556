/*
 * Stand-in for CDT's IArchive (CDT is not served): an archive (.a) of a C/C++ project.
 */
package org.eclipse.cdt.core.model;

public interface IArchive extends ICElement, IParent {
	IBinary[] getBinaries() throws CModelException;
}
