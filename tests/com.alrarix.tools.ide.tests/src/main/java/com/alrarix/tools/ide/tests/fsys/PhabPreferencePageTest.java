package com.alrarix.tools.ide.tests.fsys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.alrarix.tools.ide.phab.internal.ui.preferences.PhabPreferencePage;
import com.alrarix.tools.ide.phab.ui.PhabUIPlugin;
import com.alrarix.tools.ide.tests.UiSupport;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * The Application Builder preference page. On this host (neither Windows nor the target
 * OS) the builder is not supported: the page shows the stored path, that notice, read-only.
 */
public class PhabPreferencePageTest {

	@Test
	public void unsupportedHostShowsTheToolPathReadOnly() throws Exception {
		String notSupported = "The Application Builder is not supported on this platform"; //$NON-NLS-1$
		UiSupport.sync(() -> {
			PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, "com.alrarix.tools.ide.phab.ui.PhabPreferencePage", null, null); //$NON-NLS-1$
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				Text path = UiSupport.find(dialog.getShell(), Text.class).stream().filter(t -> t.getText().equals(notSupported)).findFirst().get();
				assertFalse(path.getEditable());
			} finally {
				dialog.close();
			}
			return null;
		});
		assertEquals(notSupported, PhabUIPlugin.getDefault().getPreferenceStore().getString(PhabPreferencePage.PHAB_PATH));
	}
}
