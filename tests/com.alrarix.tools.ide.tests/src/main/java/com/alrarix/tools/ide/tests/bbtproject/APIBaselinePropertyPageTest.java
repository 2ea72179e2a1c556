/*
 * Checks the API level pages against the plugin's install state. On the property page, a new
 * project first shows the global entry. Choosing the install by name stores it in the project, and
 * choosing the first entry returns the project to the default. The preference page shows the
 * workspace install and has no global entry. Each test builds its page in a child shell on the UI
 * thread through UiSupport.sync and disposes the shell afterwards.
 */
package com.alrarix.tools.ide.tests.bbtproject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.bbt.internal.ui.sdk.APIBaselinePreferencePage;
import com.alrarix.tools.ide.bbt.internal.ui.sdk.APIBaselinePropertyPage;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.tests.UiSupport;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The project's API level property page stores the chosen SDK install in the project, or
 * nothing when the project follows the global level; the preference page offers the
 * workspace's level and no global entry.
 */
public class APIBaselinePropertyPageTest {

	@Test
	public void pageStoresTheProjectApiLevelOrFollowsTheGlobalOne() throws Exception {
		IProject project = UiSupport.project("APIBaselinePropertyPageTest"); //$NON-NLS-1$
		try {
			UiSupport.sync(() -> {
				Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
				try {
					APIBaselinePropertyPage page = new APIBaselinePropertyPage();
					page.setElement(project);
					page.createControl(shell);
					// The first Combo in the shell is taken to be the level chooser.
					Combo combo = UiSupport.find(shell, Combo.class).get(0);
					String installName = QNXIdePlugin.getCurrentInstall(null).getName();
					assertEquals("Use Global (" + installName + ")", combo.getText()); //$NON-NLS-1$ //$NON-NLS-2$

					combo.select(combo.indexOf(installName));
					// SWT's select() fires no Selection event, so the event is sent by hand for
					// the page to see the change before performOk.
					combo.notifyListeners(SWT.Selection, new Event());
					assertTrue(page.performOk());
					// Naming the same install as the global one still stores it in the project, so
					// the project stops being default.
					assertFalse(QNXIdePlugin.isDefaultInstall(project));
					assertEquals(installName, QNXIdePlugin.getCurrentInstall(project).getName());

					// The test takes index 0 to be the "Use Global" entry, whose choice makes the
					// project default again.
					combo.select(0);
					combo.notifyListeners(SWT.Selection, new Event());
					assertTrue(page.performOk());
					assertTrue(QNXIdePlugin.isDefaultInstall(project));
				} finally {
					shell.dispose();
				}
				return null;
			});
		} finally {
			// This runs even when an assertion fails, deleting the project's content too.
			project.delete(true, true, null);
		}
	}

	@Test
	public void preferencePageShowsTheWorkspaceApiLevelWithoutAGlobalEntry() throws Exception {
		String installName = QNXIdePlugin.getCurrentInstall(null).getName();
		UiSupport.sync(() -> {
			Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			try {
				APIBaselinePreferencePage page = new APIBaselinePreferencePage();
				page.createControl(shell);
				Combo combo = UiSupport.find(shell, Combo.class).get(0);
				assertEquals(installName, combo.getText());
				for (String item : combo.getItems())
					assertFalse(item.startsWith("Use Global")); //$NON-NLS-1$
			} finally {
				shell.dispose();
			}
			return null;
		});
	}
}
