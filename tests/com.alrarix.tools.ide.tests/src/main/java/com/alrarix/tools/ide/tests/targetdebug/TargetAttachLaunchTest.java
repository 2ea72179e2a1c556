package com.alrarix.tools.ide.tests.targetdebug;

import static org.junit.Assert.assertEquals;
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
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.debug.internal.core.model.CDebugTarget;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * JQDE-12: the attach launch in Debug mode has the target's gdbserver attach to a program running
 * on a Linux target (the stand-in target started with --os linux) and the SDK's gdb connect to
 * it: the program stops, traced by gdbserver, and runs to its end once resumed (gdb must not
 * attach to the process itself first: gdbserver then cannot, and the connection is refused).
 */
public class TargetAttachLaunchTest {

	private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

	@Test
	public void runningProgramIsStoppedByTheAttachLaunchAndResumesToItsEnd() throws Exception {
		Path root = Files.createTempDirectory("target"); //$NON-NLS-1$
		Files.createDirectories(root.resolve("tmp")); //$NON-NLS-1$
		Path work = Files.createTempDirectory("attach"); //$NON-NLS-1$
		IProject project = UiSupport.project("qdeAttach"); //$NON-NLS-1$
		File[] jars = new File(Platform.getInstallLocation().getURL().getPath(), "plugins").listFiles((dir, name) -> name.startsWith("target-stand-in")); //$NON-NLS-1$ //$NON-NLS-2$
		Process targetProcess = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", jars[0].getPath(), "--port", "0", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				"--root", root.toString(), "--os", "linux").redirectError(ProcessBuilder.Redirect.INHERIT).start(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ILaunch run = null;
		ILaunch attach = null;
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
			targetProcess.destroy();
			for (Path dir : new Path[] { root, work })
				try (java.util.stream.Stream<Path> files = Files.walk(dir)) {
					files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
				}
		}
	}
}
