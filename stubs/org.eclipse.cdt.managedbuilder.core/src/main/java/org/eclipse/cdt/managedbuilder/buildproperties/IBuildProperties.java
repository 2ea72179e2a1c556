/*
 * Stand-in for CDT's IBuildProperties (CDT is not served): the properties of a configuration, from its buildProperties attribute (id=value,...).
 */
package org.eclipse.cdt.managedbuilder.buildproperties;

public interface IBuildProperties {
	IBuildProperty getProperty(String id);

	IBuildProperty[] getProperties();
}
