/*
 * Starts a local HTTP server that answers every request with status 200 and no body, and points
 * http.proxyHost and http.proxyPort at it, so requests sent through that proxy are answered
 * locally. The wizard dialog is opened without blocking on the UI thread. It is then driven by
 * setting button selections and firing Selection events: no device, no simulator download, Next,
 * pick the site's SDK in the combo, Next, and wait for the success or failure label. After the UI
 * steps, the SDK's file, its entry in the IDE's list and the current SDK are checked outside sync.
 * The finally block closes the dialog either way.
 */
package com.alrarix.tools.ide.tests.sdkinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.sdk.installer.nls.Messages;
import com.alrarix.tools.ide.sdk.installer.ui.SDKInstallerWizardDialog;
import com.alrarix.tools.ide.tests.UiSupport;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SDK installer wizard, without a device, installs the SDK chosen on its API level
 * page; the SDK is then on disk, in the IDE's SDK list and the current SDK. Its connection test
 * reaches a web server on this machine through the standard proxy setting.
 */
public class SdkInstallerWizardTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StandInSdkSite site;
	private HttpServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, and backlog 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0); //$NON-NLS-1$
		server.createContext("/", exchange -> { //$NON-NLS-1$
			// A length of -1 means no response body is sent.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1"); //$NON-NLS-1$ //$NON-NLS-2$
		// Reads back the port actually bound, since port 0 was requested.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort())); //$NON-NLS-1$
		site = new StandInSdkSite(tmp.getRoot());
	}

	@After
	public void tearDown() throws Exception {
		// Cleared so later tests in the same JVM do not send HTTP through the stopped server.
		System.clearProperty("http.proxyHost"); //$NON-NLS-1$
		System.clearProperty("http.proxyPort"); //$NON-NLS-1$
		// stop(0) returns without waiting for open exchanges to finish.
		server.stop(0);
		site.dispose();
	}

	@Test
	public void installsTheChosenSdkWithoutDevice() throws Exception {
		SDKInstallerWizardDialog dialog = UiSupport.sync(() -> {
			SDKInstallerWizardDialog d = new SDKInstallerWizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			// With blocking off, open returns at once, so the test can drive the dialog itself.
			d.setBlockOnOpen(false);
			d.open();
			return d;
		});
		try {
			UiSupport.sync(() -> {
				assertEquals("DeviceSelectionPageWizardPage", dialog.getCurrentPage().getName()); //$NON-NLS-1$
				click(button(dialog, Messages.SDKInstallWizard_No_Device), true);
				click(button(dialog, Messages.SDKInstallWizard_Download_Simulator), false);
				click(dialog.getButton(IDialogConstants.NEXT_ID), true);
				Combo combo = UiSupport.find(dialog.getShell(), Combo.class).get(0);
				// Every item containing NAME is selected in turn, so with several matches the last
				// one stays selected.
				for (int i = 0; i < combo.getItemCount(); i++)
					if (combo.getItem(i).contains(StandInSdkSite.NAME)) {
						combo.select(i);
						combo.notifyListeners(SWT.Selection, new Event());
					}
				// The combo's text becomes the failure message.
				assertTrue(combo.getText(), combo.getText().contains(StandInSdkSite.NAME));
				click(dialog.getButton(IDialogConstants.NEXT_ID), true);
				// Waiting for either label lets a failed install end the wait early; the next
				// assert then reports it instead of the test waiting out the full 120000.
				assertTrue(UiSupport.waitFor(() -> label(dialog, Messages.SDKInstallWizard_Installation_Succeeds)
						|| label(dialog, Messages.SDKInstallWizard_Installation_Fails), 120000));
				assertTrue(label(dialog, Messages.SDKInstallWizard_Installation_Succeeds));
				return null;
			});
			assertTrue(site.installed("target/qnx6/etc/qversion").isFile()); //$NON-NLS-1$
			assertNotNull(StandInSdkSite.install());
			assertEquals(StandInSdkSite.NAME, QNXIdePlugin.getCurrentInstall(null).getName());
		} finally {
			// not Finish, which restarts the workbench
			UiSupport.sync(() -> dialog.close());
		}
	}

	/**
	 * The state is set before the event, so Selection listeners that read getSelection see the new
	 * value.
	 */
	private static void click(Button button, boolean selection) {
		button.setSelection(selection);
		button.notifyListeners(SWT.Selection, new Event());
	}

	private static Button button(SDKInstallerWizardDialog dialog, String text) {
		for (Button button : UiSupport.find(dialog.getShell(), Button.class))
			if (text.equals(button.getText()))
				return button;
		// The missing button text becomes the failure message.
		throw new AssertionError(text);
	}

	private static boolean label(SDKInstallerWizardDialog dialog, String text) {
		for (Label label : UiSupport.find(dialog.getShell(), Label.class))
			if (text.equals(label.getText()) && visible(label))
				return true;
		return false;
	}

	private static boolean visible(Control control) {
		// getVisible reports only the control's own flag, not whether its parents are shown.
		return control.getVisible();
	}
}
