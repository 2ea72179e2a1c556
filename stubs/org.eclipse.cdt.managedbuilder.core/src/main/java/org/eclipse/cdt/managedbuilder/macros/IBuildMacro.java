/*
 * Stand-in for CDT's IBuildMacro (CDT is not served): a build macro (name, type, value).
 */
package org.eclipse.cdt.managedbuilder.macros;

public interface IBuildMacro {
	int VALUE_TEXT = 1;
	int VALUE_TEXT_LIST = 2;

	String getName();

	int getMacroValueType();

	String getStringValue() throws BuildMacroException;
}
