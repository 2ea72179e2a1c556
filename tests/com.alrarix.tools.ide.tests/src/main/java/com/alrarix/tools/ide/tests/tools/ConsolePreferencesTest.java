package com.alrarix.tools.ide.tests.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.console.core.ConsolePlugin;
import com.alrarix.tools.ide.console.ui.ConsolePreferences;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.List;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * The Console preference page opens from the preferences tree with the host telnet
 * command and port of the initializer (no Phindows fields off Windows), stores what is typed where
 * ConsolePreferences' getters read it, restores the defaults, and keeps a port that is no number
 * (read back as 0).
 */
public class ConsolePreferencesTest {

	private static final String PAGE = "com.alrarix.tools.ide.console.ConsolePreferences"; //$NON-NLS-1$

	@Test
	public void pageStoresTheTelnetCommandAndPort() throws Exception {
		IPreferenceStore store = ConsolePlugin.getDefault().getPreferenceStore();
		try {
			UiSupport.sync(() -> {
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), PAGE,
						null, null);
				dialog.setBlockOnOpen(false);
				dialog.open();
				UiSupport.processEvents();
				try {
					PreferencePage page = (PreferencePage) dialog.getSelectedPage();
					assertTrue(page instanceof ConsolePreferences);
					List<Text> texts = UiSupport.find(page.getControl(), Text.class);
					assertEquals("telnet command and port only", 2, texts.size()); //$NON-NLS-1$
					assertEquals("xterm -e telnet ", texts.get(0).getText()); //$NON-NLS-1$
					assertEquals("23", texts.get(1).getText()); //$NON-NLS-1$

					texts.get(0).setText("/opt/tools/mytelnet"); //$NON-NLS-1$
					texts.get(1).setText("2323"); //$NON-NLS-1$
					assertTrue(page.performOk());
					assertEquals("/opt/tools/mytelnet", ConsolePreferences.getTelnetCommand()); //$NON-NLS-1$
					assertEquals(2323, ConsolePreferences.getTelnetPort());

					for (Button button : UiSupport.find(dialog.getShell(), Button.class))
						if (button.getText().replace("&", "").equals("Restore Defaults")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							button.notifyListeners(SWT.Selection, null);
					assertEquals("xterm -e telnet ", texts.get(0).getText()); //$NON-NLS-1$
					assertEquals("23", texts.get(1).getText()); //$NON-NLS-1$

					texts.get(1).setText("telnet"); //$NON-NLS-1$
					assertTrue("a port that is no number still closes the page", page.performOk()); //$NON-NLS-1$
					assertEquals("telnet", store.getString("QNX_HOST_TELNET_PORT")); //$NON-NLS-1$ //$NON-NLS-2$
					assertEquals(0, ConsolePreferences.getTelnetPort());
				} finally {
					dialog.close();
				}
				return null;
			});
		} finally {
			store.setToDefault("QNX_HOST_TELNET_CMD"); //$NON-NLS-1$
			store.setToDefault("QNX_HOST_TELNET_PORT"); //$NON-NLS-1$
		}
	}
}
