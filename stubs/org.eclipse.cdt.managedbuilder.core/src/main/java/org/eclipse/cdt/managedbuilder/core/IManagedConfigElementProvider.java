/*
 * Stand-in for CDT's IManagedConfigElementProvider (CDT is not served): supplies build definition elements in code (buildDefinitions/dynamicElementProvider).
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedConfigElementProvider {
	IManagedConfigElement[] getConfigElements();
}
