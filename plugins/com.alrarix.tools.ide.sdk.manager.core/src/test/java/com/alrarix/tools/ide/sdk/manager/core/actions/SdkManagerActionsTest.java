package com.alrarix.tools.ide.sdk.manager.core.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

/**
 * The install and uninstall touchpoint actions refuse to run without their target folder
 * (unpacking and removing are tried in the running IDE, tests/.../sdkinstall).
 */
public class SdkManagerActionsTest {

	@Test
	public void missingTargetIsAnError() {
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("source", "@artifact");
		IStatus install = new SdkManagerInstallAction().execute(parameters);
		assertEquals(IStatus.ERROR, install.getSeverity());
		assertTrue(install.getMessage(), install.getMessage().contains("target"));
		assertEquals(IStatus.ERROR, new SdkManagerUninstallAction().execute(parameters).getSeverity());
	}
}
