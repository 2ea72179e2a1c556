/*
 * Each test starts from the Device Manager with the new device wizard on the Wi-Fi pairing step,
 * the loopback address and a password already filled in by openWizard. The deploy tool's port
 * comes from a system property, which the tests point either at a StandInTarget or at a port with
 * nothing listening; the earlier value is saved before each test and restored after it. The first
 * test pairs, finishes, waits for the registry connection and the device list item, then removes
 * it and checks the workspace project is gone. The second expects an error label to appear, Next
 * to be enabled again and Finish to stay disabled.
 */
package com.alrarix.tools.ide.tests.bbttargetmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.bbt.target.core.BBTTargetPreferences;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetTargetProvider;
import com.alrarix.tools.ide.bbt.target.ui.internal.nls.Messages;
import com.alrarix.tools.ide.bbt.target.ui.manager.DeviceManagementPage;
import com.alrarix.tools.ide.bbt.target.ui.manager.NewDeviceWizard;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.utils.ui.controls.LargeListItem;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The Device Manager command opens the Target Manager; its new device wizard pairs with
 * the device at the Wi-Fi address (device information read with the password through the deploy
 * tool) and, the device being development hardware, finishes with the device target made, which the
 * device list shows at once and its Remove deletes.
 */
public class TargetManagerTest {

	private static final String DEPLOY_PORT = "com.alrarix.bbt.deploy.port"; //$NON-NLS-1$

	/**
	 * The property's value before the test, or null if it was unset; close clears the property or
	 * restores it to match.
	 */
	private String deployPort;
	private Shell shell;
	private NewDeviceWizard wizard;

	@Before
	public void openWizard() throws Exception {
		deployPort = System.getProperty(DEPLOY_PORT);
		UiSupport.sync(() -> {
			PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.alrarix.tools.ide.bbt.target.ui.openTargetManager", null); //$NON-NLS-1$
			for (Shell s : Display.getCurrent().getShells())
				if ("Device Manager".equals(s.getText())) //$NON-NLS-1$
					shell = s;
			// The wizard is the first NewDeviceWizard control in the shell, and its widgets are
			// then searched for the pairing fields.
			wizard = UiSupport.find(shell, NewDeviceWizard.class).get(0);
			button(Messages.DeviceTab_Setup_New_Device).notifyListeners(SWT.Selection, null);
			// the Wi-Fi pairing: the second radio button, the address and the password
			Button wifi = UiSupport.find(wizard, Button.class).stream().filter(b -> (b.getStyle() & SWT.RADIO) != 0).collect(Collectors.toList()).get(1);
			wifi.setSelection(true);
			// Selection is fired after setSelection because setSelection alone sends no event, so
			// the wizard would not switch to the Wi-Fi fields.
			wifi.notifyListeners(SWT.Selection, null);
			List<Text> texts = UiSupport.find(wizard, Text.class);
			// The first Text without PASSWORD style is taken as the address, and the Text right
			// after it in widget order gets the password.
			Text address = texts.stream().filter(t -> (t.getStyle() & SWT.PASSWORD) == 0).findFirst().get();
			address.setText("127.0.0.1"); //$NON-NLS-1$
			texts.get(texts.indexOf(address) + 1).setText("secret"); //$NON-NLS-1$
			return null;
		});
	}

	@After
	public void close() throws Exception {
		UiSupport.sync(() -> {
			shell.close();
			return null;
		});
		if (deployPort == null)
			System.clearProperty(DEPLOY_PORT);
		else
			System.setProperty(DEPLOY_PORT, deployPort);
	}

	/**
	 * Returns the first visible button whose text matches exactly, so buttons on hidden pages are
	 * skipped; get() throws NoSuchElementException when none matches.
	 */
	private Button button(String text) {
		return UiSupport.find(shell, Button.class).stream().filter(b -> text.equals(b.getText()) && b.isVisible()).findFirst().get();
	}

	/**
	 * Any exception, including a missing button, reads as false, so a polling caller sees "not yet
	 * enabled".
	 */
	private boolean enabled(String text) {
		try {
			return UiSupport.sync(() -> button(text).isEnabled());
		} catch (Exception e) {
			return false;
		}
	}

