/*
 * A launch tool delegate that forwards the PRE_LAUNCH and PRE_RELEASE stages to the shared
 * Launcher and ignores every other stage.
 */
package com.alrarix.tools.ide.mat.internal.ui.neutrino;

import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolDelegate;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchInformation;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchStage;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

public class QDEMATLaunchDelegate implements IQDELaunchToolDelegate {

    public QDEMATLaunchDelegate() {
        super();
    }

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolDelegate#stageAction(com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchStage, org.eclipse.debug.core.ILaunch, org.eclipse.debug.core.ILaunchConfigurationWorkingCopy, com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchInformation, org.eclipse.core.runtime.IProgressMonitor)
     */
    public void stageAction(QDELaunchStage stage, ILaunch launch, ILaunchConfigurationWorkingCopy config, QDELaunchInformation launchInfo,
            IProgressMonitor monitor) throws CoreException {
        // The 100 progress units are split as 20 for PRE_LAUNCH and 80 for PRE_RELEASE. Only one
        // of the two runs per call.
        monitor.beginTask( QDEMessages.getString("QDEMATLaunchDelegate.progress.name"), 100 ); //$NON-NLS-1$
        switch( stage ) {
            case PRE_LAUNCH:
                Launcher.getDefault().preLaunch( launch, config, launchInfo, 
                		new SubProgressMonitor( monitor, 20 ) );
                break;
            case PRE_RELEASE:
            	Launcher.getDefault().preRelease(launch, config, launchInfo, 
            			new SubProgressMonitor( monitor, 80 ));
                break;
            default:
                break;
        }
        // done runs only when the stage work returns normally; a CoreException propagates before
        // it.
        monitor.done();
    }

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolDelegate#needsRuntime()
     */
    public boolean needsRuntime() {
        // Always reports that this tool needs the runtime.
        return true;
    }
}
