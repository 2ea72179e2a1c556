package com.alrarix.tools.ide.bbt.internal.core.mbs;

import com.google.common.base.Predicate;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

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

	/**
	 * @return a filter of the open projects built this way (that have this build style's nature)
	 */
	public Predicate<IProject> matchesProject() {
		return new Predicate<IProject>() {
			@Override
			public boolean apply(IProject input) {
				try {
					return input != null && input.isOpen() && input.hasNature(natureId);
				} catch (CoreException e) {
					return false;
				}
			}
		};
	}
}
