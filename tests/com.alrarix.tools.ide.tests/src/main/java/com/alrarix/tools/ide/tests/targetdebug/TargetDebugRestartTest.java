package com.alrarix.tools.ide.tests.targetdebug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugConfigUtils;
import com.alrarix.tools.ide.qde.debug.internal.core.QDELaunch;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.qconn.internal.ui.wizards.NewQconnTargetWizard;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.debug.core.model.IRestart;
import org.eclipse.cdt.debug.internal.core.model.CDebugTarget;
import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.MISession;
import org.eclipse.cdt.debug.mi.core.cdi.model.Target;
import org.eclipse.cdt.debug.mi.core.command.MICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.commands.IDebugCommandRequest;
import org.eclipse.debug.core.commands.IRestartHandler;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * JQDE-18: Restart of a target application debug session (the stand-in target with --os linux,
 * gdbserver), run as the Debug view's Restart button runs it (the platform's restart handler of the
 * target, handing on to its IRestart adapter: QDERestartAdapterFactory, registered by qde.ui, and
 * QDERestarter): gdb detaches from the program stopped at main, which is ended; the program is
 * started again on the target, held, gdb attaches to it and runs it to main; resumed, it runs to its
 * end and the session ends. Restart is refused in attach mode, with launch tools, and once the
 * session is over.
 */
public class TargetDebugRestartTest {

	private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();
	private static final String SWITCH_ON_SUSPEND = "org.eclipse.debug.ui.switch_perspective_on_suspend"; //$NON-NLS-1$

	private static String frame(CDebugTarget target) {
		MISession gdb = ((Target) target.getCDITarget()).getMISession();
		MICommand cmd = new MICommand(gdb.getCommandFactory().getMIVersion(), "-stack-info-frame"); //$NON-NLS-1$
		try {
			gdb.postCommand(cmd);
			return cmd.getMIInfo().getMIOutput().getResults();
		} catch (MIException e) {
			return e.getMessage();
		}
	}

	private static boolean atMain(CDebugTarget target) {
		return target.isSuspended() && frame(target).contains("func=\"main\""); //$NON-NLS-1$
	}

