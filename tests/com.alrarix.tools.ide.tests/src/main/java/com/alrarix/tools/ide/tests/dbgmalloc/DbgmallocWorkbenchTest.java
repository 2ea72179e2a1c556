package com.alrarix.tools.ide.tests.dbgmalloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.dbgmalloc.core.MemoryAnalysisCorePlugin;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.launch.MemoryAnalysisLaunchTab;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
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
 * JPRF-25/26/27/28: the launch tab writes an option changed in it into the launch configuration, the
 * preference page opens, the decorator is enabled and the perspective shows the sessions view.
 * JPRF-26: AnalysisPreferencePage opens. JPRF-28: AnalysisPerspectiveFactory shows the sessions view.
 */
public class DbgmallocWorkbenchTest {

	@Test
	public void launchTabWritesTheCollectionOptions() throws Exception {
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch").newInstance(null, "dbgmallocTab"); //$NON-NLS-1$ //$NON-NLS-2$
		boolean valid = UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				MemoryAnalysisLaunchTab tab = new MemoryAnalysisLaunchTab();
				tab.setDefaults(wc);
				tab.createControl(shell);
				tab.initializeFrom(wc);
				Button errors = UiSupport.find(shell, Button.class).stream().filter(b -> b.getText().equals("Enable error detection")).findFirst().get(); //$NON-NLS-1$
				errors.setSelection(false);
				errors.notifyListeners(SWT.Selection, new Event());
				tab.performApply(wc);
				return tab.isValid(wc);
			} finally {
				shell.dispose();
			}
		});
		assertTrue(valid);
		assertTrue(MemoryAnalysisCorePlugin.getServiceManager().createCollectionOptions(DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch").newInstance(null, "dbgmallocDefaults")).isErrorDetectionEnabled()); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(MemoryAnalysisCorePlugin.getServiceManager().createCollectionOptions(wc).isErrorDetectionEnabled());
	}

	@Test
	public void preferencePageOpens() throws Exception {
		String id = "com.alrarix.tools.ide.dbgmalloc.ui.AnalysisPreferencePage"; //$NON-NLS-1$
		List<String> shown = new ArrayList<>();
		List<String> closed = UiSupport.closingDialogs(() -> PreferencesUtil.createPreferenceDialogOn(null, id, new String[] { id }, null).open(),
				dialog -> {
					if (dialog instanceof PreferenceDialog)
						shown.add(((PreferenceDialog) dialog).getSelectedPage().getClass().getName());
				});
		assertEquals(1, closed.size());
		assertEquals(List.of("com.alrarix.tools.ide.dbgmalloc.internal.ui.AnalysisPreferencePage"), shown); //$NON-NLS-1$
	}

	@Test
	public void decoratorIsEnabled() throws Exception {
		assertTrue(UiSupport.sync(() -> PlatformUI.getWorkbench().getDecoratorManager().getEnabled("com.alrarix.tools.ide.dbgmalloc.ui.AnalysisDecorator"))); //$NON-NLS-1$
	}

	@Test
	public void perspectiveShowsTheSessionsView() throws Exception {
		String id = "com.alrarix.tools.ide.dbgmalloc.ui.MemoryAnalysisPerspective"; //$NON-NLS-1$
		IWorkbenchPage page = UiSupport.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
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
				page.closePerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(id), false, false);
				page.setPerspective(before);
				return null;
			});
		}
	}
}
