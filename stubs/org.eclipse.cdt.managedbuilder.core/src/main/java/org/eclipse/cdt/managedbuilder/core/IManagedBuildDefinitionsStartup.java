/*
 * Stand-in for CDT's IManagedBuildDefinitionsStartup (CDT is not served): told when build definitions are loaded and resolved (buildDefinitions/buildDefinitionStartup).
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedBuildDefinitionsStartup {
	void buildDefsLoaded();

	void buildDefsResolved();
}
