/*
 * Finds the workbench toolbar combo that lists the current SDK's name, opens SDKManagerDialog
 * without blocking, waits for the site's SDK row, and presses Install through
 * UiSupport.closingDialogs, expecting no error dialog titles. It then checks the unpacked file,
 * the IDE's SDK list and the row's status column. It also checks that the selector offers the same
 * names, in the same order, as the IDE's install list. Picking the new SDK and then the previous
 * one must each make it current. Uninstall is pressed the same way and the checks repeat for its
 * absence, and the dialog is closed in finally.
 */
package com.alrarix.tools.ide.tests.sdkinstall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.core.QnxConfig.InstallData;
import com.alrarix.tools.ide.sdkmanager.ui.internal.SDKManagerDialog;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.Arrays;
import java.util.Collections;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SDK manager dialog installs the stand-in SDK chosen in its list (on disk and in the
 * IDE's SDK list afterwards, the row showing it installed) and uninstalls it again. The
 * toolbar's SDK selector then offers exactly the installed SDKs, and picking one makes it current.
 */
public class SdkManagerDialogInstallTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private StandInSdkSite site;

	@Before
	public void setUp() throws Exception {
		site = new StandInSdkSite(tmp.getRoot());
	}

	@After
	public void tearDown() throws Exception {
		site.dispose();
	}

	@Test
	public void installsAndUninstallsTheChosenSdk() throws Exception {
		// Read before anything is installed, so the test can switch back to it and can find the
		// selector by its name.
		InstallData before = QNXIdePlugin.getCurrentInstall(null);
		// The selector is the combo on the workbench shell whose items include the current SDK's
		// name; null when none does.
		Combo selector = UiSupport.sync(() -> {
			for (Combo next : UiSupport.find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), Combo.class))
				if (next.indexOf(before.getName()) >= 0)
					return next;
			return null;
		});
		SDKManagerDialog dialog = UiSupport.sync(() -> {
			SDKManagerDialog d = new SDKManagerDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			d.setBlockOnOpen(false);
			d.open();
			return d;
		});
		try {
			Table table = UiSupport.sync(() -> UiSupport.find(dialog.getShell(), Table.class).get(0));
			// The row appears only once the dialog has listed the manager's SDKs, so this waits
			// with a 30000 limit.
			assertTrue(UiSupport.sync(() -> UiSupport.waitFor(() -> row(table) != null, 30000)));
			// An empty list means no error dialog came up during the press.
			assertEquals(Collections.emptyList(), press(table, "&Install")); //$NON-NLS-1$
			assertTrue(site.installed("target/qnx6/etc/qversion").isFile()); //$NON-NLS-1$
			assertNotNull(StandInSdkSite.install());
			// Column 4 holds the status, which may change after the install returns, so it is
			// waited for.
			assertTrue(UiSupport.sync(() -> UiSupport.waitFor(() -> row(table) != null && "Installed".equals(row(table).getText(4)), 30000))); //$NON-NLS-1$
			assertSelectorOffersTheInstalledSdks(selector);
			pick(selector, StandInSdkSite.NAME);
			// Switching back to the original SDK before uninstalling leaves it current when the
			// site's SDK is removed.
			pick(selector, before.getName());

			assertEquals(Collections.emptyList(), press(table, "U&ninstall")); //$NON-NLS-1$
			assertFalse(site.installed("target/qnx6/etc/qversion").exists()); //$NON-NLS-1$
			assertNull(StandInSdkSite.install());
			assertSelectorOffersTheInstalledSdks(selector);
		} finally {
			UiSupport.sync(() -> dialog.close());
		}
	}

	/** Selects the stand-in SDK's row and presses the button; returns the titles of the error dialogs. */
	private static java.util.List<String> press(Table table, String label) throws Exception {
		// The row is selected and a Selection event fired first, so the dialog updates its buttons
		// before the enabled check.
		return UiSupport.closingDialogs(() -> {
			table.setSelection(row(table));
			table.notifyListeners(SWT.Selection, new Event());
			for (Button button : UiSupport.find(table.getShell(), Button.class))
				if (label.equals(button.getText())) {
					assertTrue(label, button.isEnabled());
					button.notifyListeners(SWT.Selection, new Event());
					// Returns null to satisfy the callable once the button has been pressed.
					return null;
				}
			// Thrown when no button in the shell has the label.
			throw new AssertionError(label);
		});
	}

	private static void assertSelectorOffersTheInstalledSdks(Combo selector) throws Exception {
		// Kept in the config's order; List.equals compares order as well as content.
		java.util.List<String> installed = QNXIdePlugin.getQnxConfig().getInstalls().stream().map(InstallData::getName)
				.collect(Collectors.toList());
		// The wait's result is ignored; the assertEquals that follows reports any difference.
		UiSupport.sync(() -> UiSupport.waitFor(() -> installed.equals(offered(selector)), 5000));
		assertEquals(installed, UiSupport.sync(() -> offered(selector)));
	}

	private static java.util.List<String> offered(Combo selector) {
		// The USE_ENV_VARS entry is left out because it does not name an install.
		return Arrays.stream(selector.getItems()).filter(item -> !QnxConfig.USE_ENV_VARS.equals(item)).collect(Collectors.toList());
	}

	/** Picks the SDK in the toolbar's selector as a user would; it becomes the current one. */
	private static void pick(Combo selector, String name) throws Exception {
		UiSupport.sync(() -> {
			// Combo.select sends no Selection event; UiSupport.processEvents runs pending UI
			// events before the current SDK is read.
			selector.select(selector.indexOf(name));
			UiSupport.processEvents();
			return null;
		});
		assertEquals(name, QNXIdePlugin.getCurrentInstall(null).getName());
	}

	private static TableItem row(Table table) {
		// Matches column 0 exactly and returns null when the SDK is not listed.
		for (TableItem item : table.getItems())
			if (StandInSdkSite.NAME.equals(item.getText(0)))
				return item;
		return null;
	}
}
