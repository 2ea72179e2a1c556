package com.alrarix.tools.ide.tests.profilerlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.profiler.core.IProfiler;
import com.alrarix.tools.ide.profiler.core.IProfilerComponent;
import com.alrarix.tools.ide.profiler.core.IProfilerFunctionSample;
import com.alrarix.tools.ide.profiler.core.IProfilerTarget;
import com.alrarix.tools.ide.profiler.internal.ui.actions.AttachToPidAction;
import com.alrarix.tools.ide.profiler.ui.IProfilerUIConstants;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.Arrays;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.utils.Addr32;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * AttachToPidAction and PAgentSource: Profile Process on a process of the target
 * navigator attaches the profiler to it through the target's profiler service; the samples taken
 * while it runs land in the function of the program where it spends its time, and the profiler
 * perspective is shown.
 * PAgentSource takes the live samples. The attach runs ProfilerLaunchDelegate.
 */
public class AttachProfilerTest {

	@Test
	public void profileProcessSamplesTheRunningProgram() throws Exception {
		// The page, its current perspective and whether the profiler perspective was already open
		// are saved first, so the finally block can restore the page as it was.
		IWorkbenchPage page = UiSupport.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		org.eclipse.ui.IPerspectiveDescriptor perspective = UiSupport.sync(page::getPerspective);
		boolean profilerOpen = UiSupport.sync(() -> Arrays.stream(page.getOpenPerspectives())
				.anyMatch(p -> p.getId().equals(IProfilerUIConstants.ID_PROFILER_PERSPECTIVE)));
		StandInTarget target = StandInTarget.start();
		IProject project = UiSupport.project("profattach"); //$NON-NLS-1$
		IProject targetProject = org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getProject(target.host);
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		ILaunch launch = null;
		// -1 means no process was started, so the finally block kills only a real pid.
		int pid = -1;
		try {
			ProfiledProgram program = new ProfiledProgram(project.getLocation().toFile(), false);
			target.newTargetProject();
			ITargetConnection connection = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host);
			connection.connect(new NullProgressMonitor(), 10000);
			pid = program.start(target);
			ITargetDataElement system = connection.getTargetModel().getSystem();
			// The process list is refreshed so the program just started is among the system's
			// children before they are searched by pid.
			system.createRefreshRequest(new DataKey[] { IDataKeyList.sysProcesses }).perform(10000);
			// pid is reassigned above, so the lambda needs this effectively final copy.
			int wanted = pid;
			ITargetDataElement process = Arrays.stream(system.getChildren()).filter(p -> ProcessHelper.getPid(p) == wanted).findFirst().orElse(null);
			assertNotNull(process);

			// The launch the action adds is looked up at this index afterwards.
			int before = manager.getLaunches().length;
			// the file dialog asking for the program on the host is answered with the program built
			AttachToPidAction action = new AttachToPidAction() {
				@Override
				protected IBinaryParser.IBinaryFile getExecutable() {
					try {
						return CCorePlugin.getDefault().getDefaultBinaryParser().getBinary(new Path(program.exe.getPath()));
					} catch (Exception e) {
						throw new IllegalStateException(e);
					}
				}
			};
			Action ui = new Action() { };
			// The selection is passed before run so the action knows which process to attach to.
			action.selectionChanged(ui, new StructuredSelection(process));
			UiSupport.sync(() -> {
				action.setActivePart(ui, page.getActivePart());
				action.run(ui);
				return null;
			});
			// getDebugTargets()[0] is read below, so the wait also requires the new launch to have
			// exactly one debug target.
			assertTrue(UiSupport.waitFor(() -> manager.getLaunches().length == before + 1 && manager.getLaunches()[before].getDebugTargets().length == 1, 20000));
			launch = manager.getLaunches()[before];
			assertEquals(IProfilerUIConstants.ID_PROFILER_PERSPECTIVE, UiSupport.sync(() -> page.getPerspective().getId()));
			IProfiler profiler = ((IProfilerTarget) launch.getDebugTargets()[0]).getProfiler();
			// the launch job reads the process's memory map into components, then samples come in
			assertTrue(UiSupport.waitFor(() -> {
				IProfilerComponent[] components = profiler.getComponents();
				// The sample is looked up at tick's start address read with nm. Building without
				// PIE keeps that address the same in the running process. With no components yet
				// or fewer than 5 hits, the wait goes on.
				IProfilerFunctionSample tick = components.length > 0 ? components[0].getSample(new Addr32(program.tick)) : null;
				return tick != null && tick.getHistCount() >= 5;
			}, 20000));
			IProfilerComponent exe = profiler.getComponents()[0];
			assertEquals("busy", exe.getName()); //$NON-NLS-1$
			assertEquals(100, profiler.getSampleRate());
			assertEquals("tick", exe.getSample(new Addr32(program.tick)).getFunctionName()); //$NON-NLS-1$
			// the program ends: the profiler stops
			ProcessHandle.of(pid).ifPresent(ProcessHandle::destroy);
			// Killing the process ends the profiled program, and the profiler must report stopped
			// within 20 s.
			assertTrue(UiSupport.waitFor(profiler::isStopped, 20000));
		} finally {
			// ProcessHandle.of returns an empty Optional for a process that is already gone, so
			// this second destroy does nothing then.
			if (pid > 0)
				ProcessHandle.of(pid).ifPresent(ProcessHandle::destroy);
			if (launch != null) {
				manager.removeLaunch(launch);
				// The launch's configuration is deleted as well, so no configuration is left
				// behind after the test.
				launch.getLaunchConfiguration().delete();
			}
			UiSupport.sync(() -> {
				page.setPerspective(perspective);
				// The profiler perspective is closed only if it was not open before the test; the
				// flags neither save parts nor close the page.
				if (!profilerOpen)
					page.closePerspective(PlatformUI.getWorkbench().getPerspectiveRegistry()
							.findPerspectiveWithId(IProfilerUIConstants.ID_PROFILER_PERSPECTIVE), false, false);
				return null;
			});
			project.delete(true, true, null);
			// The project named after the target host is deleted only when it exists.
			if (targetProject.exists())
				targetProject.delete(true, true, null);
			target.stop();
		}
	}
}
