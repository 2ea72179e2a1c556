/*
 * Stand-in for CDT's IInputType (CDT is not served): an input type of a tool.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IInputType extends IBuildObject {
	ITool getParent();
}
