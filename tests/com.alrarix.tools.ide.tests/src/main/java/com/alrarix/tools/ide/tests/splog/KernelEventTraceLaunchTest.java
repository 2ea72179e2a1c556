package com.alrarix.tools.ide.tests.splog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEventProviderManager;
import com.alrarix.tools.ide.SystemProfiler.neutrino.ui.launch.ISystemProfilerLaunchConfigurationConstants;
import com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger.LoggerProperties;
import com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger.launch.KernelEventTraceLaunchDelegate;
import com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger.launch.LaunchToPropertiesConverter;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.logging.CommonLoggingMainTab;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolDelegate;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolRegistry;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchStage;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.internal.ui.launch.QDEToolsTab;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Kernel event traces of a target made with the New QNX Target wizard for the stand-in target. A
 * Kernel Event Trace launch logs through the target's trace service into a .kev on the target, fetches it into the
 * workspace folder the configuration names, removes it from the target and opens it in the System Profiler editor
 * (which shows its licence notice: the licence stand-in refuses); the Kernel Logging tool of application launches
 * runs that configuration while the application starts; its tab in the Tools tab of the launch dialog takes only a
 * number for the wait interval.
 */
public class KernelEventTraceLaunchTest {

	private static final String OPEN_PREFERENCE = "com.alrarix.tools.ide.SystemProflier.ui.OPENTRACEPOSTLOGGING"; //$NON-NLS-1$

	private StandInTarget target;
	private IProject traces;
	private ILaunchConfiguration trace;

