package com.alrarix.tools.ide.tests.utils;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.utils.QnxConfig;
import com.alrarix.tools.utils.license.IDELicenseCheck;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

/**
 * The utilities under their old names, as the plug-ins that still import
 * them see the running IDE: the same SDK install, and a licence check that refuses.
 */
public class OldNameUtilitiesTest {

	@Test
	public void oldConfigurationReaderSeesTheCurrentInstall() throws Exception {
		QnxConfig.InstallData[] installs = new QnxConfig().getInstalls();
		assertEquals(1, installs.length);
		com.alrarix.tools.ide.core.QnxConfig.InstallData current = QNXIdePlugin.getCurrentInstall(null);
		assertEquals(current.getName(), installs[0].name);
		assertEquals(current.getTargetDir(), installs[0].targetDir);
	}

	@Test
	public void oldLicenceCheckRefuses() {
		assertEquals(IStatus.ERROR, IDELicenseCheck.getInstance().getPELicenseStatus(null).getSeverity());
	}
}
