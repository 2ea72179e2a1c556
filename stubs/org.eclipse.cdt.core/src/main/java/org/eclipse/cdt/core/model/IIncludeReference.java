/*
 * Stand-in for CDT's IIncludeReference (CDT is not served): an include folder of a C/C++ project.
 */
package org.eclipse.cdt.core.model;

public interface IIncludeReference extends ICElement, IParent {
}
