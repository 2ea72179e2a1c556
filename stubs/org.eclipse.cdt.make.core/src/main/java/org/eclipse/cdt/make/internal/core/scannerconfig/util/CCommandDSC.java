/*
 * Stand-in for CDT's CCommandDSC (CDT is not served): a compile command seen for a file with the
 * include paths and macros found for it.
 */
package org.eclipse.cdt.make.internal.core.scannerconfig.util;

import java.util.ArrayList;
import java.util.List;

public class CCommandDSC {
	private List<String> includes = new ArrayList<>();
	private List<String> symbols = new ArrayList<>();

	public List<String> getIncludes() {
		return includes;
	}

	public void setIncludes(List<String> includes) {
		this.includes = includes;
	}

	public List<String> getSymbols() {
		return symbols;
	}

	public void setSymbols(List<String> symbols) {
		this.symbols = symbols;
	}
}
