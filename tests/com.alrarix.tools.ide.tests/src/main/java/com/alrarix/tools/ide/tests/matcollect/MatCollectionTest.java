package com.alrarix.tools.ide.tests.matcollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.core.neutrino.NTOOptionsConstants;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Memory analysis (the launch tool of a run launch, and the attach launch) collects the malloc events of a program on the target (stand-in)
 * through the target's memevent service, into a new session. The stand-in relays the event lines
 * the debug malloc library writes to /dev/dbgmem; the tests write them there as the library would
 * (pid and tid in hex, then a 1.2 protocol event). A trace is stored once the next line shows it
 * complete, so of the three written the last one waits.
 */
public class MatCollectionTest {

	private static StandInTarget target;
	private static IProject project;

	@BeforeClass
	public static void targetAndProgram() throws Exception {
		target = StandInTarget.start();
		Files.createDirectories(target.root.resolve("tmp")); //$NON-NLS-1$
		Files.createDirectories(target.root.resolve("dev")); //$NON-NLS-1$
		project = UiSupport.project("matCollect"); //$NON-NLS-1$
		target.newTargetProject();
		TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host).connect(new NullProgressMonitor(), 10000);
		File source = project.getLocation().append("prog.c").toFile(); //$NON-NLS-1$
		Files.writeString(source.toPath(), "#include <unistd.h>\nint main(void) { sleep(60); return 0; }\n"); //$NON-NLS-1$
		File exe = project.getLocation().append("prog").toFile(); //$NON-NLS-1$
		assertEquals(0, new ProcessBuilder("gcc", "-o", exe.getPath(), source.getPath()).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$
		project.refreshLocal(IProject.DEPTH_INFINITE, null);
	}

	@AfterClass
	public static void deleteAll() throws Exception {
		project.delete(true, true, null);
		ResourcesPlugin.getWorkspace().getRoot().getProject(target.host).delete(true, true, null);
		target.stop();
	}

	private static ILaunchConfigurationWorkingCopy configuration(String type, String name) throws Exception {
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(type).newInstance(null, name);
		wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
		wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "prog"); //$NON-NLS-1$ //$NON-NLS-2$
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, target.host);
		// the library whose events the memevent service relays
		wc.setAttribute(NTOOptionsConstants.ATTR_MALLOC_LIB, "libmalloc_g.so"); //$NON-NLS-1$
		return wc;
	}

	/** Writes the events of pid, waits for the new session to store two traces, and deletes it. */
	private static void collected(List<IMSession> before, long pid, ILaunch launch) throws Exception {
		String events = String.format("%1$x:1:+:0x804c000:32:40:%1$d:1:0:100\n%1$x:1:+:0x804d000:16:24:%1$d:1:0:110\n" //$NON-NLS-1$
				+ "%1$x:1:-:0x804c000:32:40:%1$d:1:0:120\n", pid); //$NON-NLS-1$
		Files.write(target.root.resolve("dev/dbgmem"), events.getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
		List<IMSession> added = new ArrayList<>();
		try {
			assertTrue(UiSupport.waitFor(() -> {
				added.clear();
				added.addAll(Arrays.asList(MATCorePlugin.getDefault().getModel().getSessions()));
				added.removeAll(before);
				return added.size() == 1 && added.get(0).getTraceEventsCount(null) == 2;
			}, 30000));
		} finally {
			if (!launch.isTerminated())
				launch.terminate();
			// the launch ends (the collection stops) before its session goes
			UiSupport.waitFor(launch::isTerminated, 20000);
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			for (IMSession session : added)
				session.delete(null);
			Files.deleteIfExists(target.root.resolve("dev/dbgmem")); //$NON-NLS-1$
		}
	}

	@Test
	public void launchToolCollectsTheProgramsEvents() throws Exception {
		ILaunchConfigurationWorkingCopy wc = configuration("com.alrarix.tools.ide.qde.ui.QDELaunch", "matTool"); //$NON-NLS-1$ //$NON-NLS-2$
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true);
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_USE_UNIQ_NAME, false);
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, "/tmp"); //$NON-NLS-1$
		wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "com.alrarix.tools.ide.qde.debug.core.CDebugger"); //$NON-NLS-1$ //$NON-NLS-2$
		// as the tools tab sets it with the Memory Analysis tool chosen
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOL_DELEGATES,
				List.of("com.alrarix.tools.ide.mat.internal.ui.neutrino.QDEMATLaunchDelegate")); //$NON-NLS-1$
		List<IMSession> before = Arrays.asList(MATCorePlugin.getDefault().getModel().getSessions());
		ILaunch launch = wc.launch(ILaunchManager.RUN_MODE, null);
		IQNXProcess program = null;
		for (IProcess process : launch.getProcesses())
			if (process instanceof IQNXProcess)
				program = (IQNXProcess) process;
		collected(before, program.getTargetLaunch().getPid(), launch);
	}

	@Test
	public void attachLaunchCollectsTheEventsOfARunningProcess() throws Exception {
		// a process already running on the target: the stand-in's processes are this machine's
		Process running = new ProcessBuilder(project.getLocation().append("prog").toOSString()).start(); //$NON-NLS-1$
		try {
			ILaunchConfigurationWorkingCopy wc = configuration("com.alrarix.tools.ide.mat.ui.launchConfigurationType", "matAttach"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute("org.eclipse.cdt.launch.ATTACH_PROCESS_ID", (int) running.pid()); //$NON-NLS-1$
			List<IMSession> before = Arrays.asList(MATCorePlugin.getDefault().getModel().getSessions());
			collected(before, running.pid(), wc.launch(ILaunchManager.PROFILE_MODE, null));
		} finally {
			running.destroy();
		}
	}
}
