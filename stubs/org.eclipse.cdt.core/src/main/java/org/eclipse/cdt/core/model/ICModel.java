/*
 * Stand-in for CDT's ICModel (CDT is not served): the root of the C/C++ model: the workspace's C/C++ projects.
 */
package org.eclipse.cdt.core.model;

public interface ICModel extends ICElement, IParent {
	ICProject getCProject(String name);

	ICProject[] getCProjects() throws CModelException;
}
