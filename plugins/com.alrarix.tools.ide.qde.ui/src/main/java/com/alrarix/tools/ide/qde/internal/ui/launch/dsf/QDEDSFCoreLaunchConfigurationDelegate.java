/*
 * Reuses the shared DSF launch delegate but always selects the core debug session type, ignoring
 * the requested mode.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch.dsf;

import com.alrarix.tools.ide.qde.debug.internal.core.dsf.QDELaunchSessionType;

public class QDEDSFCoreLaunchConfigurationDelegate extends QDEDSFLaunchConfigurationDelegate {

    @Override
    protected QDELaunchSessionType getSessionType(String mode) {
        return QDELaunchSessionType.DEBUGCORE;
    }

}
