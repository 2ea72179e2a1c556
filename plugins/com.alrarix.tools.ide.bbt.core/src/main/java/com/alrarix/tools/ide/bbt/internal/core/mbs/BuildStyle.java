package com.alrarix.tools.ide.bbt.internal.core.mbs;

/**
 * How a new project is built: by the managed build system or by the project's own makefile.
 */
public enum BuildStyle {
	MANAGED("Managed Build", "org.eclipse.cdt.managedbuilder.core.managedBuildNature", "org.eclipse.cdt.managedbuilder.core.genmakebuilder"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	MAKEFILE("Makefile", "org.eclipse.cdt.make.core.makeNature", "org.eclipse.cdt.make.core.makeBuilder"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private final String displayName;
	final String natureId;
	final String builderId;

	private BuildStyle(String displayName, String natureId, String builderId) {
		this.displayName = displayName;
		this.natureId = natureId;
		this.builderId = builderId;
	}

	public String displayName() {
		return displayName;
	}
}
