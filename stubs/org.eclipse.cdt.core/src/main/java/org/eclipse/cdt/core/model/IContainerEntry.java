/*
 * Stand-in for CDT's IContainerEntry (CDT is not served): a path entry naming a container of further entries.
 */
package org.eclipse.cdt.core.model;

public interface IContainerEntry extends IPathEntry {
}
