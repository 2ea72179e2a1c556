package com.alrarix.tools.ide.core;

import com.alrarix.tools.ide.utils.EnvironmentReader;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * The installer for a QNX SDP. The SDP is installed outside the IDE, so this tells the user where
 * the IDE looked for one.
 */
public class SDPSDKInstaller implements ISDKInstaller {

	@Override
	public void installSDK() {
		final String configDir = EnvironmentReader.get(QNXIdePlugin.ENV_QNX_CONFIGURATION);
		final String message = configDir == null
				? "No QNX SDP install was found: QNX_CONFIGURATION is not set. Install an SDP and set QNX_CONFIGURATION to its configuration directory." //$NON-NLS-1$
				: "No QNX SDP install was found in " + configDir + "/qconfig. Install an SDP or set QNX_CONFIGURATION to the configuration directory of one."; //$NON-NLS-1$ //$NON-NLS-2$
		QNXIdePlugin.log(new Status(IStatus.WARNING, QNXIdePlugin.PLUGIN_ID, message));
	}
}
