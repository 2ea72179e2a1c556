/*
 * Stand-in for CDT's IOutputType (CDT is not served): an output type of a tool.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IOutputType extends IBuildObject {
	ITool getParent();

	String getOutputPrefix();
}
