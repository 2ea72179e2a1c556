/*
 * Lets a debug launch optionally start a kernel event trace alongside it. At the pre-launch stage
 * it reads the logging attributes, looks up the named trace launch configuration and builds a job
 * for it. At the pre-release stage it schedules that job after the configured delay. The fields
 * carry this state between the two stage calls, so pre-launch must run first on the same instance.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.launch;

import com.alrarix.tools.ide.SystemProfiler.neutrino.NeutrinoPlugin;
import com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger.launch.KernelEventTraceLaunchDelegate;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolDelegate;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchInformation;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchStage;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;

public class SystemProfilerLaunchDelegate implements IQDELaunchToolDelegate {

    /**
     * Set at each pre-launch; stays false until pre-launch has run.
     */
    private boolean enable;
    private int millisdelay;
    private Job launchJob;

    public SystemProfilerLaunchDelegate() {
    }

    public boolean needsRuntime() {
        return false;
    }

    public void stageAction(QDELaunchStage stage, ILaunch launch, ILaunchConfigurationWorkingCopy config, QDELaunchInformation info,
            IProgressMonitor monitor) throws CoreException {
        String stageID = stage.id();
        // Any stage other than these two is ignored.
        if (stageID.equals("com.alrarix.tools.ide.qde.ui.launch.PRE_LAUNCH")) {
            enable = config.getAttribute(ISystemProfilerLaunchConfigurationConstants.ATTR_ENABLE_LOGGING, false);
            if (enable) {
                String configName = config.getAttribute(ISystemProfilerLaunchConfigurationConstants.ATTR_LOGGING_CONFIG, "");
                // A name that cannot be resolved aborts the launch with an error status.
                if (!SystemProfilerLaunchTab.isValidLaunch(configName)) {
                    throw new CoreException(new Status(IStatus.ERROR, NeutrinoPlugin.getDefault().getBundle().getSymbolicName(),
                            "Cannot find launch config: " + configName));
                }
                // Milliseconds passed to Job.schedule; the default 0 schedules as soon as
                // possible.
                millisdelay = config.getAttribute(ISystemProfilerLaunchConfigurationConstants.ATTR_LOGGING_DELAY, 0);

                ILaunchConfiguration configToLaunch = SystemProfilerLaunchTab.findLaunch(configName);
                // The trace runs under its own Launch object with the outer launch's mode.
                Launch l = new Launch(configToLaunch, launch.getLaunchMode(), null);
                launchJob = new KernelEventTraceLaunchDelegate().prepareLaunchJob(configToLaunch, launch.getLaunchMode(), l, config);
                // Marks the job as not user-initiated.
                launchJob.setUser(false);
            }
        } else if (stageID.equals("com.alrarix.tools.ide.qde.ui.launch.PRE_RELEASE")) {
            // Nothing is scheduled when logging is off or pre-launch built no job.
            if (enable && launchJob != null) {
                launchJob.schedule(millisdelay);
                // Clearing the field means a repeated pre-release stage cannot schedule the same
                // job twice.
                launchJob = null;
                try {
                    // Holds the calling thread about 100 ms after scheduling; an interrupt just
                    // ends the wait early.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    // ignore
                }
            }
        }
    }
}
