package com.alrarix.tools.bbt.core.deployment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.bbt.core.BlackBerryTabletHostConfiguration;
import com.alrarix.tools.bbt.core.deployment.BarDeployerTool.DeploymentMethod;
import com.alrarix.tools.bbt.core.deployment.DeviceInfo.DeviceHardwareType;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.target.standin.TargetStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Install, uninstall, launch and device information through the deploy tool, against the
 * stand-in target on a free port of 127.0.0.1.
 */
public class BarDeployerToolTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private TargetStandIn device;
	private File root;
	private ITarget target;
	private BarDeployerTool deployer;

	@Before
	public void setUp() throws Exception {
		root = tmp.newFolder("device");
		// Port 0 asks for any free port; the port actually bound is read back with getPort() to
		// build the target's address.
		device = new TargetStandIn(0, root.toPath()).start();
		target = new FakeDevice("127.0.0.1:" + device.getPort());
		// The SDK descriptor is a dynamic proxy that answers null to every method, so the deployer
		// is given no SDK values at all.
		IBlackBerryTabletSDKDescriptor sdk = (IBlackBerryTabletSDKDescriptor) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IBlackBerryTabletSDKDescriptor.class }, (proxy, method, args) -> null);
		deployer = new BarDeployerTool(sdk, new BlackBerryTabletHostConfiguration());
		deployer.setInteractive(false);
		deployer.setDevicePassword("password");
	}

	@After
	public void tearDown() throws Exception {
		device.close();
	}

	/** A .bar whose manifest has the given lines, with the named shell script as its entry point. */
	private File bar(String name, String manifest, String script) throws Exception {
		// The manifest text is written byte for byte, so callers must end each header line with a
		// newline; with a null script the archive holds only the manifest, as the debug-token bars
		// below need.
		File file = tmp.newFile(name);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
			zip.write(manifest.getBytes(StandardCharsets.UTF_8));
			if (script != null) {
				zip.putNextEntry(new ZipEntry("run"));
				zip.write(script.getBytes(StandardCharsets.UTF_8));
			}
		}
		return file;
	}

	private File app() throws Exception {
		// Package-Name and Package-Id together give the full name com.example.app.abc that the
		// install path and the launch calls below rely on.
		return bar("app.bar", "Package-Name: com.example.app\nPackage-Id: abc\nApplication-Name: App\nEntry-Point: run\n",
				"#!/bin/sh\nsleep 30\n");
	}

	private SDKToolResult deploy(File bar, DeploymentMethod method) {
		// Every optional argument is null and the method set has one element, so each call
		// performs only the requested deployment method.
		return deployer.deploy(bar.getPath(), null, false, null, target, null, Collections.singleton(method), new NullProgressMonitor());
	}

	@Test
	// The deploy tool installs, launches and reads the device information
	public void installAndUninstall() throws Exception {
		File bar = app();
		assertTrue(deploy(bar, DeploymentMethod.INSTALL).getStatus().isOK());
		File installed = new File(root, "apps/com.example.app.abc/run");
		assertTrue(installed.isFile());

		assertTrue(deploy(bar, DeploymentMethod.UNINSTALL).getStatus().isOK());
		assertFalse(installed.exists());

		// A second uninstall must fail with an ERROR status whose message names the full package
		// id.
		SDKToolResult again = deploy(bar, DeploymentMethod.UNINSTALL);
		assertEquals(IStatus.ERROR, again.getStatus().getSeverity());
		assertEquals("com.example.app.abc is not installed", again.getStatus().getMessage());
	}

	@Test
	public void launchQueryAndTerminate() throws Exception {
		assertTrue(deploy(app(), DeploymentMethod.INSTALL).getStatus().isOK());
		int pid = deployer.launchApp("com.example.app.abc", target);
		assertTrue(pid > 0);
		assertTrue(deployer.isAppRunning("com.example.app.abc", target));
		deployer.terminateApp("com.example.app.abc", target);
		// Termination is only requested, not awaited, so this polls up to 50 times at 100 ms,
		// giving the app about 5 seconds to stop; the script sleeps 30 seconds, so only
		// termination can end it in time.
		for (int i = 0; i < 50 && deployer.isAppRunning("com.example.app.abc", target); i++)
			Thread.sleep(100);
		assertFalse(deployer.isAppRunning("com.example.app.abc", target));
	}

	@Test
	public void deviceInformationAndItsDebugToken() throws Exception {
		DeviceInfo info = BarDeployerTool.parseDeviceInfoResult(deployer.deploy(target, DeploymentMethod.LIST_DEVICE_INFO, new NullProgressMonitor()));
		assertNotNull(info.getDevicePIN());
		assertEquals(DeviceHardwareType.DEVELOPMENT, info.getHardwareType());
		assertNull(info.getDebugTokenInfo());

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// 365 × 24 × 3600 × 1000 ms is one year ahead, formatted in UTC, so the token is unexpired
		// when installed.
		String nextYear = format.format(new Date(System.currentTimeMillis() + 365L * 24 * 3600 * 1000));
		// The reported PIN is read as hexadecimal and written into Debug-Token-Device-Id in
		// decimal after "1,"; for example a PIN of 1a would be written as 26.
		long pin = Long.parseLong(info.getDevicePIN().toString(), 16);
		File token = bar("token.bar", "Package-Author: Example Inc.\nDebug-Token-Expiry-Date: " + nextYear + "\nDebug-Token-Device-Id: 1," + pin + "\n", null);
		SDKToolResult installed = deploy(token, DeploymentMethod.INSTALL_DEBUG_TOKEN);
		assertTrue(installed.getOutput(), installed.getStatus().isOK());
		info = BarDeployerTool.parseDeviceInfoResult(deployer.deploy(target, DeploymentMethod.LIST_DEVICE_INFO, new NullProgressMonitor()));
		assertTrue(info.getDebugTokenInfo().isValid());
		assertEquals("Example Inc.", info.getDebugTokenInfo().getAuthor());

		// This token's device id list lacks this device's PIN; its install result is not checked,
		// only that the device afterwards reports the token as invalid with a message.
		File other = bar("other.bar", "Package-Author: Example Inc.\nDebug-Token-Expiry-Date: " + nextYear + "\nDebug-Token-Device-Id: 1\n", null);
		deploy(other, DeploymentMethod.INSTALL_DEBUG_TOKEN);
		info = BarDeployerTool.parseDeviceInfoResult(deployer.deploy(target, DeploymentMethod.LIST_DEVICE_INFO, new NullProgressMonitor()));
		assertFalse(info.getDebugTokenInfo().isValid());
		assertNotNull(info.getDebugTokenInfo().getValidationMessage());
	}

	@Test
	public void anUnreachableDeviceIsADeployError() throws Exception {
		int port;
		// Binding port 0 and closing the socket at once yields a port with nothing listening, so
		// the deploy cannot connect.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		target = new FakeDevice("127.0.0.1:" + port);
		SDKToolResult result = deploy(app(), DeploymentMethod.INSTALL);
		assertEquals(BarDeployerTool.DEPLOY_EXCEPTION_EXIT_CODE, result.getReturnCode());
		// A failed connection must leave the device root empty.
		assertTrue(Files.list(root.toPath()).count() == 0);
	}
}
