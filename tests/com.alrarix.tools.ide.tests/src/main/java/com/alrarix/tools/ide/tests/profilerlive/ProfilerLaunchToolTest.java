package com.alrarix.tools.ide.tests.profilerlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.QSessionsManager;
import com.alrarix.tools.ide.profiler2.core.db.AggrRecord;
import com.alrarix.tools.ide.profiler2.core.db.ProfDb;
import com.alrarix.tools.ide.profiler2.core.db.Sample;
import com.alrarix.tools.ide.profiler2.core.launch.ProfilerTarget;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;
import com.alrarix.tools.ide.profiler2.ui.launch.ProfilerLaunch;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunch;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchInformation;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchStage;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * ProfilerLaunch, the Application Profiler launch tool, with QconnProfilerSource and
 * QconnTraceSource: a target application launch with the tool active uploads and starts the
 * program on the target, and before releasing it the tool attaches the sampling source to its
 * process through the target's profiler service; the samples go into the profiler session,
 * resolved to the program's function where it spends its time. With function instrumentation, the
 * trace the program writes on the target is streamed from there through the file service into the
 * session, and removed from the target at the end. A process the target has not is reported.
 * Profiler runs the source into the session's ProfDb.
 */
public class ProfilerLaunchToolTest {
	private static final String P = "com.alrarix.tools.ide.profiler2.core."; //$NON-NLS-1$

	private StandInTarget target;
	private IProject project;
	private int pid = -1;

	@Before
	public void startTarget() throws Exception {
		target = StandInTarget.start();
		project = UiSupport.project("profsampling"); //$NON-NLS-1$
		target.newTargetProject();
	}

	@After
	public void stopTarget() throws Exception {
		if (pid > 0)
			ProcessHandle.of(pid).ifPresent(ProcessHandle::destroy);
		project.delete(true, true, null);
		IProject targetProject = ResourcesPlugin.getWorkspace().getRoot().getProject(target.host);
		if (targetProject.exists())
			targetProject.delete(true, true, null);
		target.stop();
	}

