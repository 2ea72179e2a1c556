/*
 * Runs the device's services against a StandInTarget started before each test. Its port is written
 * into the deploy port system property, and each test creates a target named after a workspace
 * project handle. The tests cover importing a debug token, installing it on the device and showing
 * it in the details dialog; offering signing registration to a device with no token; USB detection
 * through the detection dialog and Auto Detect; the deploy tool asking for a missing password; and
 * the target property page changing the password. Calls that open dialogs run on their own threads
 * or under display timers while handlers answer the dialogs. The @After method restores the
 * property, deletes the project and stops the target.
 */
package com.alrarix.tools.ide.tests.bbtaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.core.signing.IDebugTokenManager;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetDebugTokenProviderRegistry;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.bbt.core.targets.detection.DetectedTarget;
import com.alrarix.tools.bbt.internal.ui.targets.DeviceDetectorUIUtil;
import com.alrarix.tools.bbt.internal.ui.targets.TargetDetectionDialog;
import com.alrarix.tools.bbt.ui.preferences.RegisterRimKeyDialog;
import com.alrarix.tools.bbt.ui.TargetLoginDialog;
import com.alrarix.tools.ide.bbt.target.core.BBTTargetPreferences;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetConfiguration;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetDescriptor;
import com.alrarix.tools.ide.bbt.target.ui.internal.BBTTargetPropertyPage;
import com.alrarix.tools.ide.bbt.target.ui.internal.actions.DebugTokenDetailsAction;
import com.alrarix.tools.ide.bbt.target.ui.internal.utils.BBTTargetUIUtil;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The device's own services, on the stand-in target. A loaded debug token that
 * lists the device's PIN is put on the device by the cached debug token provider, and the target's
 * debug token details show it; for a device that no loaded token lists, the prompt provider offers
 * to create one, first asking to register this computer for signing. The detection dialog finds the device where a USB
 * device answers, and so does the Add Device dialog's Auto Detect. A device whose
 * password the persisted credentials do not hold asks for it when the deploy tool needs it, and keeps it. The target's property page changes the device password.
 */
public class DeviceTargetsTest {

	/**
	 * The system property that carries the port of the started target; it is put back to its
	 * earlier value after each test.
	 */
	private static final String DEPLOY_PORT = "com.alrarix.bbt.deploy.port"; //$NON-NLS-1$

	private StandInTarget target;
	/**
	 * The property's previous value as returned by System.setProperty; null means the property was
	 * not set before.
	 */
	private String deployPort;
	/**
	 * A handle only; its name names the device target, and the project is deleted afterwards only
	 * if it exists.
	 */
	private IProject project;

	@Before
	public void startDevice() throws Exception {
		target = StandInTarget.start();
		deployPort = System.setProperty(DEPLOY_PORT, Integer.toString(target.port));
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("bbtaudit-dev"); //$NON-NLS-1$
	}

	@After
	public void stopDevice() throws Exception {
		// A null previous value means the property was absent, so it is cleared rather than set,
		// leaving no trace of the test.
		if (deployPort == null)
			System.clearProperty(DEPLOY_PORT);
		else
			System.setProperty(DEPLOY_PORT, deployPort);
		if (project.exists())
			project.delete(true, true, null);
		target.stop();
	}

	/**
	 * Returns the first Text under root whose content contains the given text, or null if none
	 * does; the details dialog's timer uses it as the "found" test.
	 */
	private static String find(org.eclipse.swt.widgets.Control root, String text) {
		return UiSupport.find(root, Text.class).stream().map(Text::getText).filter(t -> t.contains(text)).findFirst().orElse(null);
	}

