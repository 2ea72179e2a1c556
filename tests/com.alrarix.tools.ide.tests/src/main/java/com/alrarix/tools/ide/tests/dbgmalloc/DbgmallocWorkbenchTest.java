/*
 * Exercises the memory analysis UI in a running workbench: the launch tab writing its
 * error-detection option, the service manager rewriting a launch environment, the preference page
 * saving its editor-reuse option, the decorator, and the perspective. Widget and page work runs
 * inside UiSupport.sync lambdas, whose return value carries the result out to the assertions.
 * Tests that change shared state put it back in a finally block: the dialog shell is disposed, the
 * saved configuration is deleted, the preference is reset to default, and the earlier perspective
 * is restored.
 */
package com.alrarix.tools.ide.tests.dbgmalloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.dbgmalloc.core.MemoryAnalysisCorePlugin;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.AnalysisPreferencePage;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.MemoryAnalysisUIPlugin;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.launch.MemoryAnalysisLaunchTab;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.Map;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.Test;

/**
 * The launch tab writes an option changed in it into the launch configuration, the
 * preference page shows its option (default on) and saves it, the decorator is enabled and the
 * perspective shows the sessions view.
 */
public class DbgmallocWorkbenchTest {

	@Test
	public void launchTabWritesTheCollectionOptions() throws Exception {
		// An unsaved working copy; this test never saves it, so nothing needs deleting afterwards.
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch").newInstance(null, "dbgmallocTab"); //$NON-NLS-1$ //$NON-NLS-2$
		boolean valid = UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				MemoryAnalysisLaunchTab tab = new MemoryAnalysisLaunchTab();
				// setDefaults writes the tab's defaults into wc first, so initializeFrom loads
				// those values into the controls that createControl just built.
				tab.setDefaults(wc);
				tab.createControl(shell);
				tab.initializeFrom(wc);
				Button errors = UiSupport.find(shell, Button.class).stream().filter(b -> b.getText().equals("Enable error detection")).findFirst().get(); //$NON-NLS-1$
				// In SWT, setSelection fires no Selection event, so the event is sent by hand to
				// let the tab's listener record the change before performApply writes it.
				errors.setSelection(false);
				errors.notifyListeners(SWT.Selection, new Event());
				tab.performApply(wc);
				return tab.isValid(wc);
			} finally {
				shell.dispose();
			}
		});
		assertTrue(valid);
		// A fresh configuration the tab never touched reports error detection on, so the false on
		// the next line can only come from the tab's write.
		assertTrue(MemoryAnalysisCorePlugin.getServiceManager().createCollectionOptions(DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch").newInstance(null, "dbgmallocDefaults")).isErrorDetectionEnabled()); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(MemoryAnalysisCorePlugin.getServiceManager().createCollectionOptions(wc).isErrorDetectionEnabled());
	}

	// an error action and heap check changed after a first update of the launch environment replace the first ones
	@Test
	public void secondUpdateTakesTheChangedErrorOptions() throws Exception {
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch").newInstance(null, "dbgmallocAction"); //$NON-NLS-1$ //$NON-NLS-2$
		// The option attributes are keyed by the core plugin's identifier followed by the option
		// name.
		String id = MemoryAnalysisCorePlugin.getUniqueIdentifier();
		try {
			wc.setAttribute(id + ".errorAction", 1); //$NON-NLS-1$
			wc.setAttribute(id + ".heapChecking", true); //$NON-NLS-1$
			MemoryAnalysisCorePlugin.getServiceManager().updateLaunchConfiguration(wc);
			wc.setAttribute(id + ".errorAction", 2); //$NON-NLS-1$
			wc.setAttribute(id + ".heapChecking", false); //$NON-NLS-1$
			// A second update with changed values must replace the entries the first update put
			// into the environment map rather than keep them.
			MemoryAnalysisCorePlugin.getServiceManager().updateLaunchConfiguration(wc);
			Map<String, String> env = wc.getAttribute("org.eclipse.cdt.launch.ENVIRONMENT_MAP", (Map<String, String>) null); //$NON-NLS-1$
			// Both values come from the second update: MALLOC_FATAL holds what errorAction 2
			// yields, and MALLOC_CKCHAIN is absent once heapChecking is false.
			assertEquals("4", env.get("MALLOC_FATAL")); //$NON-NLS-1$ //$NON-NLS-2$
			assertNull(env.get("MALLOC_CKCHAIN")); //$NON-NLS-1$
		} finally {
			// doSave gives a stored configuration, and deleting it removes it from the launch
			// manager.
			wc.doSave().delete();
		}
	}

	@Test
	public void preferencePageShowsAndSavesItsOption() throws Exception {
		String id = "com.alrarix.tools.ide.dbgmalloc.ui.AnalysisPreferencePage"; //$NON-NLS-1$
		// Precondition: the option starts at its default, which is on.
		assertTrue(AnalysisPreferencePage.isEditorReused());
		try {
			UiSupport.sync(() -> {
				PreferenceDialog prefs = PreferencesUtil.createPreferenceDialogOn(null, id, new String[] { id }, null);
				// Without this, open would block in the dialog's event loop inside the sync call
				// and the test would never continue.
				prefs.setBlockOnOpen(false);
				prefs.open();
				assertEquals(AnalysisPreferencePage.class, prefs.getSelectedPage().getClass());
				for (Button box : UiSupport.find(prefs.getShell(), Button.class))
					if (box.getText().startsWith("Reuse Editor")) { //$NON-NLS-1$
						// shown in its group once the dialog is laid out
						assertTrue(box.getSize().toString(), UiSupport.waitFor(() -> box.getSize().y > 0, 5000));
						assertTrue(box.getSelection());
						box.setSelection(false);
						box.notifyListeners(SWT.Selection, new Event());
					}
				// The OK button is found by its data holding OK_ID; firing Selection on it applies
				// the page, which stores the unchecked box.
				for (Button button : UiSupport.find(prefs.getShell(), Button.class))
					if (Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData()))
						button.notifyListeners(SWT.Selection, new Event());
				return null;
			});
			assertFalse(AnalysisPreferencePage.isEditorReused());
		} finally {
			// Resetting to the default leaves the option on for later tests, even when an
			// assertion above fails.
			MemoryAnalysisUIPlugin.getDefault().getPreferenceStore().setToDefault(AnalysisPreferencePage.REUSE_EDITOR);
		}
	}

	@Test
	public void decoratorIsEnabled() throws Exception {
		assertTrue(UiSupport.sync(() -> PlatformUI.getWorkbench().getDecoratorManager().getEnabled("com.alrarix.tools.ide.dbgmalloc.ui.AnalysisDecorator"))); //$NON-NLS-1$
	}

	@Test
	public void perspectiveShowsTheSessionsView() throws Exception {
		String id = "com.alrarix.tools.ide.dbgmalloc.ui.MemoryAnalysisPerspective"; //$NON-NLS-1$
		IWorkbenchPage page = UiSupport.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		// Kept so the finally block can return the page to the perspective the test found.
		IPerspectiveDescriptor before = UiSupport.sync(() -> page.getPerspective());
		try {
			UiSupport.sync(() -> {
				page.setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(id));
				return null;
			});
			assertEquals(id, UiSupport.sync(() -> page.getPerspective().getId()));
			assertNotNull(UiSupport.sync(() -> page.findView("com.alrarix.tools.ide.dbgmalloc.ui.SessionView"))); //$NON-NLS-1$
		} finally {
			UiSupport.sync(() -> {
				// The two false arguments close the perspective without saving its parts and keep
				// the page open, so setPerspective(before) can still run on it.
				page.closePerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(id), false, false);
				page.setPerspective(before);
				return null;
			});
		}
	}
}
