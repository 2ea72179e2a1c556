package com.alrarix.tools.ide.tests.targetdebug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugConfigUtils;
import com.alrarix.tools.ide.qde.debug.internal.core.QDELaunch;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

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
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.commands.IDebugCommandRequest;
import org.eclipse.debug.core.commands.IRestartHandler;
import org.junit.Test;

/**
 * Restart of a target application debug session (the stand-in target with --os linux,
 * gdbserver), run as the Debug view's Restart button runs it (the platform's restart handler of the
 * target, handing on to its IRestart adapter: QDERestartAdapterFactory, registered by qde.ui, and
 * QDERestarter): gdb detaches from the program stopped at main, which is ended; the program is
 * started again on the target, held, gdb attaches to it and runs it to main; resumed, it runs to its
 * end and the session ends. Restart is refused in attach mode, with launch tools, and once the
 * session is over.
 */
public class TargetDebugRestartTest {

	private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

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
		StandInTarget stand = StandInTarget.start("--os", "linux"); //$NON-NLS-1$ //$NON-NLS-2$
		Path root = stand.root;
		Files.createDirectories(root.resolve("tmp")); //$NON-NLS-1$
		IProject project = UiSupport.project("qdeRestart"); //$NON-NLS-1$
		ILaunch launch = null;
		try {
			stand.newTargetProject();
			stand.connect();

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
			if (launch != null) {
				launch.terminate();
				DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			}
			project.delete(true, true, null);
			IProject targetProject = ResourcesPlugin.getWorkspace().getRoot().getProject(HOST);
			if (targetProject.exists())
				targetProject.delete(IResource.ALWAYS_DELETE_PROJECT_CONTENT | IResource.FORCE, null);
			stand.stop();
		}
	}
}
