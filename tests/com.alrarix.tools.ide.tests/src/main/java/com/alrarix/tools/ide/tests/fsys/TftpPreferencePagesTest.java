/*
 * Drives the TFTP preference pages through their widgets on the display thread and checks what
 * they store. The general-page test stores a free port, opens the page, types an out-of-range port
 * and then a second free port, and polls until the running server reports that port. The
 * search-page test seeds one path, adds a folder through the New dialog answered by
 * FsysUi.answering, and checks both the list and the stored string. Each test saves the
 * preferences it touches and puts them back in a finally block.
 */
package com.alrarix.tools.ide.tests.fsys;

import static com.alrarix.tools.ide.tests.fsys.FsysUi.answering;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.tests.fsys.FsysUi.Answer;
import com.alrarix.tools.ide.tftp.core.ITftpServer;
import com.alrarix.tools.ide.tftp.core.TftpPlugin;
import com.alrarix.tools.ide.tftp.internal.core.TftpPreferenceInitializer;
import com.alrarix.tools.ide.tftp.internal.core.TftpSearchPathsProvider;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * The TFTP preference pages. The general page refuses a port out of range and moves the
 * running server to the port it stores; the search paths page stores the folders added with its
 * New dialog.
 */
public class TftpPreferencePagesTest {

	/**
	 * Binding to port 0 lets the system choose an unused port; the socket is closed before
	 * returning, so nothing holds the port afterwards.
	 */
	private static int freePort() throws Exception {
		try (DatagramSocket free = new DatagramSocket(0)) {
			return free.getLocalPort();
		}
	}

	/**
	 * Opens the dialog on the page with this id without blocking, so the caller can drive its
	 * widgets; the caller must close it, and it has to run on the display thread.
	 */
	private static PreferenceDialog open(String page) {
		PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, page, null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * Labels are compared with mnemonic ampersands removed, so "&Apply" matches "Apply"; a missing
	 * button fails through Optional.get.
	 */
	private static Button button(Shell shell, String label) {
		return UiSupport.find(shell, Button.class).stream().filter(b -> b.getText().replace("&", "").equals(label)).findFirst().get(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void generalPageMovesTheServerToThePortSet() throws Exception {
		Preferences prefs = TftpPlugin.getDefault().getPluginPreferences();
		// every key the page stores, put back afterwards (the server binds by the network keys)
		String[] keys = { TftpPreferenceInitializer.TFTP_PREF_NETWORK_PORT, TftpPreferenceInitializer.TFTP_PREF_NETWORK_NAME,
				TftpPreferenceInitializer.TFTP_PREF_USE_ANY_ADDRESS, "tftp.clearCompleteRequestsOnStart" }; //$NON-NLS-1$
		// A null entry marks a key that was at its default, so the finally block resets it rather
		// than writing the default value explicitly.
		String[] values = new String[keys.length];
		for (int i = 0; i < keys.length; i++)
			values[i] = prefs.isDefault(keys[i]) ? null : prefs.getString(keys[i]);
		// A numeric port is stored before the page opens, which lets the page's port field be
		// found below as the first text holding only digits.
		prefs.setValue(TftpPreferenceInitializer.TFTP_PREF_NETWORK_PORT, freePort());
		ITftpServer server = TftpPlugin.getDefault().getServer();
		int newPort = freePort();
		try {
			UiSupport.sync(() -> {
				PreferenceDialog dialog = open("com.alrarix.tools.ide.preferences.tftp.general"); //$NON-NLS-1$
				try {
					Text portText = UiSupport.find(dialog.getShell(), Text.class).stream().filter(t -> t.getText().matches("\\d+")).findFirst().get(); //$NON-NLS-1$
					Button apply = button(dialog.getShell(), "Apply"); //$NON-NLS-1$
					// 70000 is above 65535, so Apply must be disabled and the page must show its
					// range error.
					portText.setText("70000"); //$NON-NLS-1$
					assertFalse(apply.isEnabled());
					assertEquals("Port must be a number in the range 1-65535", ((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).getErrorMessage()); //$NON-NLS-1$
					portText.setText(Integer.toString(newPort));
					assertTrue(apply.isEnabled());
					// Apply and Close is what stores the port; the finally block still closes the
					// dialog when an assertion above fails.
					button(dialog.getShell(), "Apply and Close").notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
				} finally {
					dialog.close();
				}
				return null;
			});
			assertEquals(newPort, prefs.getInt(TftpPreferenceInitializer.TFTP_PREF_NETWORK_PORT));
			// The server is polled for up to 10000 ms until it is started and bound to newPort.
			assertTrue(UiSupport.waitFor(() -> server.isStarted() && ((InetSocketAddress) server.getLocalSocketAddress()).getPort() == newPort, 10000));
		} finally {
			// Default keys are reset and the others get their saved strings back, whether or not
			// the test passed.
			for (int i = 0; i < keys.length; i++)
				if (values[i] == null)
					prefs.setToDefault(keys[i]);
				else
					prefs.setValue(keys[i], values[i]);
		}
	}

	@Test
	public void searchPageStoresTheFoldersAdded() throws Exception {
		Preferences prefs = TftpPlugin.getDefault().getPluginPreferences();
		String paths = prefs.getString(TftpSearchPathsProvider.TFTP_PREF_SEARCH_PATHS);
		String folder = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
		try {
			// The stored value is a semicolon-terminated list; "/srv/boot;" seeds the list with
			// one entry.
			prefs.setValue(TftpSearchPathsProvider.TFTP_PREF_SEARCH_PATHS, "/srv/boot;"); //$NON-NLS-1$
			PreferenceDialog dialog = UiSupport.sync(() -> open("com.alrarix.tools.ide.preferences.tftp.search")); //$NON-NLS-1$
			// The answer types the temp folder into the New dialog's first text field, then
			// presses OK; exactly one dialog, titled Add New Search Path, must appear.
			Answer add = new Answer("OK", shell -> UiSupport.find(shell, Text.class).get(0).setText(folder)); //$NON-NLS-1$
			assertEquals("[Add New Search Path]", answering(() -> button(dialog.getShell(), "New...").notifyListeners(SWT.Selection, new Event()), add).toString()); //$NON-NLS-1$ //$NON-NLS-2$
			UiSupport.sync(() -> {
				// The list holds the seeded path first, then the folder added.
				assertEquals("[/srv/boot, " + folder + "]", Arrays.toString(UiSupport.find(dialog.getShell(), List.class).get(0).getItems())); //$NON-NLS-1$ //$NON-NLS-2$
				button(dialog.getShell(), "Apply and Close").notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
				return null;
			});
			// Each entry is stored followed by a semicolon, for example "/srv/boot;" + folder +
			// ";".
			assertEquals("/srv/boot;" + folder + ";", prefs.getString(TftpSearchPathsProvider.TFTP_PREF_SEARCH_PATHS)); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			prefs.setValue(TftpSearchPathsProvider.TFTP_PREF_SEARCH_PATHS, paths);
		}
	}
}