	@Test
	public void debugTokenIsPutOnTheDeviceAndShownInItsDetails() throws Exception {
		// Creates the target at the started device's host with the password "secret".
		ITarget device = BBTTargetUIUtil.createTarget(project.getName(), target.host, "secret", new NullProgressMonitor()); //$NON-NLS-1$
		IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null);
		// Device info is read first, because the device's PIN is needed to build a token that
		// names this device.
		DeviceInfo info = BarDeployerTool.parseDeviceInfoResult(sdk.getBarDeployer().listDeviceInfo(device));
		assertNotNull(info.getDevicePIN());
		// The literal 'Z' is only true because the format is set to UTC on the next line.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'"); //$NON-NLS-1$
		format.setTimeZone(TimeZone.getTimeZone("UTC")); //$NON-NLS-1$
		File file = new File(Files.createTempDirectory("token").toFile(), "token.bar"); //$NON-NLS-1$ //$NON-NLS-2$
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			zip.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF")); //$NON-NLS-1$
			// Builds a minimal debug-token BAR holding only a manifest. The device id is the PIN
			// read as hexadecimal and written as decimal; for example, a PIN of "1A" becomes 26.
			zip.write(("Package-Author: Audit Developer\nPackage-Author-Id: a1b2c3\nPackage-Issue-Date: " + format.format(new Date()) //$NON-NLS-1$
					+ "\nDebug-Token-Expiry-Date: " + format.format(new Date(System.currentTimeMillis() + 30L * 24 * 3600 * 1000)) //$NON-NLS-1$
					+ "\nDebug-Token-Device-Id: " + Long.parseLong(info.getDevicePIN().toString(), 16) + "\n").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$ //$NON-NLS-2$
		}
		IDebugToken token = IDebugTokenManager.INSTANCE.importDebugToken(new Path(file.getPath()), new NullProgressMonitor());
		try {
			// assertSame checks that the lookup returns the very token object just imported,
			// matched to this device, rather than a newly made one.
			assertSame(token, ITargetDebugTokenProviderRegistry.INSTANCE.getDebugToken(device, info, new NullProgressMonitor()));
			// Reading the device info again shows a valid token from the manifest's author,
			// proving that the lookup also put the token on the device.
			DeviceInfo after = BarDeployerTool.parseDeviceInfoResult(sdk.getBarDeployer().listDeviceInfo(device));
			assertTrue(after.getDebugTokenInfo().isValid());
			assertEquals("Audit Developer", after.getDebugTokenInfo().getAuthor()); //$NON-NLS-1$

			// the target's popup action shows the token the device holds; the dialog looks the device up
			// in its own event loop, watched (never blocked) from a timer that closes it
			String[] shown = new String[1];
			UiSupport.sync(() -> {
				Display display = Display.getCurrent();
				// Shells open before the action are recorded, so the timer looks only at the
				// dialog the action opens.
				List<Shell> before = Arrays.asList(display.getShells());
				// After 30 seconds the dialog is closed whether or not the text appeared, so a
				// missing author ends in a failed assertion instead of a hang.
				long end = System.currentTimeMillis() + 30000;
				display.timerExec(100, new Runnable() {
					public void run() {
						for (Shell shell : display.getShells()) {
							// The assignment records the matched text as the condition is tested.
							// The dialog closes as soon as the author's name shows or the deadline
							// has passed.
							if (!before.contains(shell) && shell.getData() instanceof Dialog
									&& ((shown[0] = find(shell, "Audit Developer")) != null || System.currentTimeMillis() > end)) { //$NON-NLS-1$
								((Dialog) shell.getData()).close();
								return;
							}
						}
						display.timerExec(100, this);
					}
				});
				// run blocks in the dialog's own event loop until the timer closes the dialog;
				// that is why the polling is done from a timer and not from this thread.
				new DebugTokenDetailsAction(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), (BBTTargetDescriptor) device).run();
				return null;
			});
			assertEquals("Audit Developer", shown[0]); //$NON-NLS-1$
		} finally {
			// The imported token is removed even when an assertion failed, so later tests see no
			// token for the device.
			IDebugTokenManager.INSTANCE.removeDebugToken(token, false);
		}
	}

	@Test
	public void aDeviceWithoutADebugTokenIsOfferedOneThroughSigningRegistration() throws Exception {
		ITarget device = BBTTargetUIUtil.createTarget(project.getName(), target.host, "secret", new NullProgressMonitor()); //$NON-NLS-1$
		IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null);
		DeviceInfo info = BarDeployerTool.parseDeviceInfoResult(sdk.getBarDeployer().listDeviceInfo(device));
		// A newly created target carries no debug token, so the lookup below has to create one.
		assertNull(info.getDebugTokenInfo());
		// no loaded token lists the device's PIN: the prompt provider creates one, and a computer
		// not registered for signing is first asked to register; cancelled, the device gets none
		assertFalse(sdk.getBarSigner().isDebugTokenRegistered());
		IDebugToken[] token = { null };
		List<Dialog> shown = new ArrayList<>();
		UiSupport.closingDialogs(() -> {
			// The token lookup runs on its own thread because it waits on the registration prompt
			// while the handler answers that prompt.
			Thread thread = new Thread(() -> {
				try {
					token[0] = ITargetDebugTokenProviderRegistry.INSTANCE.getDebugToken(device, info, new NullProgressMonitor());
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			thread.start();
			// Waits up to 60 seconds for the lookup thread to end; the result is not checked here,
			// and the assertions below show the outcome.
			UiSupport.waitFor(() -> !thread.isAlive(), 60000);
			return null;
		}, dialog -> {
			shown.add(dialog);
			// Every dialog that opens is cancelled, including the registration prompt.
			UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> IDialogConstants.CANCEL_LABEL.equals(b.getText())).findFirst().get()
					.notifyListeners(SWT.Selection, null);
		});
		// Only one dialog appears: after the registration is cancelled, nothing further is
		// offered.
		assertEquals(shown.toString(), 1, shown.size());
		assertTrue(String.valueOf(shown.get(0)), shown.get(0) instanceof RegisterRimKeyDialog);
		// A cancelled registration yields no token, and the device still reports none.
		assertNull(token[0]);
		assertNull(BarDeployerTool.parseDeviceInfoResult(sdk.getBarDeployer().listDeviceInfo(device)).getDebugTokenInfo());
	}

	@Test
	public void detectionDialogFindsTheUsbDevice() throws Exception {
		DetectedTarget found = UiSupport.sync(() -> {
			TargetDetectionDialog dialog = new TargetDetectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			// A non-blocking open keeps control in this block, so the test can wait for detection
			// and drive the table itself.
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				// Detection is asynchronous, so the detected list is polled for up to 30 seconds.
				assertTrue(UiSupport.waitFor(() -> !dialog.getDetectedTargets().isEmpty(), 30000));
				Table table = UiSupport.find(dialog.getShell(), Table.class).get(0);
				// The table is filled after the detected list, so its rows get a further 5
				// seconds.
				assertTrue(UiSupport.waitFor(() -> table.getItemCount() > 0, 5000));
				table.select(0);
				// In SWT, select alone sends no event, so Selection is fired by hand to let the
				// dialog update its chosen target and the OK button.
				table.notifyListeners(SWT.Selection, null);
				Button ok = UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> IDialogConstants.OK_LABEL.equals(b.getText())).findFirst().get();
				assertTrue(ok.isEnabled());
				// The selection is read before OK is pressed, while the dialog is still open.
				DetectedTarget selected = dialog.getSelectedTarget();
				ok.notifyListeners(SWT.Selection, null);
				return selected;
			} finally {
				// Closes the dialog even when an assertion in the block failed.
				dialog.close();
			}
		});
		// The one USB device found needs no authentication.
		assertEquals(TargetType.USB, found.getType());
		assertFalse(found.isAuthenticationRequired());
	}

	@Test
	public void autoDetectFindsTheUsbDeviceWhileTheDisplayRuns() throws Exception {
		// the Add Device dialog's Auto Detect, on the display thread: detection reports to the
		// progress dialog's monitor from its own job
		List<DetectedTarget> found = UiSupport.sync(() -> DeviceDetectorUIUtil.detectDevices(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()));
		// The message lists everything found, so a failure shows what detection returned instead
		// of the USB device.
		assertTrue(found.toString(), found.stream().anyMatch(t -> t.getType() == TargetType.USB));
	}

	@Test
	public void aDeviceWithoutItsPasswordAsksForItAndKeepsIt() throws Exception {
		ITarget device = BBTTargetUIUtil.createTarget(project.getName(), target.host, "secret", new NullProgressMonitor()); //$NON-NLS-1$
		// The stored password is removed, so the deploy tool has nothing to use until it asks for
		// one.
		PersistedTargetCredentialsProvider.clearCredentials(device);
		BarDeployerTool deployer = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null).getBarDeployer();
		// without asking there are no credentials: the tool is not run, and that is an error
		deployer.setInteractive(false);
		assertFalse(deployer.deploy(device, BarDeployerTool.DeploymentMethod.LIST_DEVICE_INFO, new NullProgressMonitor()).getStatus().isOK());
		DeviceInfo[] info = new DeviceInfo[1];
		// listDeviceInfo runs on its own thread because it waits on the login prompt, which the
		// handler answers.
		List<String> asked = UiSupport.closingDialogs(() -> {
			Thread thread = new Thread(() -> {
				try {
					info[0] = BarDeployerTool.parseDeviceInfoResult(deployer.listDeviceInfo(device));
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			});
			thread.start();
			UiSupport.waitFor(() -> !thread.isAlive(), 60000);
			return null;
		}, dialog -> {
			if (dialog instanceof TargetLoginDialog) {
				// The password field is the one with a non-zero echo character. "other" differs
				// from the password "secret" used at creation, so the final check shows that the
				// typed password was kept.
				UiSupport.find(dialog.getShell(), Text.class).stream().filter(t -> t.getEchoChar() != 0).findFirst().get().setText("other"); //$NON-NLS-1$
				UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> IDialogConstants.OK_LABEL.equals(b.getText())).findFirst().get()
						.notifyListeners(SWT.Selection, null);
			}
		});
		// Exactly one login prompt is expected.
		assertEquals(asked.toString(), 1, asked.size());
		// A PIN in the result shows that the deploy tool ran once it had the typed password.
		assertNotNull(info[0].getDevicePIN());
		assertEquals("other", PersistedTargetCredentialsProvider.getTargetCredentials(device, false).getPassword()); //$NON-NLS-1$
	}

	@Test
	public void propertyPageChangesTheDevicePassword() throws Exception {
		ITarget device = BBTTargetUIUtil.createTarget(project.getName(), target.host, "secret", new NullProgressMonitor()); //$NON-NLS-1$
		ITargetRegistry registry = TargetCorePlugin.getDefault().getTargetRegistry();
		// The connection appears in the registry asynchronously after createTarget, so its lookup
		// is polled for up to 20 seconds.
		assertTrue(UiSupport.waitFor(() -> registry.getConnectionByName(project.getName()) != null, 20000));
		ITargetConnection connection = registry.getConnectionByName(project.getName());
		// a changed target reconnects: to the stand-in, with a key of the test's own
		((BBTTargetConfiguration) connection.getTargetConfiguration()).getDescriptor().setQconnPort(target.port);
		// The SSH key path points into a fresh temporary directory and is reset to null in the
		// finally block.
		BBTTargetPreferences.setSSHKeyPath(new File(Files.createTempDirectory("keys").toFile(), "id_rsa.pub").getPath()); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// The property dialog is opened without blocking on the display thread and handed
			// back, so the later steps can drive its page.
			PreferenceDialog dialog = UiSupport.sync(() -> {
				PreferenceDialog result = PreferencesUtil.createPropertyDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), project,
						"com.alrarix.tools.ide.bbt.target.ui.internal.BBTTargetPropertyPage", null, null); //$NON-NLS-1$
				result.setBlockOnOpen(false);
				result.open();
				return result;
			});
			List<String> errors;
			try {
				PreferencePage page = (PreferencePage) dialog.getSelectedPage();
				assertTrue(String.valueOf(page), page instanceof BBTTargetPropertyPage);
				UiSupport.sync(() -> {
					// The password field is found by its echo character; it starts as "secret",
					// the value given to createTarget.
					Text password = UiSupport.find(page.getControl(), Text.class).stream().filter(t -> t.getEchoChar() != 0).findFirst().get();
					assertEquals("secret", password.getText()); //$NON-NLS-1$
					password.setText("changed"); //$NON-NLS-1$
					return null;
				});
				// performOk runs under closingDialogs, so any error dialog it opens is caught and
				// returned instead of blocking; an empty list means no error dialog appeared.
				errors = UiSupport.closingDialogs(() -> {
					assertTrue(page.performOk());
					return null;
				});
			} finally {
				// Closed on the display thread even when an assertion failed.
				UiSupport.sync(() -> dialog.close());
			}
			assertTrue(errors.toString(), errors.isEmpty());
			assertEquals("changed", PersistedTargetCredentialsProvider.getTargetCredentials(device, false).getPassword()); //$NON-NLS-1$
			// Waits up to 20 seconds for the reconnect; the result is not asserted.
			UiSupport.waitFor(() -> connection.isConnected(), 20000);
			// the reconnecting job reports the connection's state when it ends: it ends before the disconnect
			for (Job job : Job.getJobManager().find(null))
				if (job.getName().equals("Connecting to " + project.getName())) //$NON-NLS-1$
					job.join();
			// Ends the reconnected session so no live connection to the target outlives the test.
			connection.disconnect(new NullProgressMonitor());
		} finally {
			// Clears the key path set above so later tests use the default.
			BBTTargetPreferences.setSSHKeyPath(null);
		}
	}
}
