package com.alrarix.tools.ide.qde.debug.core.launch;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/** Delegate used to participate in an {@link IQDELaunchToolDescriptor} launch. */
public interface IQDELaunchToolDelegate {

	/** Default IQDELaunchToolDelegate implementation; does nothing.
	 **/
	public static final IQDELaunchToolDelegate DEFAULT = new IQDELaunchToolDelegate() {
		// Leaves the launch and configuration untouched at every stage. The registry uses it as a
		// delegate descriptor's default extension object.
		public void stageAction(QDELaunchStage stage, ILaunch launch, ILaunchConfigurationWorkingCopy configuration,
			QDELaunchInformation launchInfo, IProgressMonitor monitor) throws CoreException {
		}
	};

	/** Called to invoke the stage's action on the configuration and launch.
	 * @param stage The current launch stage.
	 * @param launch The ILaunch object for the launch being staged.
	 * @param configuration The ILaunchConfigurationWorkingCopy for the launch
	 * being staged.
	 * @param launchInfo The QDELaunchInformation for the launch being staged.
	 * @param monitor The progress monitor for time-consuming actions.
	 * @throws CoreException If the staging fails.
	 */
	void stageAction(QDELaunchStage stage, ILaunch launch, ILaunchConfigurationWorkingCopy configuration,
		QDELaunchInformation launchInfo, IProgressMonitor monitor) throws CoreException;
}
