/*
 * Stand-in for CDT's ITargetPlatform (CDT is not served): the target platform (binary parsers, OS, CPU) of a tool chain.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface ITargetPlatform extends IBuildObject {
	String[] getBinaryParserList();

	String[] getOSList();

	String[] getArchList();
}
