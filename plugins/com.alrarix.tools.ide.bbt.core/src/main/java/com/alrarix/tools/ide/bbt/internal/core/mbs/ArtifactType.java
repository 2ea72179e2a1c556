package com.alrarix.tools.ide.bbt.internal.core.mbs;

import com.google.common.base.Predicate;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;

/**
 * What a project builds.
 */
public enum ArtifactType {
	EXECUTABLE,
	SHARED_LIBRARY,
	STATIC_LIBRARY;

	/**
	 * @return what a managed configuration builds, told by its artifact's extension (so: shared
	 *         library, a: static library, else executable)
	 */
	public static ArtifactType of(IConfiguration config) {
		String ext = config.getArtifactExtension();
		return "so".equals(ext) ? SHARED_LIBRARY : "a".equals(ext) ? STATIC_LIBRARY : EXECUTABLE; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @return a filter of the projects whose active managed configuration builds this type
	 */
	public Predicate<IProject> matchesProject() {
		return new Predicate<IProject>() {
			@Override
			public boolean apply(IProject input) {
				IConfiguration config = (input == null || !input.isOpen()) ? null : MBSUtil.getActiveConfiguration(input);
				return config != null && of(config) == ArtifactType.this;
			}
		};
	}
}
