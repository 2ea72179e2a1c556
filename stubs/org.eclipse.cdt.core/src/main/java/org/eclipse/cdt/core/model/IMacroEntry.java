/*
 * Stand-in for CDT's IMacroEntry (CDT is not served): a preprocessor macro path entry.
 */
package org.eclipse.cdt.core.model;

public interface IMacroEntry extends IPathEntry {
	String getMacroName();

	String getMacroValue();
}
