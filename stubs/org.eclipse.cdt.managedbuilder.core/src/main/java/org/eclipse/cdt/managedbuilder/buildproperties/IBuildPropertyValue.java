/*
 * Stand-in for CDT's IBuildPropertyValue (CDT is not served): a value of a build property (e.g. the debug build type).
 */
package org.eclipse.cdt.managedbuilder.buildproperties;

public interface IBuildPropertyValue {
	String getId();

	String getName();
}
