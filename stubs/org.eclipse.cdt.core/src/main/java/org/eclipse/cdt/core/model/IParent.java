/*
 * Stand-in for CDT's IParent (CDT is not served): an element with children.
 */
package org.eclipse.cdt.core.model;

public interface IParent {
	ICElement[] getChildren() throws CModelException;
}
