package com.alrarix.tools.ide.tests.coveragecollect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageParent;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.managedbuilder.converters.QCCRegMakeConverter;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.junit.Test;

/**
 * A run launch with the Code Coverage tool (gcc 4.7 data format) sets GCOV_PREFIX for the
 * program it starts on the target (stand-in), then its collection session signals the program to
 * flush its data, fetches the .gcda files of the project's .gcno from under that prefix on the target
 * and reads them into a coverage session. This machine's gcc writes notes and data the readers do not parse, so the program is
 * built outside the project and the project holds the hand-made gcc 3.4-layout notes of
 * coverage.core's tests; their data file is put on the target as the program runs (prog.c: abs_val
 * lines 4-5, main line 10 run once, unused line 15 never run).
 * Coverage build: a managed QCC project with the compiler's and the linker's Code Coverage
 * ticked links, and its program runs on the target and writes its coverage data as it ends.
 */
public class CoverageCollectionTest {

	private static final int[] GCNO = { 0x67636e6f, 0x3330342a, 0x12345678, 0x1000000, 9, 1, 0x1111, 2, 0x5f736261, 0x6c6176, 2,
			0x676f7270, 0x632e, 2, 0x1410000, 5, 0, 0, 0, 0, 0, 0x1430000, 3, 0, 1, 0, 0x1430000, 5, 1, 2, 0, 3, 1, 0x1430000, 3, 2, 4,
			1, 0x1430000, 3, 3, 4, 1, 0x1450000, 8, 1, 0, 2, 0x676f7270, 0x632e, 4, 0, 0, 0x1450000, 8, 2, 0, 2, 0x676f7270, 0x632e, 4,
			0, 0, 0x1450000, 8, 3, 0, 2, 0x676f7270, 0x632e, 5, 0, 0, 0x1000000, 9, 2, 0x2222, 2, 0x6e69616d, 0, 2, 0x676f7270, 0x632e,
			8, 0x1410000, 3, 0, 0, 0, 0x1430000, 3, 0, 1, 0, 0x1430000, 3, 1, 2, 1, 0x1450000, 8, 1, 0, 2, 0x676f7270, 0x632e, 10, 0, 0,
			0x1000000, 9, 3, 0x3333, 2, 0x73756e75, 0x6465, 2, 0x676f7270, 0x632e, 13, 0x1410000, 3, 0, 0, 0, 0x1430000, 3, 0, 1, 0,
			0x1430000, 3, 1, 2, 1, 0x1450000, 8, 1, 0, 2, 0x676f7270, 0x632e, 15, 0, 0 };
	private static final int[] GCDA = { 0x67636461, 0x3330342a, 0x12345678, 0x1000000, 2, 1, 0x1111, 0x1a10000, 4, 1, 0, 0, 0,
			0x1000000, 2, 2, 0x2222, 0x1a10000, 2, 1, 0, 0x1000000, 2, 3, 0x3333, 0x1a10000, 2, 0, 0 };
	private static final String SOURCE = "\nint abs_val(int x)\n{\n\tif (x < 0) return -x;\n\treturn x;\n}\n\nint main(void)\n{\n" //$NON-NLS-1$
			+ "\treturn abs_val(3) - 3;\n}\n\nint unused(void)\n{\n\treturn 1;\n}\n"; //$NON-NLS-1$

	private static byte[] words(int[] words) {
		ByteBuffer b = ByteBuffer.allocate(words.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int w : words)
			b.putInt(w);
		return b.array();
	}

	private static ICoverageFile file(ICoverageElement e) throws Exception {
		if (e instanceof ICoverageFile)
			return (ICoverageFile) e;
		if (e instanceof ICoverageParent && !(e instanceof ICoverageFunction))
			for (ICoverageElement child : ((ICoverageParent) e).getChildren()) {
				ICoverageFile file = file(child);
				if (file != null)
					return file;
			}
		return null;
	}

