/*
 * Routes the launch framework's staged callbacks to the shared Launcher instance. The pre-launch
 * stage writes the memory analysis collection attributes into the configuration, and the
 * pre-release stage starts a collection session for the launched process. Any other stage id only
 * begins and ends the progress task.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.launch;

import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolDelegate;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchInformation;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchStage;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Pre launch and pre release handling for memory analysis launch configuration.
 */
public class MemoryAnalysisLaunchDelegate implements IQDELaunchToolDelegate {

    public void stageAction(QDELaunchStage stage, ILaunch launch, ILaunchConfigurationWorkingCopy config, QDELaunchInformation launchInfo, IProgressMonitor monitor) throws CoreException {

        // The 100 units are split 20 to pre-launch and 80 to pre-release; each call runs at most
        // one branch, so only that share is consumed before done().
        monitor.beginTask(Messages.getString("MemoryAnalysisLaunchDelegate.progress.name"), 100); //$NON-NLS-1$

        if (stage.id().equals("com.alrarix.tools.ide.qde.ui.launch.PRE_LAUNCH")) { //$NON-NLS-1$
            Launcher.getDefault().preLaunch(launch, config, launchInfo, new SubProgressMonitor(monitor, 20));
        } else if (stage.id().equals("com.alrarix.tools.ide.qde.ui.launch.PRE_RELEASE")) { //$NON-NLS-1$
            Launcher.getDefault().preRelease(launch, config, launchInfo, new SubProgressMonitor(monitor, 80));
        }
        monitor.done();
    }

    public boolean needsRuntime() {
        return true;
    }
}
