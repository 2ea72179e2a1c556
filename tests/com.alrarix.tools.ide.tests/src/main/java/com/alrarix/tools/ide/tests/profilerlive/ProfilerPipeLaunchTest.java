package com.alrarix.tools.ide.tests.profilerlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.QSessionsManager;
import com.alrarix.tools.ide.profiler2.core.db.AggrRecord;
import com.alrarix.tools.ide.profiler2.core.db.ProfDb;
import com.alrarix.tools.ide.profiler2.core.launch.ProfilerTarget;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;
import com.alrarix.tools.ide.profiler2.ui.launch.ProfilerLaunch;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunch;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.junit.Test;

/**
 * ProfilerLaunch with QconnTraceSource in the launch's default data mode, the
 * pipe: a target application launch with function instrumentation makes a FIFO at the trace path
 * on the target and names it to the program in QPROF_FILE; the trace the program writes into it is
 * read through the file service into the session while the program runs, and the FIFO is removed
 * at the end. (On a device the profiling library linked into the program writes that trace: a
 * device part; the program here writes the library's trace format itself.)
 */
public class ProfilerPipeLaunchTest {

	@Test
	public void pipeTraceIsStreamedIntoTheSession() throws Exception {
		StandInTarget target = StandInTarget.start();
		IProject project = UiSupport.project("profpipe"); //$NON-NLS-1$
		IProject targetProject = ResourcesPlugin.getWorkspace().getRoot().getProject(target.host);
		int pid = -1;
		try {
			target.newTargetProject();
			ProfiledProgram program = new ProfiledProgram(project.getLocation().toFile(), true);
			org.eclipse.cdt.core.CProjectNature.addCNature(project, null);
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			Path fifo = target.root.resolve("tmp/prof.ptrace"); //$NON-NLS-1$
			Files.createDirectories(fifo.getParent());
			TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host).connect(new NullProgressMonitor(), 10000);
			ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch").newInstance(null, "profpipe"); //$NON-NLS-1$ //$NON-NLS-2$
			config.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
			config.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", program.exe.getName()); //$NON-NLS-1$
			config.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "com.alrarix.tools.ide.qde.debug.core.CDebugger"); //$NON-NLS-1$ //$NON-NLS-2$
			config.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, target.host);
			config.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true);
			config.setAttribute(IQDELaunchConfigurationConstants.ATTR_USE_UNIQ_NAME, false);
			config.setAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, "/tmp"); //$NON-NLS-1$
			config.setAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOL_DELEGATES, List.of(ProfilerLaunch.class.getName()));
			config.setAttribute("com.alrarix.tools.ide.profiler2.core.instrumentationOn", true); //$NON-NLS-1$
			config.setAttribute("com.alrarix.tools.ide.profiler2.core.targetFile", "/tmp/prof.ptrace"); //$NON-NLS-1$ //$NON-NLS-2$
			config.setAttribute("com.alrarix.tools.ide.profiler2.core.updateInternal", 200); //$NON-NLS-1$
			ILaunch launch = config.launch(ILaunchManager.RUN_MODE, null);
			IQSession session = null;
			try {
				ProfilerTarget profiler = (ProfilerTarget) Arrays.stream(launch.getDebugTargets()).filter(t -> t instanceof ProfilerTarget).findFirst().get();
				pid = ((IQDELaunch) launch).getTargetProcessId();
				assertEquals(0x1000, ((Integer) Files.getAttribute(fifo, "unix:mode")).intValue() & 0xf000); //$NON-NLS-1$
				IQSession s = session = profiler.getProfiler().getSession();
				assertTrue(UiSupport.waitFor(() -> ticks(s) >= 5, 20000));
				profiler.terminate();
				assertTrue(UiSupport.waitFor(() -> !Files.exists(fifo), 10000));
			} finally {
				DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
				if (session != null)
					QSessionsManager.getInstance().delete(session, new NullProgressMonitor());
			}
		} finally {
			if (pid > 0)
				ProcessHandle.of(pid).ifPresent(ProcessHandle::destroy);
			project.delete(true, true, null);
			if (targetProject.exists())
				targetProject.delete(true, true, null);
			target.stop();
		}
	}

	/** Calls of tick in the session's call records. */
	private static long ticks(IQSession session) {
		long count = 0;
		ProfDb db = ProfilerSessionManager.getInstance().getDb(session);
		if (db != null) {
			for (Iterator<?> it = db.getRecords().iterator(); it.hasNext();) {
				AggrRecord record = (AggrRecord) it.next();
				if (record.getTo().getFunction().getName().equals("tick")) //$NON-NLS-1$
					count += record.getCount();
			}
		}
		return count;
	}
}
