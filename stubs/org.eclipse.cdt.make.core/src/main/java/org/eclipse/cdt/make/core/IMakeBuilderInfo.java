/*
 * Stand-in for CDT's IMakeBuilderInfo (CDT is not served): the settings of a make builder: command,
 * location and the targets of auto, incremental, full and clean builds.
 */
package org.eclipse.cdt.make.core;

import org.eclipse.core.runtime.CoreException;

public interface IMakeBuilderInfo extends IMakeCommonBuildInfo {
	String BUILD_TARGET_INCREMENTAL = ARGS_PREFIX + ".incrementalBuildTarget"; //$NON-NLS-1$
	String BUILD_TARGET_INCREAMENTAL = BUILD_TARGET_INCREMENTAL;
	String BUILD_TARGET_AUTO = ARGS_PREFIX + ".autoBuildTarget"; //$NON-NLS-1$
	String BUILD_TARGET_CLEAN = ARGS_PREFIX + ".cleanBuildTarget"; //$NON-NLS-1$
	String BUILD_TARGET_FULL = ARGS_PREFIX + ".fullBuildTarget"; //$NON-NLS-1$

	boolean isAutoBuildEnable();

	void setAutoBuildEnable(boolean enabled) throws CoreException;

	String getAutoBuildTarget();

	boolean isIncrementalBuildEnabled();

	void setIncrementalBuildEnable(boolean enabled) throws CoreException;

	String getIncrementalBuildTarget();

	boolean isFullBuildEnabled();

	void setFullBuildEnable(boolean enabled) throws CoreException;

	String getFullBuildTarget();

	boolean isCleanBuildEnabled();

	String getCleanBuildTarget();
}
