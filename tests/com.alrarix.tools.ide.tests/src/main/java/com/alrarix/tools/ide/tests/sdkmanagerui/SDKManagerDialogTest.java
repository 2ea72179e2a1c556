package com.alrarix.tools.ide.tests.sdkmanagerui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdkmanager.ui.internal.SDKManagerDialog;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SDK manager dialog lists the SDKs the SDK manager reports, here read from an
 * install descriptor on disk whose SDK repository has a metadata cache, and offers Install (not
 * Uninstall) for an SDK that is not installed.
 */
public class SDKManagerDialogTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void listsTheSdksOfTheManager() throws Exception {
		File cache = tmp.newFile("metadata.csv"); //$NON-NLS-1$
		Files.write(cache.toPath(), Arrays.asList("bbndk,10.2.0.1155,sdk_10_2", "bbndk,10.3.0.440,sdk_10_3,SDK 10.3 Beta,2,Beta")); //$NON-NLS-1$ //$NON-NLS-2$
		File descriptor = tmp.newFile("install_descriptor.xml"); //$NON-NLS-1$
		Files.write(descriptor.toPath(), Arrays.asList("<installDescriptor>", //$NON-NLS-1$
				" <sdkRepository name='sdks' location='" + tmp.getRoot().toURI() + "' metadataCacheLocation='" + cache.toURI() + "'/>", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"</installDescriptor>")); //$NON-NLS-1$
		System.setProperty("INSTALL_DESCRIPTOR_LOCATION", descriptor.toURI().toString()); //$NON-NLS-1$
		try {
			try {
				ISDKManager.INSTANCE.refresh(true, new NullProgressMonitor());
			} catch (ProvisionException e) {
				// without a p2 profile of the running IDE the installed check fails; the list is read
			}
			List<String> expected = new ArrayList<String>();
			for (IInstallableSdkComponent sdk : ISDKManager.INSTANCE.getAvailableSDKs())
				expected.add(sdk.getName());
			Collections.sort(expected);
			assertTrue(expected.toString(), expected.contains("SDK 10.3 Beta")); //$NON-NLS-1$
			UiSupport.sync(() -> {
				SDKManagerDialog dialog = new SDKManagerDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), null);
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					Table table = UiSupport.find(dialog.getShell(), Table.class).get(0);
					// the dialog refreshes the manager when it opens and then lists again
					assertTrue(UiSupport.waitFor(() -> expected.equals(names(table)), 20000));
					int row = Arrays.asList(table.getItems()).indexOf(find(table, "SDK 10.3 Beta")); //$NON-NLS-1$
					assertEquals("Beta", table.getItem(row).getText(3)); //$NON-NLS-1$
					assertEquals("Available", table.getItem(row).getText(4)); //$NON-NLS-1$
					table.setSelection(row);
					table.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
					assertTrue(button(table, "&Install").isEnabled()); //$NON-NLS-1$
					assertFalse(button(table, "U&ninstall").isEnabled()); //$NON-NLS-1$
				} finally {
					dialog.close();
				}
				return null;
			});
		} finally {
			System.clearProperty("INSTALL_DESCRIPTOR_LOCATION"); //$NON-NLS-1$
		}
	}

	private static List<String> names(Table table) {
		List<String> names = new ArrayList<String>();
		for (TableItem item : table.getItems())
			names.add(item.getText(0));
		Collections.sort(names);
		return names;
	}

	private static TableItem find(Table table, String name) {
		for (TableItem item : table.getItems())
			if (item.getText(0).equals(name))
				return item;
		return null;
	}

	private static Button button(Table table, String text) {
		for (Button button : UiSupport.find(table.getShell(), Button.class))
			if (text.equals(button.getText()))
				return button;
		throw new AssertionError(text);
	}
}
