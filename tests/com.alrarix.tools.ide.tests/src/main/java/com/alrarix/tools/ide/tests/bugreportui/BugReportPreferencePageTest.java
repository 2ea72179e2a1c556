/*
 * Opens the workbench preference dialog on the bug report page, picks the Low adapter in its
 * combo, checks which report-mode buttons are enabled, and presses OK. Afterwards it checks that
 * the page's OK reached all three stores: the stored preference, the registry's active adapter and
 * the report mode. The previous active-adapter preference is restored in finally.
 */
package com.alrarix.tools.ide.tests.bugreportui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.bugreport.internal.adapters.BugReportAdapterRegistry;
import com.alrarix.tools.ide.bugreport.util.BugReportUtil;
import com.alrarix.tools.ide.bugreport.util.ReportOnError;
import com.alrarix.tools.ide.bugreport.ui.preferences.BugReportPreferencePage;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.Arrays;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * The bug reporting preference page lists the enabled adapters of this bundle (see
 * BugReportTest), offers only the report modes the selected adapter provides, and stores the
 * choice where BugReportAdapterRegistry and BugReportUtil read it.
 */
public class BugReportPreferencePageTest {

	/**
	 * The id of the low adapter that BugReportTest's prefix also names.
	 */
	private static final String LOW = "com.alrarix.tools.ide.tests.adapter.low"; //$NON-NLS-1$

	@Test
	public void pageStoresTheActiveAdapterAndMode() throws Exception {
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(BugReportUtil.PREF_QNAME);
		String saved = node.get(BugReportUtil.BUGREPORT_PREFERENCE_PROPERTY, null);
		try {
			UiSupport.sync(() -> {
				// The null arguments restrict no pages and pass no data; only the page id selects
				// what the dialog shows.
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						BugReportPreferencePage.PAGE_ID, null, null);
				dialog.setBlockOnOpen(false);
				dialog.open();
				// Pending UI events are processed before the page's controls are searched.
				UiSupport.processEvents();
				try {
					BugReportPreferencePage page = (BugReportPreferencePage) dialog.getSelectedPage();
					Control contents = page.getControl();
					// The first Combo on the page is taken as the adapter list, whose items are
					// the adapters' labels.
					Combo adapters = UiSupport.find(contents, Combo.class).get(0);
					assertTrue(Arrays.toString(adapters.getItems()), Arrays.asList(adapters.getItems()).containsAll(Arrays.asList("Low", "High"))); //$NON-NLS-1$ //$NON-NLS-2$
					assertFalse("the adapter whose enablement is false", Arrays.asList(adapters.getItems()).contains("Off")); //$NON-NLS-1$ //$NON-NLS-2$

					adapters.select(adapters.indexOf("Low")); //$NON-NLS-1$
					// Combo.select sends no event, so the Selection listeners are notified by hand
					// and the page updates its mode buttons.
					adapters.notifyListeners(SWT.Selection, null);
					UiSupport.processEvents();
					// the test adapter provides NEVER only (AbstractBugReportAdapter's default)
					for (Button mode : UiSupport.find(contents, Button.class))
						if (mode.getText().contains("Never")) //$NON-NLS-1$
							assertTrue(mode.isEnabled() && mode.getSelection());
						else if (mode.getText().contains("Prompt")) //$NON-NLS-1$
							assertFalse(mode.isEnabled());
					assertTrue("an adapter without a configuration leaves the page valid", page.isValid()); //$NON-NLS-1$
					// performOk must return true, and it writes the choices the checks below read.
					assertTrue(page.performOk());
				} finally {
					dialog.close();
				}
				return null;
			});
			// These checks run after the dialog has closed and outside the UI runnable.
			assertEquals(LOW, node.get(BugReportUtil.BUGREPORT_PREFERENCE_PROPERTY, null));
			assertEquals(LOW, BugReportAdapterRegistry.getInstance().getActiveAdapterDescriptor().getId());
			assertEquals(ReportOnError.NEVER, BugReportUtil.getReportOnError());
		} finally {
			// Restores the adapter read before the test, passing null when none was stored.
			BugReportAdapterRegistry.getInstance().setActiveAdapter(saved);
		}
	}
}