	/** the Remove button of the device list's item titled name, or null */
	private Button removeButton(String name) {
		// Finds the list item that has a Label equal to name and returns that item's Remove
		// button.
		try {
			return UiSupport.sync(() -> UiSupport.find(UiSupport.find(shell, DeviceManagementPage.class).get(0), LargeListItem.class).stream()
					.filter(i -> UiSupport.find(i, Label.class).stream().anyMatch(l -> name.equals(l.getText()))).flatMap(i -> UiSupport.find(i, Button.class).stream())
					.filter(b -> "Remove".equals(b.getText())).findFirst().orElse(null)); //$NON-NLS-1$
		} catch (Exception e) {
			return null;
		}
	}

	@Test
	public void pairsTheDeviceAndMakesItsTarget() throws Exception {
		StandInTarget target = StandInTarget.start();
		System.setProperty(DEPLOY_PORT, Integer.toString(target.port));
		// The key path names a file in a new temporary directory, and the file itself is not
		// created here.
		File key = new File(Files.createTempDirectory("keys").toFile(), "id_rsa.pub"); //$NON-NLS-1$ //$NON-NLS-2$
		BBTTargetPreferences.setSSHKeyPath(key.getPath());
		// The project takes the target's host name, and removing the device must delete it.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(target.host);
		try {
			UiSupport.sync(() -> {
				button(Messages.NewDeviceWizardComposite_Next).notifyListeners(SWT.Selection, null);
				return null;
			});
			// development hardware may finish once paired
			assertTrue(UiSupport.waitFor(() -> enabled(Messages.NewDeviceWizardComposite_Finish), 20000));
			UiSupport.sync(() -> {
				button(Messages.NewDeviceWizardComposite_Finish).notifyListeners(SWT.Selection, null);
				return null;
			});
			ITargetRegistry registry = TargetCorePlugin.getDefault().getTargetRegistry();
			// Waits, with a limit of 20000, for a connection under the host name, then checks that
			// its generic target has the same host name.
			assertTrue(UiSupport.waitFor(() -> registry.getConnectionByName(target.host) != null, 20000));
			assertEquals(target.host, BBTTargetTargetProvider.getGenericTarget(registry.getConnectionByName(target.host)).getHostname());
			// the device list shows the device without reopening the manager; its Remove deletes the target
			assertTrue(UiSupport.waitFor(() -> removeButton(target.host) != null, 20000));
			// closingDialogs closes any dialog that Remove opens.
			UiSupport.closingDialogs(() -> {
				removeButton(target.host).notifyListeners(SWT.Selection, null);
				return null;
			});
			// The project must be gone by the time the Remove handling returns.
			assertFalse(project.exists());
			assertTrue(UiSupport.waitFor(() -> removeButton(target.host) == null, 20000));
		} finally {
			BBTTargetPreferences.setSSHKeyPath(null);
			if (project.exists())
				project.delete(true, true, null);
			target.stop();
		}
	}

	@Test
	public void aDeviceThatDoesNotAnswerIsNotPaired() throws Exception {
		// Binds a free port and closes it straight away, so nothing is listening there when Next
		// tries to connect.
		try (ServerSocket free = new ServerSocket(0)) {
			System.setProperty(DEPLOY_PORT, Integer.toString(free.getLocalPort()));
		}
		// Wrapping labels hidden before Next is pressed; afterwards one of them must become
		// visible with text, the pairing error.
		List<Label> hidden = UiSupport.sync(() -> UiSupport.find(wizard, Label.class).stream().filter(l -> !l.isVisible() && (l.getStyle() & SWT.WRAP) != 0).collect(Collectors.toList()));
		UiSupport.sync(() -> {
			button(Messages.NewDeviceWizardComposite_Next).notifyListeners(SWT.Selection, null);
			return null;
		});
		// the pairing's error shows under the Wi-Fi fields, and the wizard stays on the pairing step
		assertTrue(UiSupport.waitFor(() -> {
			try {
				return UiSupport.sync(() -> hidden.stream().anyMatch(l -> l.isVisible() && !l.getText().isEmpty()));
			} catch (Exception e) {
				return false;
			}
		}, 20000));
		// Next must become enabled again, within a limit of 5000, while Finish stays disabled, so
		// the wizard can retry from the same step.
		assertTrue(UiSupport.waitFor(() -> enabled(Messages.NewDeviceWizardComposite_Next), 5000));
		assertFalse(enabled(Messages.NewDeviceWizardComposite_Finish));
		// No project is made for the address when pairing fails.
		assertFalse(ResourcesPlugin.getWorkspace().getRoot().getProject("127.0.0.1").exists()); //$NON-NLS-1$
	}
}