	@Test
	public void launchToolCollectsTheDataFilesFromTheTarget() throws Exception {
		StandInTarget target = StandInTarget.start();
		Files.createDirectories(target.root.resolve("tmp")); //$NON-NLS-1$
		IProject project = UiSupport.project("coverageCollect"); //$NON-NLS-1$
		Path build = Files.createTempDirectory("coveragebuild"); //$NON-NLS-1$
		List<ICoverageSession> before = Arrays.asList(CoverageCorePlugin.getDefault().getCoverageModel().getCoverageSessions());
		ILaunch launch = null;
		ICoverageSession session = null;
		try {
			target.newTargetProject();
			TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host).connect(new NullProgressMonitor(), 10000);
			// the program dumps its data on the flush signal, as the target's gcov library does, and ends
			// without writing it when no signal comes
			Files.writeString(build.resolve("prog.c"), "#include <signal.h>\n#include <unistd.h>\nvoid __gcov_dump(void);\n" //$NON-NLS-1$ //$NON-NLS-2$
					+ "static void flush(int s) { __gcov_dump(); _exit(0); }\n" //$NON-NLS-1$
					+ "int main(void) { signal(SIGUSR2, flush); sleep(20); _exit(1); }\n"); //$NON-NLS-1$
			File exe = project.getLocation().append("prog").toFile(); //$NON-NLS-1$
			assertEquals(0, new ProcessBuilder("gcc", "--coverage", "-c", "prog.c").directory(build.toFile()).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			assertEquals(0, new ProcessBuilder("gcc", "--coverage", "-o", exe.getPath(), "prog.o").directory(build.toFile()).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			Files.writeString(project.getLocation().append("prog.c").toFile().toPath(), SOURCE); //$NON-NLS-1$
			Files.write(project.getLocation().append("prog.gcno").toFile().toPath(), words(GCNO)); //$NON-NLS-1$
			project.refreshLocal(IProject.DEPTH_INFINITE, null);

			ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch").newInstance(null, "coverageCollect"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
			wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "prog"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, target.host);
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true);
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_USE_UNIQ_NAME, false);
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, "/tmp"); //$NON-NLS-1$
			wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "com.alrarix.tools.ide.qde.debug.core.CDebugger"); //$NON-NLS-1$ //$NON-NLS-2$
			// as the tools tab sets it with the Code Coverage tool chosen
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_ACTIVE_TOOL_DELEGATES, List.of("com.alrarix.tools.ide.coverage.ui.launchDelegate")); //$NON-NLS-1$
			launch = wc.launch(ILaunchManager.RUN_MODE, null);

			// the prefix the tool gave the program: the target's /tmp, the binary and the user
			Path prefix = target.root.resolve("tmp/prog@" + System.getProperty("user.name")); //$NON-NLS-1$ //$NON-NLS-2$
			// the data of the project's notes, as the program writes it at exit (a cleared slot is refilled)
			Path gcda = prefix.resolve(project.getLocation().append("prog.gcda").makeRelative().toOSString()); //$NON-NLS-1$
			Files.createDirectories(gcda.getParent());
			Files.write(gcda, words(GCDA));

			List<ICoverageSession> added = new ArrayList<>();
			assertTrue(UiSupport.waitFor(() -> {
				try {
					added.clear();
					added.addAll(Arrays.asList(CoverageCorePlugin.getDefault().getCoverageModel().getCoverageSessions()));
				} catch (Exception e) {
					return false;
				}
				added.removeAll(before);
				return added.size() == 1;
			}, 20000));
			session = added.get(0);
			ICoverageSession s = session;
			// fetched by the scans the session makes every 5 seconds until the program has ended
			assertTrue(UiSupport.waitFor(() -> {
				try {
					ICoverageFile file = file(s);
					return file != null && file.getCoverageSummary(new NullProgressMonitor()).getSourceLinesExecuted() == 2;
				} catch (Exception e) {
					return false;
				}
			}, 30000));
			ICoverageFile file = file(session);
			assertEquals("prog.c", file.getName()); //$NON-NLS-1$
			assertEquals(4, file.getCoverageSummary(new NullProgressMonitor()).getSourceLines());
			// the program's own data (this gcc's format, for its object outside the project), dumped on the
			// tool's flush signal (SIGUSR2), went under the prefix too
			Path dumped = prefix.resolve(build.resolve("prog.gcda").toString().substring(1)); //$NON-NLS-1$
			assertTrue(UiSupport.waitFor(() -> Files.exists(dumped), 20000));
		} finally {
			if (launch != null) {
				if (!launch.isTerminated())
					launch.terminate();
				DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			}
			if (session != null)
				session.delete(null);
			project.delete(true, true, null);
			ResourcesPlugin.getWorkspace().getRoot().getProject(target.host).delete(true, true, null);
			target.stop();
			try (java.util.stream.Stream<Path> files = Files.walk(build)) {
				files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}

	@Test
	public void coverageBuildLinksAndRuns() throws Exception {
		StandInTarget target = StandInTarget.start();
		Files.createDirectories(target.root.resolve("tmp")); //$NON-NLS-1$
		IProject project = UiSupport.project("coverageBuild", MakeBuilder.BUILDER_ID); //$NON-NLS-1$
		ILaunch launch = null;
		try {
			target.newTargetProject();
			target.connect();
			MakeProjectNature.addNature(project, null);
			new QCCRegMakeConverter().convertProject(project, new NullProgressMonitor());
			Files.writeString(project.getLocation().append("main.c").toFile().toPath(), SOURCE); //$NON-NLS-1$
			project.refreshLocal(IProject.DEPTH_INFINITE, null);
			// ticked as the Tool Settings tab ticks them
			IConfiguration config = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
			for (String tool : new String[] { "compiler", "linker" }) { //$NON-NLS-1$ //$NON-NLS-2$
				ITool t = config.getToolsBySuperClassId("com.alrarix.qcc.tool." + tool)[0]; //$NON-NLS-1$
				ManagedBuildManager.setOption(config.getRootFolderInfo(), t, t.getOptionBySuperClassId("com.alrarix.qcc.option." + tool + ".coverage"), true); //$NON-NLS-1$ //$NON-NLS-2$
			}
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			assertTrue(project.getLocation().append(config.getName()).append(project.getName()).toFile().exists());

			ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch").newInstance(null, "coverageBuild"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
			wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", config.getName() + '/' + project.getName()); //$NON-NLS-1$
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, target.host);
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true);
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_USE_UNIQ_NAME, false);
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, "/tmp"); //$NON-NLS-1$
			wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "com.alrarix.tools.ide.qde.debug.core.CDebugger"); //$NON-NLS-1$ //$NON-NLS-2$
			ILaunch run = launch = wc.launch(ILaunchManager.RUN_MODE, null);
			assertTrue(UiSupport.waitFor(run::isTerminated, 20000));
			// the program's coverage data, written beside its object as it ended
			assertTrue(project.getLocation().append(config.getName()).append("main.gcda").toFile().length() > 0); //$NON-NLS-1$
		} finally {
			if (launch != null)
				DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			project.delete(true, true, null);
			ResourcesPlugin.getWorkspace().getRoot().getProject(target.host).delete(true, true, null);
			target.stop();
		}
	}
}
