package com.alrarix.tools.ide.tests.dbgmalloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.dbgmalloc.core.MemoryAnalysisCorePlugin;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugConfigUtils;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolDescriptor;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolRegistry;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.CProjectNature;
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
 * The Debug Malloc tool, offered for run and debug launches, sets the debug malloc library's
 * environment before the program starts on the target (stand-in), then collects the program's malloc
 * events through the target's memevent service into a new analysis session. The stand-in relays the
 * lines the library writes to /dev/dbgmem; the test writes them there as the library would (pid in
 * hex). In debug mode the program runs under the target's debug agent.
 */
public class DbgmallocLaunchToolTest {

	private static final String DELEGATE = "com.alrarix.tools.ide.dbgmalloc.internal.ui.launch.MemoryAnalysisLaunchDelegate"; //$NON-NLS-1$

	private static StandInTarget target;
	private static IProject project;

	@BeforeClass
	public static void targetAndProgram() throws Exception {
		target = StandInTarget.start();
		Files.createDirectories(target.root.resolve("tmp")); //$NON-NLS-1$
		Files.createDirectories(target.root.resolve("dev")); //$NON-NLS-1$
		// the target's debug agent (pdebug), for the debug launch
		Files.createDirectories(target.root.resolve("usr/bin")); //$NON-NLS-1$
		Files.createFile(target.root.resolve("usr/bin/pdebug")); //$NON-NLS-1$
		project = UiSupport.project("dbgmallocLaunch"); //$NON-NLS-1$
		CProjectNature.addCNature(project, null);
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

	@Test
	public void runLaunchCollectsTheProgramsEvents() throws Exception {
		launchCollects(ILaunchManager.RUN_MODE);
	}

	@Test
	public void debugLaunchCollectsTheProgramsEvents() throws Exception {
		launchCollects(ILaunchManager.DEBUG_MODE);
	}

	private static void launchCollects(String mode) throws Exception {
		IQDELaunchToolDescriptor tool = IQDELaunchToolRegistry.INSTANCE.getTool("com.alrarix.tools.ide.dbgmalloc.ui.dbgmalloc_launch_identifier"); //$NON-NLS-1$
		boolean offered = false;
		for (IQDELaunchToolDescriptor each : IQDELaunchToolRegistry.INSTANCE.getTools(mode))
			offered |= each == tool;
		assertTrue(mode, offered);
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch").newInstance(null, "dbgmallocTool"); //$NON-NLS-1$ //$NON-NLS-2$
		wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
		wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "prog"); //$NON-NLS-1$ //$NON-NLS-2$
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, target.host);
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true);
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_USE_UNIQ_NAME, false);
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, "/tmp"); //$NON-NLS-1$
		wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "com.alrarix.tools.ide.qde.debug.core.CDebugger"); //$NON-NLS-1$ //$NON-NLS-2$
		// as the tools tab sets it with the Debug Malloc tool chosen
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOL_DELEGATES, List.of(DELEGATE));
		// the debugger tab's gdb: the SDK's for the program's CPU
		wc.setAttribute("org.eclipse.cdt.debug.mi.core.DEBUG_NAME", QDEDebugConfigUtils.makeGdbPath(project, project.getLocation().append("prog"))); //$NON-NLS-1$ //$NON-NLS-2$
		List<IAnalysisSession> before = Arrays.asList(MemoryAnalysisCorePlugin.getModelManager().getAnalysisModel().getAnalysisSessions());
		ILaunch launch = wc.launch(mode, null);
		List<IAnalysisSession> added = new ArrayList<>();
		try {
			IQNXProcess program = null;
			for (IProcess process : launch.getProcesses())
				if (process instanceof IQNXProcess)
					program = (IQNXProcess) process;
			int pid = program.getTargetLaunch().getPid();
			// the pre-launch stage put the library and its options into the program's environment
			String environ = new String(Files.readAllBytes(new File("/proc/" + pid + "/environ").toPath()), StandardCharsets.US_ASCII); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(environ, environ.contains("LD_PRELOAD=libmalloc_g.so") && environ.contains("MALLOC_EVENTFILE=/dev/dbgmem")); //$NON-NLS-1$ //$NON-NLS-2$
			Files.write(target.root.resolve("dev/dbgmem"), String.format("%1$x:1:+:0x804c000:32\n%1$x:1:-:0x804c000:32\n", pid) //$NON-NLS-1$ //$NON-NLS-2$
					.getBytes(StandardCharsets.US_ASCII));
			assertTrue(UiSupport.waitFor(() -> {
				added.clear();
				added.addAll(Arrays.asList(MemoryAnalysisCorePlugin.getModelManager().getAnalysisModel().getAnalysisSessions()));
				added.removeAll(before);
				return added.size() == 1 && added.get(0).getEvents().length == 2;
			}, 30000));
			IMemoryEvent[] events = added.get(0).getEvents();
			assertEquals(pid, events[0].getPID());
			assertEquals("dbgmallocTool", added.get(0).getName()); //$NON-NLS-1$
		} finally {
			if (!launch.isTerminated())
				launch.terminate();
			UiSupport.waitFor(launch::isTerminated, 20000);
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			for (IAnalysisSession session : added)
				session.delete(null);
			Files.deleteIfExists(target.root.resolve("dev/dbgmem")); //$NON-NLS-1$
		}
	}
}