	@Test
	public void restartRunsTheProgramAgainOnTheTargetToMain() throws Exception {
		Path root = Files.createTempDirectory("target"); //$NON-NLS-1$
		Files.createDirectories(root.resolve("tmp")); //$NON-NLS-1$
		IProject project = UiSupport.project("qdeRestart"); //$NON-NLS-1$
		File[] jars = new File(Platform.getInstallLocation().getURL().getPath(), "plugins").listFiles((dir, name) -> name.startsWith("target-stand-in")); //$NON-NLS-1$ //$NON-NLS-2$
		Process targetProcess = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", jars[0].getPath(), "--port", "0", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				"--root", root.toString(), "--os", "linux").redirectError(ProcessBuilder.Redirect.INHERIT).start(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ILaunch launch = null;
		// no perspective switch prompt when the program stops
		IEclipsePreferences debugUi = InstanceScope.INSTANCE.getNode("org.eclipse.debug.ui"); //$NON-NLS-1$
		String switchOnSuspend = debugUi.get(SWITCH_ON_SUSPEND, null);
		debugUi.put(SWITCH_ON_SUSPEND, "never"); //$NON-NLS-1$
		try {
			Matcher listening = Pattern.compile(":(\\d+),").matcher(String.valueOf(new BufferedReader(new InputStreamReader(targetProcess.getInputStream())).readLine())); //$NON-NLS-1$
			assertTrue(listening.find());
			UiSupport.sync(() -> {
				NewQconnTargetWizard wizard = new NewQconnTargetWizard();
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					List<Text> texts = UiSupport.find(((WizardPage) dialog.getCurrentPage()).getControl(), Text.class);
					texts.get(1).setText(HOST);
					texts.get(2).setText(listening.group(1));
					UiSupport.closingDialogs(() -> wizard.performFinish());
				} finally {
					dialog.close();
				}
				return null;
			});
			Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
			assertTrue(UiSupport.waitFor(() -> TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(HOST) != null, 20000));
			TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(HOST).connect(new NullProgressMonitor(), 10000);

			// a program that appends its process id to hello.out
			File source = project.getLocation().append("hello.c").toFile(); //$NON-NLS-1$
			Files.writeString(source.toPath(), "#include <stdio.h>\n#include <unistd.h>\nint main(void) {\n\tFILE *f = fopen(\"hello.out\", \"a\");\n" //$NON-NLS-1$
					+ "\tfprintf(f, \"%d\\n\", (int) getpid());\n\treturn fclose(f);\n}\n"); //$NON-NLS-1$
			File exe = project.getLocation().append("hello").toFile(); //$NON-NLS-1$
			assertEquals(0, new ProcessBuilder("gcc", "-g", "-o", exe.getPath(), source.getPath()).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch").newInstance(null, "qdeRestartHello"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
			wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "hello"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, HOST);
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true);
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_USE_UNIQ_NAME, false);
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, "/tmp"); //$NON-NLS-1$
			wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "com.alrarix.tools.ide.qde.debug.core.CDebugger"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN", true); //$NON-NLS-1$
			wc.setAttribute("org.eclipse.cdt.debug.mi.core.DEBUG_NAME", QDEDebugConfigUtils.makeGdbPath(project, new org.eclipse.core.runtime.Path(exe.getPath()))); //$NON-NLS-1$

			launch = wc.launch(ILaunchManager.DEBUG_MODE, null);
			CDebugTarget target = (CDebugTarget) launch.getDebugTarget();
			assertTrue(UiSupport.waitFor(() -> atMain(target), 20000));
			int first = ((QDELaunch) launch).getTargetProcessId();

			// the debug element's restart adapter, registered by the QDE UI plug-in
			IRestart restart = target.getAdapter(IRestart.class);
			assertTrue(restart.canRestart());
			// the rules read the launch's configuration: no restart of an attach launch, nor with launch tools
			wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "attach"); //$NON-NLS-1$ //$NON-NLS-2$
			assertFalse(restart.canRestart());
			wc.removeAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE"); //$NON-NLS-1$
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOL_DELEGATES, Arrays.asList("some.tool")); //$NON-NLS-1$
			assertFalse(restart.canRestart());
			wc.removeAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOL_DELEGATES);

			// as the Debug view's Restart button runs it: the platform's restart handler of the selected target
			IStatus[] done = new IStatus[1];
			((IRestartHandler) DebugPlugin.getAdapter(target, IRestartHandler.class)).execute(new IDebugCommandRequest() {
				private IStatus status = Status.OK_STATUS;

				public void done() {
					done[0] = status;
				}

				public void cancel() {
				}

				public boolean isCanceled() {
					return false;
				}

				public IStatus getStatus() {
					return status;
				}

				public void setStatus(IStatus s) {
					status = s;
				}

				public Object[] getElements() {
					return new Object[] { target };
				}
			});
			assertTrue(UiSupport.waitFor(() -> done[0] != null, 30000));
			assertTrue(done[0].toString(), done[0].isOK());
			int second = ((QDELaunch) launch).getTargetProcessId();
			assertNotEquals(first, second);
			// the first process, let go at main, is ended; the new one, attached held, stops when the
			// target releases it (gdb reports the SIGCONT), and once resumed runs to main
			assertTrue(UiSupport.waitFor(() -> !new File("/proc/" + first).exists(), 10000)); //$NON-NLS-1$
			assertTrue(UiSupport.waitFor(target::isSuspended, 20000));
			target.resume();
			assertTrue(UiSupport.waitFor(() -> atMain(target) && !target.isTerminated(), 20000));
			assertTrue(Arrays.asList(launch.getProcesses()).contains(((QDELaunch) launch).getProcessToDebug()));

			target.resume();
			ILaunch debugged = launch;
			assertTrue(UiSupport.waitFor(debugged::isTerminated, 20000));
			List<String> out = Files.readAllLines(root.resolve("tmp/hello.out")); //$NON-NLS-1$
			assertEquals(Integer.toString(second), out.get(out.size() - 1));
			assertFalse(restart.canRestart());
		} finally {
			if (switchOnSuspend == null)
				debugUi.remove(SWITCH_ON_SUSPEND);
			else
				debugUi.put(SWITCH_ON_SUSPEND, switchOnSuspend);
			if (launch != null) {
				launch.terminate();
				DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			}
			project.delete(true, true, null);
			IProject targetProject = ResourcesPlugin.getWorkspace().getRoot().getProject(HOST);
			if (targetProject.exists())
				targetProject.delete(IResource.ALWAYS_DELETE_PROJECT_CONTENT | IResource.FORCE, null);
			targetProcess.destroy();
			try (java.util.stream.Stream<Path> files = Files.walk(root)) {
				files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}
}
