/*
 * Stand-in for CDT's IManagedDependencyGeneratorType (CDT is not served): a tool's dependency calculator (the tool's dependencyCalculator class).
 */
package org.eclipse.cdt.managedbuilder.makegen;

public interface IManagedDependencyGeneratorType {
}
