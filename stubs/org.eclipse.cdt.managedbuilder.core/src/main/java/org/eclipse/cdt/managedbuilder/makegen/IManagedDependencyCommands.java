/*
 * Stand-in for CDT's IManagedDependencyCommands (CDT is not served): dependency information given as options of the compile command.
 */
package org.eclipse.cdt.managedbuilder.makegen;

public interface IManagedDependencyCommands extends IManagedDependencyInfo {
	/** Options added to the source's compile command that make it write its dependency file. */
	String[] getDependencyCommandOptions();
}
