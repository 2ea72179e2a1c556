/*
 * Stand-in for CDT's IScannerInfo (CDT is not served): include paths and macros of a resource.
 */
package org.eclipse.cdt.core.parser;

import java.util.Map;

public interface IScannerInfo {
	String[] getIncludePaths();

	Map<String, String> getDefinedSymbols();
}
