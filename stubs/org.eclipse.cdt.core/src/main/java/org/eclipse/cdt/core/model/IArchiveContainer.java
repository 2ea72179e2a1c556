/*
 * Stand-in for CDT's IArchiveContainer (CDT is not served): the archives found in a C/C++ project.
 */
package org.eclipse.cdt.core.model;

public interface IArchiveContainer extends ICElement, IParent {
	IArchive[] getArchives() throws CModelException;
}
