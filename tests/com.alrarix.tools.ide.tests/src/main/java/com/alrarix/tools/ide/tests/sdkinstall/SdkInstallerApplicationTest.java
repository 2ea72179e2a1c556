/*
 * Runs SDKInstallerApplication as the platform would, through StandInSdkSite.run, first installing
 * and then uninstalling the site's SDK by version. It checks the exit codes, the unpacked file
 * under the install folder and the IDE's SDK list. A second test hands SdkManagerInstallAction a
 * .tar.gz name holding plain text and expects an ERROR status. setUp builds a fresh StandInSdkSite
 * under the temporary folder for each test, and tearDown clears the update-location registry
 * before disposing it.
 */
package com.alrarix.tools.ide.tests.sdkinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.sdk.installer.app.SDKInstallerApplication;
import com.alrarix.tools.ide.sdk.manager.core.ISDKUpdateLocationProvider;
import com.alrarix.tools.ide.sdk.manager.core.SdkManagerConstants;
import com.alrarix.tools.ide.sdk.manager.core.actions.SdkManagerInstallAction;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.equinox.app.IApplication;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line installer installs the stand-in SDK from
 * the generated update site through p2 (the install action unpacks its package), the IDE's SDK
 * list then knows it, and --uninstall takes it away again.
 */
public class SdkInstallerApplicationTest {

	/**
	 * JUnit gives each test a new temporary root and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StandInSdkSite site;

	@Before
	public void setUp() throws Exception {
		site = new StandInSdkSite(tmp.getRoot());
	}

	@After
	public void tearDown() throws Exception {
		// Puts the registry's location back to null before the site is disposed, so no location
		// set during the test carries over.
		ISDKUpdateLocationProvider.IRegistry.INSTANCE.setLocation(null);
		site.dispose();
	}

	@Test
	public void installsAndUninstallsAnSdk() throws Exception {
		String location = site.descriptor.toURI().toString();
		assertEquals(IApplication.EXIT_OK, StandInSdkSite.run(new SDKInstallerApplication(), "--location", location, "--install", //$NON-NLS-1$ //$NON-NLS-2$
				StandInSdkSite.VERSION));
		// The qversion file exists only inside the packed SDK tree, so finding it shows the
		// package was unpacked, not just registered.
		assertTrue(site.installed("target/qnx6/etc/qversion").isFile()); //$NON-NLS-1$
		assertNotNull(StandInSdkSite.install());
		assertTrue(StandInSdkSite.component().isInstalled());

		assertEquals(IApplication.EXIT_OK, StandInSdkSite.run(new SDKInstallerApplication(), "--location", location, "--uninstall", //$NON-NLS-1$ //$NON-NLS-2$
				StandInSdkSite.VERSION));
		// Uninstall must remove the unpacked tree as well as the IDE's list entry.
		assertFalse(site.installed("target/qnx6/etc/qversion").exists()); //$NON-NLS-1$
		assertNull(StandInSdkSite.install());
	}

	@Test
	public void packageThatFailsToUnpackIsAnError() throws Exception {
		File corrupt = tmp.newFile("corrupt.tar.gz"); //$NON-NLS-1$
		// Plain text under a .tar.gz name, so unpacking must fail.
		Files.writeString(corrupt.toPath(), "not a tar file"); //$NON-NLS-1$
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("source", corrupt.getPath()); //$NON-NLS-1$
		parameters.put("target", tmp.newFolder("target").getPath()); //$NON-NLS-1$ //$NON-NLS-2$
		parameters.put(SdkManagerConstants.PARM_P2METADATA, "false"); //$NON-NLS-1$
		// The action is run on its own with only source, target and the p2 metadata flag.
		assertEquals(IStatus.ERROR, new SdkManagerInstallAction().execute(parameters).getSeverity());
	}
}
