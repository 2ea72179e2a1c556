/*
 * Stand-in for CDT's IManagedConfigElement (CDT is not served): an element of a build definition (from plugin.xml or made in code).
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedConfigElement {
	String getName();

	String getAttribute(String name);

	IManagedConfigElement[] getChildren();

	IManagedConfigElement[] getChildren(String elementName);
}
