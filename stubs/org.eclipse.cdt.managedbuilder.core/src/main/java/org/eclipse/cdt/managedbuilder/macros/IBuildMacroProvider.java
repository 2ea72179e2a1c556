/*
 * Stand-in for CDT's IBuildMacroProvider (CDT is not served): resolves ${macros} in build settings.
 */
package org.eclipse.cdt.managedbuilder.macros;

/**
 * Numbers the macro contexts 1 to 7, from file up to the Eclipse environment.
 */
public interface IBuildMacroProvider {
	int CONTEXT_FILE = 1;
	int CONTEXT_OPTION = 2;
	int CONTEXT_CONFIGURATION = 3;
	int CONTEXT_PROJECT = 4;
	int CONTEXT_WORKSPACE = 5;
	int CONTEXT_INSTALLATIONS = 6;
	int CONTEXT_ECLIPSEENV = 7;

	IBuildMacro getMacro(String macroName, int contextType, Object contextData, boolean includeParentContexts);

	String resolveValue(String value, String nonexistentMacrosValue, String listDelimiter, int contextType, Object contextData) throws BuildMacroException;

	String resolveValueToMakefileFormat(String value, String nonexistentMacrosValue, String listDelimiter, int contextType, Object contextData)
			throws BuildMacroException;
}
