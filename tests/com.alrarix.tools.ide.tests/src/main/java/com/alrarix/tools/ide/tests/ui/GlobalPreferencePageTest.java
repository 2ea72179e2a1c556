/*
 * Opens the SDK preference page in a preference dialog that does not block. It checks that the
 * page lists the current install's version, host folder and target folder, that Delete is disabled
 * and that Add... is offered. It then picks the environment-variable entry and applies it. The
 * first test reads the instance preference node and the current install before it changes
 * anything, and puts both back in its finally block so later tests see the same workspace SDK. The
 * second test runs the SDK information command and records which page the opened dialog has
 * selected.
 */
package com.alrarix.tools.ide.tests.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.core.QnxConfig.InstallData;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.ui.GlobalPreferencePage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

/**
 * The global preference page shows the SDK of the running IDE and
 * applies another selection; the SDK information command opens it.
 */
public class GlobalPreferencePageTest {

	@Test
	public void pageShowsTheSdkAndAppliesTheSelection() throws Exception {
		// The stored key is captured first; saved is null when no choice was ever stored, and the
		// finally block uses that to decide whether to remove the key again.
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(QNXIdePlugin.PLUGIN_ID);
		String saved = node.get(QNXIdePlugin.CURRENT_INSTALL_PREF, null);
		InstallData current = QNXIdePlugin.getCurrentInstall(null);
		try {
			UiSupport.sync(() -> {
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						GlobalPreferencePage.PREFERENCE_PAGE_ID, null, null);
				// Because the dialog does not block, open returns at once, so the same sync call
				// can inspect the page and close the dialog.
				dialog.setBlockOnOpen(false);
				dialog.open();
				UiSupport.processEvents();
				try {
					GlobalPreferencePage page = (GlobalPreferencePage) dialog.getSelectedPage();
					Control contents = page.getControl();
					List<String> labels = new ArrayList<>();
					for (Label label : UiSupport.find(contents, Label.class))
						labels.add(label.getText());
					assertTrue(labels.toString(), labels.containsAll(Arrays.asList(current.getVersion(), current.getHostDir(), current.getTargetDir())));
					List<String> buttons = new ArrayList<>();
					for (Button button : UiSupport.find(contents, Button.class))
						if (button.getText().equals("Delete")) //$NON-NLS-1$
							assertFalse("the only SDK cannot be deleted", button.isEnabled()); //$NON-NLS-1$
						else
							buttons.add(button.getText());
					assertTrue("the wizard contributed", buttons.contains("Add...")); //$NON-NLS-1$ //$NON-NLS-2$

					Combo picker = UiSupport.find(contents, Combo.class).get(0);
					assertEquals(current.getName(), picker.getText());
					// indexOf finds the USE_ENV_VARS entry in the combo's own items. performOk
					// must then apply it, and the asserts after the sync call check both the
					// plugin's current install and the stored key.
					picker.select(picker.indexOf(QnxConfig.USE_ENV_VARS));
					UiSupport.processEvents();
					assertTrue(page.performOk());
				} finally {
					dialog.close();
				}
				return null;
			});
			assertEquals(QnxConfig.USE_ENV_VARS, QNXIdePlugin.getCurrentInstall(null).getName());
			assertEquals(QnxConfig.USE_ENV_VARS, node.get(QNXIdePlugin.CURRENT_INSTALL_PREF, null));
		} finally {
			// The install is set back, and when no key existed before the test it is removed.
			// flush then writes the node back to its storage.
			QNXIdePlugin.setCurrentInstall(null, current);
			if (saved == null)
				node.remove(QNXIdePlugin.CURRENT_INSTALL_PREF);
			node.flush();
		}
	}

	@Test
	public void sdkInfoCommandOpensThePage() throws Exception {
		// A one-slot array lets the dialog callback hand the selected page out of the lambda.
		Object[] page = new Object[1];
		List<String> closed = UiSupport.closingDialogs(() -> PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("com.alrarix.tools.ide.ui.commands.sdkInfo", null), //$NON-NLS-1$
				dialog -> page[0] = ((PreferenceDialog) dialog).getSelectedPage());
		assertEquals(1, closed.size());
		assertTrue(String.valueOf(page[0]), page[0] instanceof GlobalPreferencePage);
	}
}
