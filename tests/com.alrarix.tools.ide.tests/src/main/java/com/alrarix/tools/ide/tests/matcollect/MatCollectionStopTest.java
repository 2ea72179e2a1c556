/*
 * Runs a full memory analysis attach against a target whose root directory is a local folder, and
 * checks what the collection keeps when its launch is terminated. A small C program is compiled
 * with gcc and started on this machine, its pid goes into the attach configuration, and event
 * lines carrying that pid are written to dev/dbgmem under the target root. The test waits for
 * exactly one new session holding two trace events, terminates the launch, waits for the
 * collection controls to become inactive and then expects the third event. The finally block
 * undoes the steps in reverse order, guarding the ones that may not have been reached.
 */
package com.alrarix.tools.ide.tests.matcollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionControls;
import com.alrarix.tools.ide.mat.core.collection.impl.DataCollectionProcess;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.core.neutrino.NTOOptionsConstants;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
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
import org.junit.Test;

/**
 * A memory analysis collection stopped by the user (Terminate on its "Memory Analysis
 * Service" process) keeps the last event the target sent: the trace still waiting for the line
 * that completes it is stored when the collection stops.
 */
public class MatCollectionStopTest {

	@Test
	public void stoppingTheCollectionKeepsTheLastEvent() throws Exception {
		StandInTarget target = StandInTarget.start();
		IProject project = UiSupport.project("matStop"); //$NON-NLS-1$
		// Declared outside try so the finally block can clean up whatever was created before a
		// failure; null means that step was never reached.
		Process running = null;
		ILaunch launch = null;
		List<IMSession> added = new ArrayList<>();
		try {
			Files.createDirectories(target.root.resolve("dev")); //$NON-NLS-1$
			target.newTargetProject();
			// The target connection is opened here, waiting up to 10000 ms, before the launch has
			// to use it.
			TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host).connect(new NullProgressMonitor(), 10000);
			File source = project.getLocation().append("prog.c").toFile(); //$NON-NLS-1$
			// The program just sleeps for 60 seconds, long enough to stay alive and attachable for
			// the whole test.
			Files.writeString(source.toPath(), "#include <unistd.h>\nint main(void) { sleep(60); return 0; }\n"); //$NON-NLS-1$
			String exe = project.getLocation().append("prog").toOSString(); //$NON-NLS-1$
			// gcc has to exit with 0, otherwise there is no program to run or attach to.
			assertEquals(0, new ProcessBuilder("gcc", "-o", exe, source.getPath()).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$
			// The refresh lets the workspace see the prog file that gcc wrote outside it.
			project.refreshLocal(IProject.DEPTH_INFINITE, null);
			running = new ProcessBuilder(exe).start();
			ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurationType("com.alrarix.tools.ide.mat.ui.launchConfigurationType").newInstance(null, "matStop"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
			wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "prog"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, target.host);
			wc.setAttribute(NTOOptionsConstants.ATTR_MALLOC_LIB, "libmalloc_g.so"); //$NON-NLS-1$
			// The attach target is the local process; its long pid is narrowed to int for the
			// attribute.
			wc.setAttribute("org.eclipse.cdt.launch.ATTACH_PROCESS_ID", (int) running.pid()); //$NON-NLS-1$
			// Sessions that exist before the launch are remembered so the new one can be found by
			// difference.
			List<IMSession> before = Arrays.asList(MATCorePlugin.getDefault().getModel().getSessions());
			launch = wc.launch(ILaunchManager.PROFILE_MODE, null);
			// two allocations and a free: the free waits for a next line that never comes
			String events = String.format("%1$x:1:+:0x804c000:32:40:%1$d:1:0:100\n%1$x:1:+:0x804d000:16:24:%1$d:1:0:110\n" //$NON-NLS-1$
					+ "%1$x:1:-:0x804c000:32:40:%1$d:1:0:120\n", running.pid()); //$NON-NLS-1$
			Files.write(target.root.resolve("dev/dbgmem"), events.getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
			// Polls for up to 30 s, rebuilding the list each time; at this point only two of the
			// three written events are expected to be stored.
			assertTrue(UiSupport.waitFor(() -> {
				added.clear();
				added.addAll(Arrays.asList(MATCorePlugin.getDefault().getModel().getSessions()));
				added.removeAll(before);
				return added.size() == 1 && added.get(0).getTraceEventsCount(null) == 2;
			}, 30000));
			DataCollectionProcess service = null;
			for (IProcess process : launch.getProcesses())
				if (process instanceof DataCollectionProcess)
					service = (DataCollectionProcess) process;
			// The controls are taken before terminate so they can still be polled once the launch
			// has ended.
			IDataCollectionControls controls = service.getDataCollection().getDataCollectionControls();
			launch.terminate();
			IMSession session = added.get(0);
			// The count is checked only after the controls report inactive, because the pending
			// third event is stored when the collection stops.
			assertTrue(UiSupport.waitFor(() -> !controls.isActive(), 30000));
			assertEquals(3, session.getTraceEventsCount(null));
		} finally {
			// The launch is ended and removed before its sessions are deleted; then the program is
			// killed and the project, the target's project and the target are removed.
			if (launch != null) {
				if (!launch.isTerminated())
					launch.terminate();
				UiSupport.waitFor(launch::isTerminated, 20000);
				DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			}
			for (IMSession session : added)
				session.delete(null);
			if (running != null)
				running.destroy();
			project.delete(true, true, null);
			ResourcesPlugin.getWorkspace().getRoot().getProject(target.host).delete(true, true, null);
			target.stop();
		}
	}
}