	private QDELaunchInformation launchInfo(ProfiledProgram program, int processID) throws Exception {
		ITargetConnection connection = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host);
		connection.connect(new NullProgressMonitor(), 10000);
		QDELaunchInformation info = new QDELaunchInformation();
		info.setConnection(connection);
		info.setProject(project);
		info.setLocalFilePath(new Path(program.exe.getPath()));
		info.processID = processID;
		return info;
	}

	@Test
	public void samplingSourceFillsTheSession() throws Exception {
		ProfiledProgram program = new ProfiledProgram(project.getLocation().toFile(), false);
		// a C project, whose binary the launch finds in the C model
		org.eclipse.cdt.core.CProjectNature.addCNature(project, null);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		java.nio.file.Files.createDirectories(target.root.resolve("tmp")); //$NON-NLS-1$
		TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host).connect(new NullProgressMonitor(), 10000);
		// a target application launch with the Application Profiler tool active, sampling
		ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch").newInstance(null, "profsampling"); //$NON-NLS-1$ //$NON-NLS-2$
		config.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
		config.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", program.exe.getName()); //$NON-NLS-1$
		config.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "com.alrarix.tools.ide.qde.debug.core.CDebugger"); //$NON-NLS-1$ //$NON-NLS-2$
		config.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, target.host);
		config.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true);
		config.setAttribute(IQDELaunchConfigurationConstants.ATTR_USE_UNIQ_NAME, false);
		config.setAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, "/tmp"); //$NON-NLS-1$
		config.setAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOL_DELEGATES, List.of(ProfilerLaunch.class.getName()));
		config.setAttribute(P + "samplingOn", true); //$NON-NLS-1$
		config.setAttribute(P + "updateInternal", 200); //$NON-NLS-1$
		ILaunch launch = config.launch(ILaunchManager.RUN_MODE, null);
		IQSession session = null;
		try {
			ProfilerTarget profiler = (ProfilerTarget) Arrays.stream(launch.getDebugTargets()).filter(t -> t instanceof ProfilerTarget).findFirst().get();
			pid = ((IQDELaunch) launch).getTargetProcessId();
			IQSession s = session = profiler.getProfiler().getSession();
			assertTrue(UiSupport.waitFor(() -> samples(s).getOrDefault("tick", 0L) >= 5, 20000)); //$NON-NLS-1$
			assertEquals(1, samples(s).size());
			// terminating reads what is left, then lets the source go
			profiler.terminate();
			assertTrue(UiSupport.waitFor(() -> profiler.getProfiler().getSource().isComplete(), 10000));
		} finally {
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			if (session != null)
				QSessionsManager.getInstance().delete(session, new NullProgressMonitor());
		}
	}

	@Test
	public void instrumentationTraceIsStreamedIntoTheSession() throws Exception {
		ProfiledProgram program = new ProfiledProgram(project.getLocation().toFile(), true);
		java.nio.file.Path trace = target.root.resolve("tmp/prof.ptrace"); //$NON-NLS-1$
		java.nio.file.Files.createDirectories(trace.getParent());
		ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch").newInstance(null, "proftrace"); //$NON-NLS-1$ //$NON-NLS-2$
		config.setAttribute(P + "instrumentationOn", true); //$NON-NLS-1$
		config.setAttribute(P + "targetFile", "/tmp/prof.ptrace"); //$NON-NLS-1$ //$NON-NLS-2$
		config.setAttribute(P + "targetFilePipe", false); //$NON-NLS-1$
		config.setAttribute(P + "updateInternal", 200); //$NON-NLS-1$
		Launch launch = new Launch(config, "run", null); //$NON-NLS-1$
		IQSession session = null;
		try {
			// the release stage comes before the program runs: the source waits for its trace
			new ProfilerLaunch().stageAction(QDELaunchStage.PRE_RELEASE, launch, config, launchInfo(program, -1), new NullProgressMonitor());
			pid = program.start(target, "QPROF_FILE", "/tmp/prof.ptrace"); //$NON-NLS-1$ //$NON-NLS-2$
			ProfilerTarget profiler = (ProfilerTarget) launch.getDebugTargets()[0];
			IQSession s = session = profiler.getProfiler().getSession();
			assertTrue(UiSupport.waitFor(() -> calls(s).getOrDefault("tick", 0L) >= 5, 20000)); //$NON-NLS-1$
			profiler.terminate();
			assertTrue(UiSupport.waitFor(() -> !java.nio.file.Files.exists(trace), 10000));
		} finally {
			if (session != null)
				QSessionsManager.getInstance().delete(session, new NullProgressMonitor());
		}
	}

	/** A process the target does not have: the tool reports that the profiler service cannot start. */
	@Test
	public void samplingAProcessTheTargetHasNotFails() throws Exception {
		ProfiledProgram program = new ProfiledProgram(project.getLocation().toFile(), false);
		ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch").newInstance(null, "profnoprocess"); //$NON-NLS-1$ //$NON-NLS-2$
		config.setAttribute(P + "samplingOn", true); //$NON-NLS-1$
		Launch launch = new Launch(config, "run", null); //$NON-NLS-1$
		try {
			new ProfilerLaunch().stageAction(QDELaunchStage.PRE_RELEASE, launch, config, launchInfo(program, Integer.MAX_VALUE), new NullProgressMonitor());
			fail();
		} catch (CoreException e) {
			assertEquals("Error starting profiler service, see log file for details", e.getMessage()); //$NON-NLS-1$
			assertTrue(e.getStatus().getException().getMessage(), e.getStatus().getException().getMessage().contains("No such process")); //$NON-NLS-1$
		}
		assertEquals(0, launch.getDebugTargets().length);
	}

	/** Calls of each function in the session's call records. */
	private static Map<String, Long> calls(IQSession session) {
		Map<String, Long> counts = new TreeMap<>();
		ProfDb db = ProfilerSessionManager.getInstance().getDb(session);
		if (db != null) {
			for (Iterator<?> it = db.getRecords().iterator(); it.hasNext();) {
				AggrRecord record = (AggrRecord) it.next();
				counts.merge(record.getTo().getFunction().getName(), record.getCount(), Long::sum);
			}
		}
		return counts;
	}

	private static Map<String, Long> samples(IQSession session) {
		Map<String, Long> counts = new TreeMap<>();
		ProfDb db = ProfilerSessionManager.getInstance().getDb(session);
		if (db != null) {
			for (Iterator<?> it = db.getSamples().iterator(); it.hasNext();) {
				Sample sample = (Sample) it.next();
				counts.merge(sample.getLoc().getFunction().getName(), sample.getCount(), Long::sum);
			}
		}
		return counts;
	}
}
