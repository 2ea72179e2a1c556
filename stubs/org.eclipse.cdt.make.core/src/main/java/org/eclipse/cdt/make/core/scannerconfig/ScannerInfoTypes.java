/*
 * Stand-in for CDT's ScannerInfoTypes (CDT is not served): the kinds of discovered scanner info.
 */
package org.eclipse.cdt.make.core.scannerconfig;

public final class ScannerInfoTypes {
	public static final ScannerInfoTypes INCLUDE_PATHS = new ScannerInfoTypes("INCLUDE_PATHS"); //$NON-NLS-1$
	public static final ScannerInfoTypes SYMBOL_DEFINITIONS = new ScannerInfoTypes("SYMBOL_DEFINITIONS"); //$NON-NLS-1$
	private final String name;

	private ScannerInfoTypes(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
