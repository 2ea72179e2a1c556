package com.alrarix.tools.ide.qde.debug.core;

import com.alrarix.tools.ide.qde.debug.internal.core.dsf.QDELaunchSessionType;
import com.alrarix.tools.ide.target.core.ITargetConfiguration;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;

/**
 * Takes part in launches on targets (contributed to the
 * <code>com.alrarix.tools.ide.qde.debug.core.launchParticipants</code> extension point): adds
 * arguments to the program and hears about the stages of the launch.
 */
public interface IQDELaunchParticipant {

	/** The stages of a launch a participant hears about. */
	enum LaunchStage {
		PRE_LAUNCH, POST_LAUNCH, PRE_RELEASE, POST_RELEASE
	}

	/**
	 * @return whether the participant takes part in this launch of the project
	 */
	boolean isEnabled(ILaunch launch, IProject project, QDELaunchSessionType sessionType) throws CoreException;

	/**
	 * @return the arguments to add to the program's command line
	 */
	List<String> getApplicationArguments(ILaunch launch) throws CoreException;

	void handleLaunchStageChange(ILaunch launch, IProject project, ITargetConfiguration targetConfiguration,
			LaunchStage stage, IProgressMonitor monitor) throws CoreException;
}
