/*
 * Checks the memory analysis perspective and the preference pages of its views in the running
 * workbench. Every workbench call runs on the UI thread through UiSupport.sync, including the
 * later reads on the page returned from the first call. The preference test opens each page in its
 * own dialog through UiSupport.closingDialogs, which returns the dialogs it closed and passes each
 * one to a callback that records the class of the page the dialog shows.
 */
package com.alrarix.tools.ide.tests.mat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.alrarix.tools.ide.tests.UiSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * The memory analysis perspective lays out its views, and the view preference pages
 * open in the preference dialog.
 */
public class MatPerspectiveTest {

	// The memory analysis perspective
	@Test
	public void perspectiveShowsTheSessionsAndEventViews() throws Exception {
		IWorkbenchPage page = UiSupport.sync(() -> {
			IWorkbenchPage p = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			p.setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId("com.alrarix.tools.ide.mat.ui.MATPerspective")); //$NON-NLS-1$
			return p;
		});
		assertEquals("com.alrarix.tools.ide.mat.ui.MATPerspective", UiSupport.sync(() -> page.getPerspective().getId())); //$NON-NLS-1$
		// findView returns null for a view that is not in the page, so these two checks show both
		// views belong to the perspective's layout.
		assertNotNull(UiSupport.sync(() -> page.findView("com.alrarix.tools.ide.mat.ui.SessionView"))); //$NON-NLS-1$
		assertNotNull(UiSupport.sync(() -> page.findView("com.alrarix.tools.ide.mat.internal.ui.views.events.MemoryTracesView"))); //$NON-NLS-1$
	}

	@Test
	public void viewPreferencePagesOpen() throws Exception {
		// Each id is also the class name of its page, which lets the dialog's selected page be
		// compared with it; the same id is the only page the dialog is allowed to display.
		String[] pages = { "com.alrarix.tools.ide.mat.internal.ui.preferences.MemoryProblemsViewPreferencePage", //$NON-NLS-1$
				"com.alrarix.tools.ide.mat.internal.ui.preferences.MemoryTracesViewPreferencePage", //$NON-NLS-1$
				"com.alrarix.tools.ide.mat.internal.ui.preferences.BacktraceViewPreferencePage" }; //$NON-NLS-1$
		List<String> failed = new ArrayList<>();
		for (String id : pages) {
			List<String> shown = new ArrayList<>();
			List<String> closed = UiSupport.closingDialogs(() -> PreferencesUtil.createPreferenceDialogOn(null, id, new String[] { id }, null).open(),
					dialog -> {
						if (dialog instanceof PreferenceDialog)
							shown.add(((PreferenceDialog) dialog).getSelectedPage().getClass().getName());
					});
			// shown, with no error dialog besides the preference dialog
			if (closed.size() != 1 || !shown.equals(List.of(id)))
				failed.add(id + " " + closed);
		}
		// Failures are gathered before asserting, so one run reports every page that did not open,
		// each with the list of dialogs closed around it.
		assertEquals(List.of(), failed);
	}
}
