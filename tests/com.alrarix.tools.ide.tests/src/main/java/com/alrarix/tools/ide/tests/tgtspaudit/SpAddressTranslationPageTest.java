/*
 * Drives the Address Translation property page of an empty .kev file in a throwaway project,
 * through a property dialog that does not block and is worked inside one UiSupport.sync call on
 * the UI thread. The first test rips a saved pidin listing into execution signatures, hands them
 * to the page's block and presses Apply and Close. It then checks that AddressTranslationUtil
 * reads the flag and signatures back from the file, and that a reopened dialog lists the binaries.
 * The second test removes the only, selected binary and checks that Edit goes off.
 */
package com.alrarix.tools.ide.tests.tgtspaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.SystemProfiler.addressxlator.properties.AddressTranslationBlock;
import com.alrarix.tools.ide.SystemProfiler.addressxlator.properties.AddressTranslationPropertyPage;
import com.alrarix.tools.ide.SystemProfiler.addressxlator.properties.AddressTranslationUtil;
import com.alrarix.tools.ide.SystemProfiler.addressxlator.properties.PidinRipper;
import com.alrarix.tools.ide.addresstranslator.core.ExecutionSignature;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * The Address Translation property page of a trace file takes the binaries a saved
 * 'pidin mem' listing names (what its Import button reads once a file is picked), stores them with
 * the file on OK and shows them again when reopened.
 */
public class SpAddressTranslationPageTest {

	private static final String PAGE = "com.alrarix.tools.ide.SystemProfiler.addressxlator.propertypage"; //$NON-NLS-1$

	/**
	 * Opens the property dialog on the file with this page chosen; with blockOnOpen false, open
	 * returns at once, so the caller can work the widgets in the same UI-thread call and must
	 * close the dialog itself.
	 */
	private static PreferenceDialog open(IFile kev) {
		PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(PlatformUI.getWorkbench().getWorkbenchWindows()[0].getShell(), kev, PAGE,
				null, null);
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/**
	 * Reads the page's private block field by reflection so the tests can set the flag and
	 * signatures directly; this relies on getSelectedPage still being the page that open chose.
	 */
	private static AddressTranslationBlock block(PreferenceDialog dialog) throws Exception {
		java.lang.reflect.Field block = AddressTranslationPropertyPage.class.getDeclaredField("block"); //$NON-NLS-1$
		block.setAccessible(true);
		return (AddressTranslationBlock) block.get(dialog.getSelectedPage());
	}

	/** Each signature's executable and its number of libraries. */
	private static List<String> names(ExecutionSignature[] signatures) {
		// Gives, for example, "app 2" for an executable with two libraries, so whole lists compare
		// as plain strings.
		List<String> names = new ArrayList<>();
		for (ExecutionSignature s : signatures)
			names.add(s.getExecutable().getName() + " " + s.getLibraries().length); //$NON-NLS-1$
		return names;
	}

	@Test
	public void pageStoresTheImportedBinaries() throws Exception {
		IProject project = UiSupport.project("spxlatepage"); //$NON-NLS-1$
		try {
			IFile kev = project.getFile("trace.kev"); //$NON-NLS-1$
			kev.create(new ByteArrayInputStream(new byte[0]), true, null);
			// The listing is resolved from the install location three folders up into the
			// plug-in's test resources; getCanonicalPath folds the ".." parts away before ripping.
			ExecutionSignature[] ripped = PidinRipper.ripPidinFile(new Path(new File(Platform.getInstallLocation().getURL().getPath(),
					"../../../plugins/com.alrarix.tools.ide.SystemProfiler.addressxlator/src/test/resources/pidin-mem.txt").getCanonicalPath())); //$NON-NLS-1$
			// The listing yields two binaries in this order: devc-ser8250 with one library and app
			// with two.
			assertEquals(Arrays.asList("devc-ser8250 1", "app 2"), names(ripped)); //$NON-NLS-1$ //$NON-NLS-2$
			UiSupport.sync(() -> {
				PreferenceDialog dialog = open(kev);
				try {
					block(dialog).setAddressTranslationEnabled(true);
					block(dialog).getBinaryLoadMapping().setExecutionSignatures(ripped);
					// The mnemonic '&' is stripped from the button labels before matching; a
					// Selection notification with a null event runs the apply as a click would,
					// storing the settings with the file.
					UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().replace("&", "").equals("Apply and Close")).findFirst() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							.get().notifyListeners(SWT.Selection, null);
				} finally {
					dialog.close();
				}
				return null;
			});
			assertTrue(AddressTranslationUtil.getAddressTranslationEnabled(kev));
			assertEquals(Arrays.asList("devc-ser8250 1", "app 2"), names(AddressTranslationUtil.getExecutionSignatures(kev))); //$NON-NLS-1$ //$NON-NLS-2$
			// A fresh dialog reads the stored signatures again; the top-level items of every tree
			// are gathered, and the check below only needs both names among them.
			List<String> rows = UiSupport.sync(() -> {
				PreferenceDialog dialog = open(kev);
				try {
					List<String> names = new ArrayList<>();
					for (Tree tree : UiSupport.find(dialog.getShell(), Tree.class))
						for (TreeItem item : tree.getItems())
							names.add(item.getText());
					return names;
				} finally {
					dialog.close();
				}
			});
			assertTrue(rows.toString(), rows.containsAll(Arrays.asList("devc-ser8250", "app"))); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			project.delete(true, true, null);
		}
	}

	// Removing the selected binary leaves no selection, so Edit, which edits the selected row, goes off
	@Test
	public void removingTheSelectedBinaryDisablesEdit() throws Exception {
		IProject project = UiSupport.project("spxlateremove"); //$NON-NLS-1$
		try {
			IFile kev = project.getFile("trace.kev"); //$NON-NLS-1$
			kev.create(new ByteArrayInputStream(new byte[0]), true, null);
			UiSupport.sync(() -> {
				PreferenceDialog dialog = open(kev);
				try {
					block(dialog).setAddressTranslationEnabled(true);
					block(dialog).getBinaryLoadMapping().setExecutionSignatures(new ExecutionSignature[] { new ExecutionSignature("app", "app") }); //$NON-NLS-1$ //$NON-NLS-2$
					// The mapping tree is the one whose single item is "app"; its grandparent
					// composite holds the Edit and Remove buttons.
					Tree tree = UiSupport.find(dialog.getShell(), Tree.class).stream().filter(t -> t.getItemCount() == 1 && t.getItem(0).getText().equals("app")).findFirst().get(); //$NON-NLS-1$
					Composite mapping = tree.getParent().getParent();
					Button edit = UiSupport.find(mapping, Button.class).stream().filter(b -> b.getText().equals("Edit...")).findFirst().get(); //$NON-NLS-1$
					// setSelection alone fires no event, so the Selection notification that
					// follows is what lets the page enable Edit.
					tree.setSelection(tree.getItem(0));
					tree.notifyListeners(SWT.Selection, null);
					assertTrue(edit.isEnabled());
					UiSupport.find(mapping, Button.class).stream().filter(b -> b.getText().equals("Remove")).findFirst().get().notifyListeners(SWT.Selection, null); //$NON-NLS-1$
					assertEquals(0, tree.getItemCount());
					assertFalse(edit.isEnabled());
				} finally {
					dialog.close();
				}
				return null;
			});
		} finally {
			project.delete(true, true, null);
		}
	}
}
