package com.alrarix.tools.ide.tests.targetdebug;

import static org.junit.Assert.assertEquals;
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

import org.eclipse.cdt.debug.internal.core.model.CDebugTarget;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.junit.Test;

/**
 * The attach launch in Debug mode has the target's gdbserver attach to a program running
 * on a Linux target (the stand-in target started with --os linux) and the SDK's gdb connect to
 * it: the program stops, traced by gdbserver, and runs to its end once resumed (gdb must not
 * attach to the process itself first: gdbserver then cannot, and the connection is refused).
 */
public class TargetAttachLaunchTest {

	private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

	@Test
	public void runningProgramIsStoppedByTheAttachLaunchAndResumesToItsEnd() throws Exception {
		StandInTarget stand = StandInTarget.start("--os", "linux"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.createDirectories(stand.root.resolve("tmp")); //$NON-NLS-1$
		Path work = Files.createTempDirectory("attach"); //$NON-NLS-1$
		IProject project = UiSupport.project("qdeAttach"); //$NON-NLS-1$
		ILaunch run = null;
		ILaunch attach = null;
		try {
			stand.newTargetProject();
			stand.connect();

			// the program: waits in the folder it is given for a file "go", then writes hello.out there
			File source = project.getLocation().append("wait.c").toFile(); //$NON-NLS-1$
			Files.writeString(source.toPath(), "#include <stdio.h>\n#include <unistd.h>\nint main(int c, char **v) {\n\tif (chdir(v[1])) return 1;\n" //$NON-NLS-1$
					+ "\twhile (access(\"go\", F_OK)) usleep(100000);\n\tFILE *f = fopen(\"hello.out\", \"w\");\n\tfprintf(f, \"hello\\n\");\n\treturn fclose(f);\n}\n"); //$NON-NLS-1$
			File exe = project.getLocation().append("wait").toFile(); //$NON-NLS-1$
			assertEquals(0, new ProcessBuilder("gcc", "-g", "-o", exe.getPath(), source.getPath()).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
			ILaunchConfigurationWorkingCopy wc = manager.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch").newInstance(null, "qdeWait"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
			wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "wait"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_ARGUMENTS", work.toString()); //$NON-NLS-1$
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, HOST);
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true);
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_USE_UNIQ_NAME, false);
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, "/tmp"); //$NON-NLS-1$
			wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "com.alrarix.tools.ide.qde.debug.core.CDebugger"); //$NON-NLS-1$ //$NON-NLS-2$
			// started on the target by the target application launch in Run mode
			run = wc.launch(ILaunchManager.RUN_MODE, null);
			int pid = ((QDELaunch) run).getTargetProcessId();
			assertTrue(pid > 0 && new File("/proc/" + pid).exists()); //$NON-NLS-1$

			// the attach configuration, as its tabs set it: the process, the debugger in attach mode, the SDK's gdb
			ILaunchConfigurationWorkingCopy ac = manager.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDEAttachLaunch").newInstance(null, "qdeAttachWait"); //$NON-NLS-1$ //$NON-NLS-2$
			ac.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
			ac.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "wait"); //$NON-NLS-1$ //$NON-NLS-2$
			ac.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, HOST);
			ac.setAttribute("org.eclipse.cdt.launch.ATTACH_PROCESS_ID", pid); //$NON-NLS-1$
			ac.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "com.alrarix.tools.ide.qde.debug.core.CDebugger"); //$NON-NLS-1$ //$NON-NLS-2$
			ac.setAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "attach"); //$NON-NLS-1$ //$NON-NLS-2$
			ac.setAttribute("org.eclipse.cdt.debug.mi.core.DEBUG_NAME", QDEDebugConfigUtils.makeGdbPath(project, new org.eclipse.core.runtime.Path(exe.getPath()))); //$NON-NLS-1$
			attach = ac.launch(ILaunchManager.DEBUG_MODE, null);
			CDebugTarget target = (CDebugTarget) attach.getDebugTarget();
			assertTrue(UiSupport.waitFor(() -> target.isSuspended(), 20000));
			// stopped, traced by the target's gdbserver
			String tracer = Files.readAllLines(Path.of("/proc/" + pid + "/status")).stream().filter(l -> l.startsWith("TracerPid:")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.findFirst().get().replaceAll("\\D", ""); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("gdbserver", Files.readString(Path.of("/proc/" + tracer + "/comm")).trim()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			Files.createFile(work.resolve("go")); //$NON-NLS-1$
			Thread.sleep(500);
			assertTrue(!work.resolve("hello.out").toFile().exists()); //$NON-NLS-1$
			target.resume();
			ILaunch attached = attach;
			assertTrue(UiSupport.waitFor(attached::isTerminated, 20000));
			assertEquals("hello\n", Files.readString(work.resolve("hello.out"))); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			for (ILaunch l : new ILaunch[] { attach, run })
				if (l != null) {
					l.terminate();
					DebugPlugin.getDefault().getLaunchManager().removeLaunch(l);
				}
			project.delete(true, true, null);
			IProject targetProject = ResourcesPlugin.getWorkspace().getRoot().getProject(HOST);
			if (targetProject.exists())
				targetProject.delete(IResource.ALWAYS_DELETE_PROJECT_CONTENT | IResource.FORCE, null);
			stand.stop();
			try (java.util.stream.Stream<Path> files = Files.walk(work)) {
				files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}
}