	@Before
	public void makeTargetAndTraceConfiguration() throws Exception {
		// a trace job ending after the test reads it: no "Open file?" prompt left waiting on the UI
		SystemProfilerUIPlugin.getDefault().getPreferenceStore().setValue(OPEN_PREFERENCE, "never"); //$NON-NLS-1$
		target = StandInTarget.start();
		traces = UiSupport.project("traces"); //$NON-NLS-1$
		target.newTargetProject();
		assertTrue(UiSupport.waitFor(() -> TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host) != null, 20000));
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(KernelEventTraceLaunchDelegate.KERNEL_EVENT_LAUNCH_TYPE_ID).newInstance(null, "kernel trace"); //$NON-NLS-1$
		wc.setAttribute(CommonLoggingMainTab.ATTR_TARGET_NAME, target.host);
		wc.setAttribute(CommonLoggingMainTab.ATTR_FILE_PATH, "${workspace_loc:traces}"); //$NON-NLS-1$
		wc.setAttribute("Period length", "0.5"); //$NON-NLS-1$ //$NON-NLS-2$
		trace = wc.doSave();
	}

	@After
	public void cleanUp() throws Exception {
		trace.delete();
		traces.delete(true, true, null);
		IProject targetProject = ResourcesPlugin.getWorkspace().getRoot().getProject(target.host);
		if (targetProject.exists())
			targetProject.delete(IResource.ALWAYS_DELETE_PROJECT_CONTENT | IResource.FORCE, null);
		target.stop();
	}

	@Test
	public void kernelTraceIsLoggedFetchedAndOpened() throws Exception {
		SystemProfilerUIPlugin.getDefault().getPreferenceStore().setValue(OPEN_PREFERENCE, "always"); //$NON-NLS-1$
		IEditorPart[] editor = new IEditorPart[1];
		List<String> dialogs = UiSupport.closingDialogs(() -> {
			DebugUITools.launch(trace, "log"); //$NON-NLS-1$
			UiSupport.waitFor(() -> (editor[0] = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor()) != null
					&& "com.alrarix.tools.ide.SystemProfiler.ui.editor".equals(editor[0].getSite().getId()), 60000); //$NON-NLS-1$
			return null;
		});
		assertNotNull(dialogs.toString(), editor[0]);
		assertEquals("com.alrarix.tools.ide.SystemProfiler.ui.editor", editor[0].getSite().getId()); //$NON-NLS-1$
		IFile kev = ((IFileEditorInput) editor[0].getEditorInput()).getFile();
		assertEquals(traces, kev.getProject());
		assertTrue(kev.getName(), kev.getName().matches("127\\.0\\.0\\.1-trace-\\d{6}-\\d{6}\\.kev")); //$NON-NLS-1$
		try (InputStream in = kev.getContents()) {
			assertEquals("TRACE_HEADER_BEGIN::", new String(in.readNBytes(20), StandardCharsets.US_ASCII)); //$NON-NLS-1$
		}
		// it loads as a kernel trace
		ITraceEventProvider provider = TraceEventProviderManager.getInstance().getTraceEventProvider(kev, new NullProgressMonitor());
		assertTrue(provider.getEventCount() > 0);
		// a successful run removes the log from the target
		assertFalse(Files.exists(target.root.resolve("dev/shmem/logfile.kev"))); //$NON-NLS-1$
		// the editor opens behind its licence check (which asks once a session)
		assertFalse(dialogs.toString(), dialogs.contains("Error")); //$NON-NLS-1$
		UiSupport.sync(() -> editor[0].getSite().getPage().closeEditor(editor[0], false));
	}

	@Test
	public void kernelLoggingToolTracesDuringAnApplicationLaunch() throws Exception {
		// The launch-tool registry gives the tool its qdeLauncherTools extension declares
		IQDELaunchToolDelegate tool = IQDELaunchToolRegistry.INSTANCE
				.getDelegate("com.alrarix.tools.ide.SystemProfiler.neutrino.ui.launch.SystemProfilerLaunchDelegate").get(); //$NON-NLS-1$
		ILaunchConfigurationWorkingCopy app = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch").newInstance(null, "app"); //$NON-NLS-1$ //$NON-NLS-2$
		app.setAttribute(ISystemProfilerLaunchConfigurationConstants.ATTR_ENABLE_LOGGING, true);
		app.setAttribute(ISystemProfilerLaunchConfigurationConstants.ATTR_LOGGING_CONFIG, "no such trace"); //$NON-NLS-1$
		Launch launch = new Launch(app, "run", null); //$NON-NLS-1$
		try {
			tool.stageAction(QDELaunchStage.PRE_LAUNCH, launch, app, null, new NullProgressMonitor());
			fail();
		} catch (CoreException e) {
			assertEquals("Cannot find launch config: no such trace", e.getMessage()); //$NON-NLS-1$
		}
		app.setAttribute(ISystemProfilerLaunchConfigurationConstants.ATTR_LOGGING_CONFIG, trace.getName());
		tool.stageAction(QDELaunchStage.PRE_LAUNCH, launch, app, null, new NullProgressMonitor());
		assertFalse(hasTrace());
		// the trace runs once the application is on its way
		tool.stageAction(QDELaunchStage.PRE_RELEASE, launch, app, null, new NullProgressMonitor());
		assertTrue(UiSupport.waitFor(this::hasTrace, 30000));
	}

	@Test
	public void kernelLoggingTabTakesOnlyANumberForTheWaitInterval() throws Exception {
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch").newInstance(null, "traced app"); //$NON-NLS-1$ //$NON-NLS-2$
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOLS,
				Arrays.asList("com.alrarix.tools.ide.SystemProfiler.neutrino.ui.launch.SystemProfilerLaunchTab")); //$NON-NLS-1$
		wc.setAttribute(ISystemProfilerLaunchConfigurationConstants.ATTR_ENABLE_LOGGING, true);
		wc.setAttribute(ISystemProfilerLaunchConfigurationConstants.ATTR_LOGGING_CONFIG, trace.getName());
		ILaunchConfiguration app = wc.doSave();
		List<String> states = new ArrayList<>();
		try {
			UiSupport.closingDialogs(() -> DebugUITools.openLaunchConfigurationDialogOnGroup(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
					new StructuredSelection(app), "org.eclipse.debug.ui.launchGroup.run"), dialog -> { //$NON-NLS-1$
						try {
							ILaunchConfigurationDialog launchDialog = (ILaunchConfigurationDialog) dialog;
							QDEToolsTab tools = (QDEToolsTab) Arrays.stream(launchDialog.getTabs()).filter(tab -> tab instanceof QDEToolsTab).findFirst().get();
							launchDialog.setActiveTab(tools);
							// the tool's own tab in the Tools tab
							CTabFolder folder = UiSupport.find(dialog.getShell(), CTabFolder.class).stream()
									.filter(f -> Arrays.stream(f.getItems()).anyMatch(item -> item.getText().equals("Kernel Logging"))).findFirst().get(); //$NON-NLS-1$
							Event select = new Event();
							select.item = folder.getItem(0);
							folder.setSelection(0);
							folder.notifyListeners(SWT.Selection, select);
							Group logging = UiSupport.find(tools.getActiveTab().getControl(), Group.class).stream().filter(g -> g.getText().equals("Kernel Logging")).findFirst().get(); //$NON-NLS-1$
							Text wait = UiSupport.find(logging, Text.class).get(0);
							Button apply = UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().replace("&", "").equals("Apply")).findFirst().get(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							// what the listeners throw, which the workbench would only log
							Consumer<RuntimeException> logged = dialog.getShell().getDisplay().getRuntimeExceptionHandler();
							dialog.getShell().getDisplay().setRuntimeExceptionHandler(e -> states.add(e.toString()));
							try {
								for (String value : new String[] { "2 s", "250" }) { //$NON-NLS-1$ //$NON-NLS-2$
									wait.setText(value);
									wait.notifyListeners(SWT.KeyUp, new Event());
									apply.notifyListeners(SWT.Selection, new Event());
									states.add(tools.getActiveTab().getErrorMessage() + ", " + tools.getActiveTab().isValid(app) + ", " //$NON-NLS-1$ //$NON-NLS-2$
											+ app.getAttribute(ISystemProfilerLaunchConfigurationConstants.ATTR_LOGGING_DELAY, -1));
								}
							} finally {
								dialog.getShell().getDisplay().setRuntimeExceptionHandler(logged);
							}
						} catch (RuntimeException | CoreException e) {
							states.add(e.toString());
						}
					});
			// a wait interval that is no number is refused and left out of the configuration applied
			assertEquals(Arrays.asList("Value must be an Integer, false, 0", "null, true, 250"), states); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			app.delete();
		}
	}

	// a trace of a number of iterations left at its default count keeps the settings that follow it
	@Test
	public void defaultIterationCountKeepsTheLaterLogSettings() throws Exception {
		ILaunchConfigurationWorkingCopy wc = trace.getWorkingCopy();
		wc.setAttribute("Logging type", 0); //$NON-NLS-1$
		wc.setAttribute("Number of kernel buffers", 64); //$NON-NLS-1$
		LoggerProperties props = new LoggerProperties();
		LaunchToPropertiesConverter.fillLoggerPropertiesWithLogSettings(props, wc);
		assertEquals(32, props.getPropertyDataInt("Number of iterations")); //$NON-NLS-1$
		assertEquals(64, props.getPropertyDataInt("Number of kernel buffers")); //$NON-NLS-1$
	}

	private boolean hasTrace() {
		try {
			for (IResource member : traces.members())
				if (member.getName().endsWith(".kev")) //$NON-NLS-1$
					return true;
		} catch (CoreException e) {
			// no members
		}
		return false;
	}
}
