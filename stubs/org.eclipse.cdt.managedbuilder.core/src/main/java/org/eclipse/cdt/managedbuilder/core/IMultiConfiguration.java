/*
 * Stand-in for CDT's IMultiConfiguration (CDT is not served): several configurations edited at once.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IMultiConfiguration extends IConfiguration {
	IConfiguration[] getConfigurations();
}
