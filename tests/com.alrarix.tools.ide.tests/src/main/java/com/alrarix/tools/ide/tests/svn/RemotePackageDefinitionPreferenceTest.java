/*
 * Stores a custom definition location in the plugin preferences, builds the preference page in a
 * temporary shell and presses OK. It records whether performOk accepted the location and which
 * error the page shows. The test first gives a path that does not exist and expects the read error
 * and a refusal. It then writes a minimal category file at a real path and expects acceptance.
 */
package com.alrarix.tools.ide.tests.svn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.remotepackage.ui.svn.RemotePackageUiSvnPlugin;
import com.alrarix.tools.ide.remotepackage.ui.svn.preferences.RemotePackageDefinitionPreferencePage;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/**
 * The preference page takes a custom definition file only when it can be read as one.
 */
public class RemotePackageDefinitionPreferenceTest {

	/**
	 * The plugin's shared store; tearDown resets both keys so other tests see the default location
	 * again.
	 */
	private final IPreferenceStore store = RemotePackageUiSvnPlugin.getDefault().getPreferenceStore();

	@After
	public void tearDown() {
		store.setToDefault("remotePackageDefinitionFileLocation.default"); //$NON-NLS-1$
		store.setToDefault("remotePackageDefinitionFileLocation.location"); //$NON-NLS-1$
	}

	/** The page as it opens on the stored custom location, pressed OK; returns its error or null. */
	private String ok(String location, boolean[] accepted) throws Exception {
		store.setValue("remotePackageDefinitionFileLocation.default", false); //$NON-NLS-1$
		store.setValue("remotePackageDefinitionFileLocation.location", location); //$NON-NLS-1$
		// UiSupport.sync returns the callable's result, here the page's error message, or null
		// when there is none.
		return UiSupport.sync(() -> {
			// A child shell of the workbench window holds the page's controls; the finally block
			// disposes it, and the page's widgets with it.
			Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			try {
				RemotePackageDefinitionPreferencePage page = new RemotePackageDefinitionPreferencePage();
				page.init(PlatformUI.getWorkbench());
				// init and createControl come before performOk, in the order a preference dialog
				// calls them.
				page.createControl(shell);
				accepted[0] = page.performOk();
				return page.getErrorMessage();
			} finally {
				shell.dispose();
			}
		});
	}

	@Test
	public void customLocationMustBeAReadableDefinitionFile() throws Exception {
		File definition = File.createTempFile("definition", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			boolean[] accepted = new boolean[1];
			// Appending .missing names a file beside the real temp file that does not exist.
			assertEquals("The package definition file cannot be read.", ok(definition.getPath() + ".missing", accepted)); //$NON-NLS-1$ //$NON-NLS-2$
			assertFalse(accepted[0]);
			// A single empty category All is enough for the file to be accepted as a definition.
			Files.writeString(definition.toPath(), "<category name=\"All\"/>"); //$NON-NLS-1$
			ok(definition.getPath(), accepted);
			assertTrue(accepted[0]);
		} finally {
			definition.delete();
		}
	}
}
