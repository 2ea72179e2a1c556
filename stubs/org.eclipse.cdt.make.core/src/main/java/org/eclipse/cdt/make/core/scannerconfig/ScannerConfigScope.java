/*
 * Stand-in for CDT's ScannerConfigScope (CDT is not served): whether a discovery profile works per
 * project or per file.
 */
package org.eclipse.cdt.make.core.scannerconfig;

public final class ScannerConfigScope {
	public static final ScannerConfigScope PROJECT_SCOPE = new ScannerConfigScope("project"); //$NON-NLS-1$
	public static final ScannerConfigScope FILE_SCOPE = new ScannerConfigScope("file"); //$NON-NLS-1$
	private final String name;

	private ScannerConfigScope(String name) {
		this.name = name;
	}

	public static ScannerConfigScope forName(String name) {
		return FILE_SCOPE.name.equals(name) ? FILE_SCOPE : PROJECT_SCOPE;
	}

	@Override
	public String toString() {
		return name;
	}
}
