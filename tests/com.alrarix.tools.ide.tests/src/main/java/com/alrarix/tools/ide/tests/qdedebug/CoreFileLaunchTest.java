package com.alrarix.tools.ide.tests.qdedebug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.internal.ui.launch.QConnShortcutPMD;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.junit.Test;

/**
 * Post-mortem debugging: "Debug As > C/C++ Target Postmortem Debugger" on a core file starts gdb on
 * the project's program and the core file, as a process of the launch whose console tells the
 * signal and the stack.
 * The core-file launch runs through QDEDSFCoreLaunchConfigurationDelegate.
 */
public class CoreFileLaunchTest {

	static String console(IProcess process) {
		for (IConsole c : ConsolePlugin.getDefault().getConsoleManager().getConsoles())
			if (c instanceof org.eclipse.debug.ui.console.IConsole && ((org.eclipse.debug.ui.console.IConsole) c).getProcess() == process)
				return ((TextConsole) c).getDocument().get();
		return ""; //$NON-NLS-1$
	}

	@Test
	public void gdbLoadsTheProgramAndItsCore() throws Exception {
		IProject project = UiSupport.project("qdeCore"); //$NON-NLS-1$
		ILaunch launch = null;
		try {
			File dir = project.getLocation().toFile();
			Files.writeString(new File(dir, "crash.c").toPath(), "#include <stdlib.h>\nstatic void fail(int d) { if (d == 0) abort(); fail(d - 1); }\n" //$NON-NLS-1$ //$NON-NLS-2$
					+ "int main(void) { fail(2); return 0; }\n"); //$NON-NLS-1$
			assertEquals(0, new ProcessBuilder("gcc", "-g", "-O0", "-o", "crash", "crash.c").directory(dir).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			new ProcessBuilder("sh", "-c", "ulimit -c unlimited; exec ./crash").directory(dir).start().waitFor(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			File[] cores = dir.listFiles((d, name) -> name.startsWith("core")); //$NON-NLS-1$
			if (cores.length == 1)
				assertTrue(cores[0].renameTo(new File(dir, "crash.core"))); //$NON-NLS-1$
			else // the kernel writes cores elsewhere on this machine: gdb writes it where the program aborts
				new ProcessBuilder("gdb", "-batch", "-nx", "-ex", "run", "-ex", "generate-core-file crash.core", "./crash").directory(dir).start().waitFor(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
			project.refreshLocal(IProject.DEPTH_INFINITE, null);
			IFile core = project.getFile("crash.core"); //$NON-NLS-1$

			UiSupport.closingDialogs(() -> {
				new QConnShortcutPMD().launch(new StructuredSelection(core), "debug"); //$NON-NLS-1$
				return null;
			});
			assertTrue(UiSupport.waitFor(() -> DebugPlugin.getDefault().getLaunchManager().getLaunches().length > 0
					&& DebugPlugin.getDefault().getLaunchManager().getLaunches()[0].getProcesses().length > 0, 20000));
			launch = DebugPlugin.getDefault().getLaunchManager().getLaunches()[0];
			ILaunchConfiguration config = launch.getLaunchConfiguration();
			assertEquals("com.alrarix.tools.ide.qde.ui.QDECoreLaunch", config.getType().getIdentifier()); //$NON-NLS-1$
			assertEquals(core.getLocation().toOSString(), config.getAttribute("org.eclipse.cdt.launch.COREFILE_PATH", "")); //$NON-NLS-1$ //$NON-NLS-2$
			IProcess gdb = launch.getProcesses()[0];
			// gdb's console, as the Console view shows it
			assertTrue(UiSupport.waitFor(() -> console(gdb).contains(" in fail (d=0) at crash.c:2"), 30000)); //$NON-NLS-1$
			assertTrue(console(gdb).contains("Program terminated with signal SIGABRT")); //$NON-NLS-1$
			launch.terminate();
			assertTrue(UiSupport.waitFor(gdb::isTerminated, 10000));
		} finally {
			if (launch != null) {
				DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
				launch.getLaunchConfiguration().delete();
			}
			project.delete(true, true, null);
		}
	}
}
