/*
 * Checks, on the UI thread through UiSupport.sync, that switching the active window to the
 * profiler perspective brings up the sessions and Execution Time views, and that each of the two
 * profiler preference pages builds its control and accepts OK. The two tests share no state, and
 * each preference page gets its own dialog, which is closed in a finally block.
 */
package com.alrarix.tools.ide.tests.profiler2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alrarix.tools.ide.profiler2.ui.views.ExecutionTimeView;
import com.alrarix.tools.ide.profiler2.ui.views.sessions.AppProfilerSessionView;
import com.alrarix.tools.ide.tests.UiSupport;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * The Application Profiler perspective lays out the sessions and Execution Time views,
 * and the profiler preference pages open with their editors.
 * ProfilerPerspectiveFactory lays out the views.
 */
public class ProfilerPerspectiveTest {

	@Test
	public void perspectiveShowsTheProfilerViews() throws Exception {
		UiSupport.sync(() -> {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective("com.alrarix.tools.ide.profiler2.ui.ProfilerPerspective", window); //$NON-NLS-1$
			assertEquals("com.alrarix.tools.ide.profiler2.ui.ProfilerPerspective", page.getPerspective().getId()); //$NON-NLS-1$
			assertNotNull(page.findViewReference(AppProfilerSessionView.ID));
			assertNotNull(page.findViewReference(ExecutionTimeView.ID));
			return null;
		});
	}

	@Test
	public void preferencePagesOpen() throws Exception {
		String[] ids = { "com.alrarix.tools.ide.profiler2.ui.preferences.ProfilerLaunchPreferencePage", //$NON-NLS-1$
				"com.alrarix.tools.ide.profiler2.ui.preferences.RefreshPreferencePage" }; //$NON-NLS-1$
		for (String id : ids) {
			UiSupport.sync(() -> {
				// The dialog is limited to this one page id, so getSelectedPage returns that page
				// and the id doubles as the failure message.
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, id, new String[] { id }, null);
				try {
					// create() builds the dialog's contents without opening it, so the test never
					// blocks waiting for a user.
					dialog.create();
					PreferencePage page = (PreferencePage) dialog.getSelectedPage();
					assertNotNull(id, page.getControl());
					// performOk returning true means the page accepted its current values.
					assertEquals(id, true, page.performOk());
				} finally {
					dialog.close();
				}
				return null;
			});
		}
	}
}
