/*
 * Stand-in for CDT's ISourceRoot (CDT is not served): a source folder of a C/C++ project.
 */
package org.eclipse.cdt.core.model;

public interface ISourceRoot extends ICContainer {
}
