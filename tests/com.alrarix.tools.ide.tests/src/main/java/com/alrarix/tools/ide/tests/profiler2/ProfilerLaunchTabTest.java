package com.alrarix.tools.ide.tests.profiler2;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.ide.profiler2.ui.launch.ProfilerLaunchTab;
import com.alrarix.tools.ide.tests.UiSupport;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * The Application Profiler launch tool tab: the defaults it writes come from the
 * profiler preferences, and what a configuration holds is shown and written back, sampling being
 * the opposite of function instrumentation.
 */
public class ProfilerLaunchTabTest {
	private static final String P = "com.alrarix.tools.ide.profiler2.core."; //$NON-NLS-1$

	@Test
	public void defaultsAndRoundTrip() throws Exception {
		UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				ProfilerLaunchTab tab = new ProfilerLaunchTab();
				tab.createControl(shell);
				ILaunchConfigurationType type = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationTypes()[0];
				ILaunchConfigurationWorkingCopy config = type.newInstance(null, "profiled"); //$NON-NLS-1$
				tab.setDefaults(config);
				assertEquals(true, config.getAttribute(P + "instrumentationOn", false)); //$NON-NLS-1$
				assertEquals(false, config.getAttribute(P + "samplingOn", true)); //$NON-NLS-1$
				// the target path default depends on the product (PreferenceInitializer)
				assertEquals(Activator.getDefault().getPreferenceStore().getString("launch.targetFile"), //$NON-NLS-1$
						config.getAttribute(P + "targetFile", "")); //$NON-NLS-1$ //$NON-NLS-2$
				assertEquals(15, config.getAttribute(P + "stopSig", 0)); //$NON-NLS-1$

				config.setAttribute(P + "instrumentationOn", false); //$NON-NLS-1$
				config.setAttribute(P + "targetFile", "/tmp/run.ptrace"); //$NON-NLS-1$ //$NON-NLS-2$
				config.setAttribute(P + "contSig", 18); //$NON-NLS-1$
				tab.initializeFrom(config);
				ILaunchConfigurationWorkingCopy applied = type.newInstance(null, "applied"); //$NON-NLS-1$
				tab.performApply(applied);
				assertEquals(true, applied.getAttribute(P + "samplingOn", false)); //$NON-NLS-1$
				assertEquals(false, applied.getAttribute(P + "instrumentationOn", true)); //$NON-NLS-1$
				assertEquals("/tmp/run.ptrace", applied.getAttribute(P + "targetFile", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				assertEquals(18, applied.getAttribute(P + "contSig", 0)); //$NON-NLS-1$
				assertEquals(0, applied.getAttribute(P + "startAfterMs", -1)); //$NON-NLS-1$
			} finally {
				shell.dispose();
			}
			return null;
		});
	}
}
