package com.alrarix.tools.ide.tests.bbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.bbt.target.core.BBTTargetPreferences;
import com.alrarix.tools.ide.bbt.target.core.IBBTTargetPreferenceListener;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * The Device Connections preference page shows the device target preferences and writes
 * them back on OK; the readiness check (022) hears of each change by its key.
 */
public class DeviceTargetPreferencesTest {

	@Test
	public void pageWritesThePreferencesAndListenersHearTheKeys() throws Exception {
		List<String> keys = new ArrayList<>();
		IBBTTargetPreferenceListener listener = event -> keys.add(event.getPreferenceKey());
		BBTTargetPreferences.addListener(listener);
		try {
			// The device target preferences and their listeners
			BBTTargetPreferences.setIgnoreAPILevelMismatch(false);
			assertEquals("ignoreBaselineMismatch", keys.get(0)); //$NON-NLS-1$
			assertTrue(BBTTargetPreferences.isUsingDefaultPath());
			assertEquals(BBTTargetPreferences.getDefaultSSHKeyPath(), BBTTargetPreferences.getSSHKeyPath());
			UiSupport.sync(() -> {
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"com.alrarix.ide.bbt.target.ui.preferences.BBTTargetPreferencePage", null, null); //$NON-NLS-1$
				dialog.setBlockOnOpen(false);
				dialog.open();
				PreferencePage page = (PreferencePage) dialog.getSelectedPage();
				// the check boxes in page order: default key, debug token check, API level, symbols
				List<Button> boxes = UiSupport.find(page.getControl(), Button.class);
				Button apiLevel = boxes.stream().filter(b -> b.getText().startsWith("Ignore API Level")).findFirst().get(); //$NON-NLS-1$
				apiLevel.setSelection(true);
				assertTrue(page.performOk());
				dialog.close();
				return null;
			});
			assertTrue(BBTTargetPreferences.isIgnoreAPILevelMismatch());
			assertTrue(keys.contains("ignoreBaselineMismatch")); //$NON-NLS-1$
			assertTrue(BBTTargetPreferences.isUsingDefaultPath());
		} finally {
			BBTTargetPreferences.setIgnoreAPILevelMismatch(false);
			BBTTargetPreferences.removeListener(listener);
		}
		assertFalse(BBTTargetPreferences.isIgnoreAPILevelMismatch());
	}
}
