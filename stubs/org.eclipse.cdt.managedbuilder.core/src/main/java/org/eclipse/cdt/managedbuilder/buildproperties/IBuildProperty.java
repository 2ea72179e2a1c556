/*
 * Stand-in for CDT's IBuildProperty (CDT is not served): a property of a configuration (e.g. build type = debug).
 */
package org.eclipse.cdt.managedbuilder.buildproperties;

public interface IBuildProperty {
	String getPropertyId();

	IBuildPropertyValue getValue();
}
