package com.alrarix.tools.ide.tests.targetdebug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugConfigUtils;
import com.alrarix.tools.ide.qde.debug.internal.core.QDELaunch;
import com.alrarix.tools.ide.qde.debug.internal.core.dsf.QDEDSFLaunch;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.debug.internal.core.model.CDebugTarget;
import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.MISession;
import org.eclipse.cdt.debug.mi.core.cdi.model.Target;
import org.eclipse.cdt.debug.mi.core.command.MICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.junit.Test;

/**
 * The CDI gdb debuggers: the target application launch in
 * Debug mode uploads the program to the target, starts it held, has the target's gdbserver attach
 * to it (broker "Cmd Gdbserver") and the SDK's gdb connect through the relay; the program stops at
 * main, and runs to its end once resumed. The debugger the debugger tab names (CDebugger) picks
 * gdbserver for a target that runs Linux (the stand-in target says so with --os linux) and the
 * target's own debugger (pdebug) for a Neutrino one, which the SDK's gdb reaches through the target's
 * agent ("target qnx"); a Neutrino target without pdebug refuses the launch with the debugger
 * stage's error. The serial launch reaches the debug agent on a board's serial line.
 */
public class TargetDebugLaunchTest {

	private static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();

	/** A debug configuration of the target application launch for a C project's program that writes hello.out. */
	private static ILaunchConfigurationWorkingCopy config(IProject project) throws Exception {
		return config(project, "com.alrarix.tools.ide.qde.ui.QDELaunch"); //$NON-NLS-1$
	}

	private static ILaunchConfigurationWorkingCopy config(IProject project, String type) throws Exception {
		CProjectNature.addCNature(project, null);
		File source = project.getLocation().append("hello.c").toFile(); //$NON-NLS-1$
		Files.writeString(source.toPath(), "#include <stdio.h>\nint main(int c, char **v) {\n\tFILE *f = fopen(\"hello.out\", \"w\");\n" //$NON-NLS-1$
				+ "\tfprintf(f, \"hello %s\\n\", v[0]);\n\treturn fclose(f);\n}\n"); //$NON-NLS-1$
		File exe = project.getLocation().append("hello").toFile(); //$NON-NLS-1$
		assertEquals(0, new ProcessBuilder("gcc", "-g", "-o", exe.getPath(), source.getPath()).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType(type).newInstance(null, "qdeDebugHello"); //$NON-NLS-1$
		wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
		wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "hello"); //$NON-NLS-1$ //$NON-NLS-2$
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, HOST);
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true);
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_USE_UNIQ_NAME, false);
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, "/tmp"); //$NON-NLS-1$
		// as the debugger tab sets them: its debugger, stop at main; gdb: the SDK's for the program's CPU
		wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "com.alrarix.tools.ide.qde.debug.core.CDebugger"); //$NON-NLS-1$ //$NON-NLS-2$
		wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN", true); //$NON-NLS-1$
		wc.setAttribute("org.eclipse.cdt.debug.mi.core.DEBUG_NAME", QDEDebugConfigUtils.makeGdbPath(project, new org.eclipse.core.runtime.Path(exe.getPath()))); //$NON-NLS-1$
		return wc;
	}

	private static String frame(CDebugTarget target) {
		MISession gdb = ((Target) target.getCDITarget()).getMISession();
		MICommand cmd = new MICommand(gdb.getCommandFactory().getMIVersion(), "-stack-info-frame"); //$NON-NLS-1$
		try {
			gdb.postCommand(cmd);
			return cmd.getMIInfo().getMIOutput().getResults();
		} catch (MIException e) {
			return e.getMessage();
		}
	}

	private static void cleanUp(ILaunch launch, IProject project, StandInTarget stand) throws Exception {
		if (launch != null) {
			launch.terminate();
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
		}
		project.delete(true, true, null);
		IProject targetProject = ResourcesPlugin.getWorkspace().getRoot().getProject(HOST);
		if (targetProject.exists())
			targetProject.delete(IResource.ALWAYS_DELETE_PROJECT_CONTENT | IResource.FORCE, null);
		stand.stop();
	}

	@Test
	public void programStopsAtMainUnderGdbserverAndRunsToItsEnd() throws Exception {
		stopsAtMainAndRunsToItsEnd(StandInTarget.start("--os", "linux")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void programStopsAtMainUnderPdebugAndRunsToItsEnd() throws Exception {
		StandInTarget stand = StandInTarget.start();
		Files.createDirectories(stand.root.resolve("usr/bin")); //$NON-NLS-1$
		Files.createFile(stand.root.resolve("usr/bin/pdebug")); //$NON-NLS-1$
		stopsAtMainAndRunsToItsEnd(stand);
	}

	private static void stopsAtMainAndRunsToItsEnd(StandInTarget stand) throws Exception {
		Path root = stand.root;
		Files.createDirectories(root.resolve("tmp")); //$NON-NLS-1$
		IProject project = UiSupport.project("qdeDebug"); //$NON-NLS-1$
		ILaunch launch = null;
		try {
			stand.newTargetProject();
			stand.connect();
			launch = config(project).launch(ILaunchManager.DEBUG_MODE, null);
			CDebugTarget target = (CDebugTarget) launch.getDebugTarget();
			assertTrue(UiSupport.waitFor(() -> target.isSuspended() && frame(target).contains("func=\"main\""), 20000)); //$NON-NLS-1$
			// at main's file and line: gdb holds the program's symbols
			assertTrue(frame(target), frame(target).matches(".*file=\"[^\"]*hello\\.c\",.*line=\"3\".*")); //$NON-NLS-1$ //$NON-NLS-2$
			// stopped at main: the uploaded program, traced by the target's gdbserver, has written nothing
			assertTrue(root.resolve("tmp/hello").toFile().exists()); //$NON-NLS-1$
			int pid = ((QDELaunch) launch).getTargetProcessId();
			String tracer = Files.readAllLines(Path.of("/proc/" + pid + "/status")).stream().filter(l -> l.startsWith("TracerPid:")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.findFirst().get().replaceAll("\\D", ""); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("gdbserver", Files.readString(Path.of("/proc/" + tracer + "/comm")).trim()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertTrue(root.resolve("tmp/hello.out").toFile().length() == 0); //$NON-NLS-1$
			target.resume();
			ILaunch debugged = launch;
			assertTrue(UiSupport.waitFor(debugged::isTerminated, 20000));
			assertTrue(Files.readString(root.resolve("tmp/hello.out")).startsWith("hello ")); //$NON-NLS-1$ //$NON-NLS-2$
			// the session over, the target runs no debug agent (gdbserver) for it
			ProcessHandle standIn = ProcessHandle.current().children()
					.filter(p -> Arrays.asList(p.info().arguments().orElse(new String[0])).contains(root.toString())).findFirst().get();
			assertTrue(UiSupport.waitFor(() -> standIn.descendants().noneMatch(p -> p.info().command().orElse("").endsWith("gdbserver")), 10000)); //$NON-NLS-1$
		} finally {
			cleanUp(launch, project, stand);
		}
	}

	/**
	 * The target application's DSF launcher (its launch dialog's Select other...) uploads the
	 * program, starts it held, has the target's gdbserver attach to it and gdb connect through the
	 * relay; its command control runs the program to main, and continued in gdb's console, the program
	 * runs to its end. Without a program it is refused. gdb reads the program's symbols from a
	 * configuration folder whose name has a space.
	 */
	@Test
	public void throughDsfGdbDebugsTheProgramOnTheTarget() throws Exception {
		StandInTarget stand = StandInTarget.start();
		Files.createDirectories(stand.root.resolve("tmp")); //$NON-NLS-1$
		IProject project = UiSupport.project("qdeDsf"); //$NON-NLS-1$
		ILaunch launch = null;
		try {
			stand.newTargetProject();
			stand.connect();
			ILaunchConfigurationWorkingCopy config = config(project);
			config.setPreferredLaunchDelegate(Set.of(ILaunchManager.DEBUG_MODE), "com.alrarix.tools.ide.qde.ui.QDEDSFLaunchDelegate"); //$NON-NLS-1$
			// in a configuration folder named as the C/C++ Project wizard names them (with a space)
			project.getFolder("debug ntox86").create(true, true, null); //$NON-NLS-1$
			project.getFile("hello").move(project.getFullPath().append("debug ntox86/hello"), true, null); //$NON-NLS-1$ //$NON-NLS-2$
			config.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "debug ntox86/hello"); //$NON-NLS-1$ //$NON-NLS-2$
			ILaunchConfigurationWorkingCopy noProgram = config.copy("qdeDsfNoProgram"); //$NON-NLS-1$
			noProgram.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", ""); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				noProgram.launch(ILaunchManager.DEBUG_MODE, null);
				fail();
			} catch (CoreException e) {
				assertEquals("Invalid program path.", e.getStatus().getMessage()); //$NON-NLS-1$
			}
			launch = config.launch(ILaunchManager.DEBUG_MODE, null);
			assertTrue(launch instanceof QDEDSFLaunch);
			int pid = ((QDEDSFLaunch) launch).getTargetProcessId();
			IProcess gdb = null;
			for (IProcess p : launch.getProcesses())
				if ("gdb".equals(p.getLabel())) //$NON-NLS-1$
					gdb = p;
			// held under the target's gdbserver, the uploaded program has written nothing
			String tracer = Files.readAllLines(Path.of("/proc/" + pid + "/status")).stream().filter(l -> l.startsWith("TracerPid:")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					.findFirst().get().replaceAll("\\D", ""); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("gdbserver", Files.readString(Path.of("/proc/" + tracer + "/comm")).trim()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertTrue(!stand.root.resolve("tmp/hello.out").toFile().exists() || stand.root.resolve("tmp/hello.out").toFile().length() == 0); //$NON-NLS-1$ //$NON-NLS-2$
			// stopped at main, at its file and line: gdb's console shows the stop when gdb prints it (no command typed), as gdb printed it
			IProcess cli = gdb;
			assertTrue(console(cli), UiSupport.waitFor(() -> console(cli).contains("main (") //$NON-NLS-1$
					&& console(cli).contains("hello.c:3\n3\t\tFILE *f = fopen(\"hello.out\", \"w\");\n"), 20000)); //$NON-NLS-1$
			gdb.getStreamsProxy().write("continue\n"); //$NON-NLS-1$
			assertTrue(UiSupport.waitFor(() -> stand.root.resolve("tmp/hello.out").toFile().length() > 0, 20000)); //$NON-NLS-1$
			assertTrue(Files.readString(stand.root.resolve("tmp/hello.out")).startsWith("hello ")); //$NON-NLS-1$ //$NON-NLS-2$
			// and its end, when gdb tells it
			assertTrue(console(cli), UiSupport.waitFor(() -> console(cli).contains("exited normally]"), 20000)); //$NON-NLS-1$
		} finally {
			cleanUp(launch, project, stand);
		}
	}

	/** gdb's console, as the Console view shows it. */
	private static String console(IProcess process) {
		IConsole console = DebugUITools.getConsole(process);
		return console instanceof TextConsole ? ((TextConsole) console).getDocument().get() : ""; //$NON-NLS-1$
	}

	/** Run > Terminate on a DSF session stopped at main ends gdb's session, which ends the program, and the launch, with no error. */
	@Test
	public void throughDsfGdbTerminateEndsASessionStoppedAtMain() throws Exception {
		StandInTarget stand = StandInTarget.start();
		Files.createDirectories(stand.root.resolve("tmp")); //$NON-NLS-1$
		IProject project = UiSupport.project("qdeDsfEnd"); //$NON-NLS-1$
		ILaunch launch = null;
		try {
			stand.newTargetProject();
			stand.connect();
			ILaunchConfigurationWorkingCopy config = config(project);
			config.setPreferredLaunchDelegate(Set.of(ILaunchManager.DEBUG_MODE), "com.alrarix.tools.ide.qde.ui.QDEDSFLaunchDelegate"); //$NON-NLS-1$
			launch = config.launch(ILaunchManager.DEBUG_MODE, null);
			int pid = ((QDEDSFLaunch) launch).getTargetProcessId();
			IProcess gdb = Arrays.stream(launch.getProcesses()).filter(p -> "gdb".equals(p.getLabel())).findFirst().get(); //$NON-NLS-1$
			assertTrue(console(gdb), UiSupport.waitFor(() -> console(gdb).contains("hello.c:3\n"), 20000)); //$NON-NLS-1$
			launch.terminate();
			assertTrue(launch.isTerminated());
			assertTrue(UiSupport.waitFor(() -> !ProcessHandle.of(pid).isPresent(), 10000));
			assertTrue(stand.root.resolve("tmp/hello.out").toFile().length() == 0); //$NON-NLS-1$
		} finally {
			cleanUp(launch, project, stand);
		}
	}

	/**
	 * Run > Terminate on a DSF session whose program runs (continued in gdb's console) ends it at once,
	 * with no error: no gdb, gdbserver, program or hold helper of it remains.
	 */
	@Test
	public void throughDsfGdbTerminateEndsASessionWhoseProgramRuns() throws Exception {
		StandInTarget stand = StandInTarget.start();
		Files.createDirectories(stand.root.resolve("tmp")); //$NON-NLS-1$
		IProject project = UiSupport.project("qdeDsfRuns"); //$NON-NLS-1$
		ILaunch launch = null;
		try {
			stand.newTargetProject();
			stand.connect();
			ILaunchConfigurationWorkingCopy config = config(project);
			config.setPreferredLaunchDelegate(Set.of(ILaunchManager.DEBUG_MODE), "com.alrarix.tools.ide.qde.ui.QDEDSFLaunchDelegate"); //$NON-NLS-1$
			// a program that sleeps in a loop, by a name of its own
			File source = project.getLocation().append("sleeper.c").toFile(); //$NON-NLS-1$
			Files.writeString(source.toPath(), "#include <unistd.h>\nint main(void) {\n\tfor (;;)\n\t\tsleep(1);\n}\n"); //$NON-NLS-1$
			assertEquals(0, new ProcessBuilder("gcc", "-g", "-o", project.getLocation().append("qdeSleeper").toOSString(), source.getPath()).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			config.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "qdeSleeper"); //$NON-NLS-1$ //$NON-NLS-2$
			launch = config.launch(ILaunchManager.DEBUG_MODE, null);
			int pid = ((QDEDSFLaunch) launch).getTargetProcessId();
			IProcess gdb = Arrays.stream(launch.getProcesses()).filter(p -> "gdb".equals(p.getLabel())).findFirst().get(); //$NON-NLS-1$
			assertTrue(console(gdb), UiSupport.waitFor(() -> console(gdb).contains("main ("), 20000)); //$NON-NLS-1$
			gdb.getStreamsProxy().write("continue\n"); //$NON-NLS-1$
			// running: asleep, no longer stopped by gdbserver
			Path stat = Path.of("/proc/" + pid + "/stat"); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(UiSupport.waitFor(() -> {
				try {
					return Files.readString(stat).replaceFirst(".*\\) ", "").startsWith("S"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				} catch (IOException e) {
					return false;
				}
			}, 10000));
			launch.terminate();
			assertTrue(launch.isTerminated());
			String program = stand.root.resolve("tmp/qdeSleeper").toString(); //$NON-NLS-1$
			assertTrue(UiSupport.waitFor(() -> ProcessHandle.allProcesses().map(p -> p.info().commandLine().orElse("")) //$NON-NLS-1$
					.noneMatch(c -> c.contains(program) || c.contains("gdbserver") && c.endsWith(" " + pid)), 5000)); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			cleanUp(launch, project, stand);
		}
	}

	/** The DSF launch with a stop symbol the program lacks logs gdb's own error text. */
	@Test
	public void throughDsfGdbAFailedCommandLogsGdbsError() throws Exception {
		StandInTarget stand = StandInTarget.start();
		Files.createDirectories(stand.root.resolve("tmp")); //$NON-NLS-1$
		IProject project = UiSupport.project("qdeDsfSymbol"); //$NON-NLS-1$
		List<IStatus> logged = new CopyOnWriteArrayList<>();
		ILogListener log = (status, plugin) -> logged.add(status);
		Platform.addLogListener(log);
		ILaunch launch = null;
		try {
			stand.newTargetProject();
			stand.connect();
			ILaunchConfigurationWorkingCopy config = config(project);
			config.setPreferredLaunchDelegate(Set.of(ILaunchManager.DEBUG_MODE), "com.alrarix.tools.ide.qde.ui.QDEDSFLaunchDelegate"); //$NON-NLS-1$
			config.setAttribute("org.eclipse.cdt.launch.DEBUGGER_STOP_AT_MAIN_SYMBOL", "*nosuchfunction"); //$NON-NLS-1$ //$NON-NLS-2$
			launch = config.launch(ILaunchManager.DEBUG_MODE, null);
			assertTrue(UiSupport.waitFor(() -> logged.stream().anyMatch(s -> s.getMessage().contains("No symbol \"nosuchfunction\" in current context.")), 20000)); //$NON-NLS-1$
			// the program, held at its start, runs to its end when continued in gdb's console
			for (IProcess p : launch.getProcesses())
				if ("gdb".equals(p.getLabel())) //$NON-NLS-1$
					p.getStreamsProxy().write("continue\n"); //$NON-NLS-1$
			assertTrue(UiSupport.waitFor(() -> stand.root.resolve("tmp/hello.out").toFile().length() > 0, 20000)); //$NON-NLS-1$
		} finally {
			Platform.removeLogListener(log);
			cleanUp(launch, project, stand);
		}
	}

	/** The board: a pseudo-terminal of this machine whose other end is the debug agent, gdbserver; it names its device. */
	private static final String BOARD = "import os, pty, subprocess, tty\nm, s = pty.openpty()\ntty.setraw(m)\ntty.setraw(s)\n" //$NON-NLS-1$
			+ "print(os.ttyname(s), flush=True)\nsubprocess.run(['gdbserver', '--multi', 'stdio'], stdin=m, stdout=m)\n"; //$NON-NLS-1$

	/**
	 * The serial launch: the SDK's gdb reaches the debug agent on the board's serial line ("target
	 * qnx DEVICE"), uploads the stripped program over it and runs it there; it stops at main and runs
	 * to its end once resumed.
	 */
	@Test
	public void programOnASerialLineStopsAtMainAndRunsToItsEnd() throws Exception {
		Process board = new ProcessBuilder("python3", "-c", BOARD).redirectError(ProcessBuilder.Redirect.DISCARD).start(); //$NON-NLS-1$ //$NON-NLS-2$
		String device = new BufferedReader(new InputStreamReader(board.getInputStream())).readLine();
		Path dir = Files.createTempDirectory("serial"); //$NON-NLS-1$
		IProject project = UiSupport.project("qdeSerial"); //$NON-NLS-1$
		ILaunch launch = null;
		try {
			ILaunchConfigurationWorkingCopy config = config(project, "com.alrarix.tools.ide.qde.ui.QDESerialLaunch"); //$NON-NLS-1$
			config.setAttribute(IQDELaunchConfigurationConstants.ATTR_SERIAL_PORT, device);
			config.setAttribute(IQDELaunchConfigurationConstants.ATTR_SERIAL_PORT_BAUD, "115200"); //$NON-NLS-1$
			config.setAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, dir.toString());
			launch = config.launch(ILaunchManager.DEBUG_MODE, null);
			CDebugTarget target = (CDebugTarget) launch.getDebugTarget();
			assertTrue(UiSupport.waitFor(() -> target.isSuspended() && frame(target).contains("func=\"main\""), 20000)); //$NON-NLS-1$
			// the program on the board is the stripped one; stopped at main, it has written nothing
			assertTrue(Files.size(dir.resolve("hello")) < project.getLocation().append("hello").toFile().length()); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(!dir.resolve("hello.out").toFile().exists()); //$NON-NLS-1$
			target.resume();
			ILaunch debugged = launch;
			assertTrue(UiSupport.waitFor(debugged::isTerminated, 20000));
			assertTrue(Files.readString(dir.resolve("hello.out")).startsWith("hello ")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			if (launch != null) {
				launch.terminate();
				DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			}
			project.delete(true, true, null);
			board.descendants().forEach(ProcessHandle::destroy);
			board.destroy();
		}
	}

	@Test
	public void aSerialLaunchOnADeviceWithoutBoardIsRefused() throws Exception {
		IProject project = UiSupport.project("qdeSerialNone"); //$NON-NLS-1$
		try {
			ILaunchConfigurationWorkingCopy config = config(project, "com.alrarix.tools.ide.qde.ui.QDESerialLaunch"); //$NON-NLS-1$
			config.setAttribute(IQDELaunchConfigurationConstants.ATTR_SERIAL_PORT, "/dev/no-such-serial-port"); //$NON-NLS-1$
			config.setAttribute(IQDELaunchConfigurationConstants.ATTR_SERIAL_PORT_BAUD, "115200"); //$NON-NLS-1$
			config.launch(ILaunchManager.DEBUG_MODE, null);
			fail();
		} catch (CoreException e) {
			assertEquals(150, e.getStatus().getCode());
			assertEquals("Cannot start the serial debug session", e.getStatus().getMessage()); //$NON-NLS-1$
		} finally {
			project.delete(true, true, null);
		}
	}

	/** A serial launch whose library to upload is no ELF file is refused, and ends the gdb it started. */
	@Test
	public void aSerialLaunchWithALibraryThatIsNoElfFileEndsItsGdb() throws Exception {
		Process board = new ProcessBuilder("python3", "-c", BOARD).redirectError(ProcessBuilder.Redirect.DISCARD).start(); //$NON-NLS-1$ //$NON-NLS-2$
		String device = new BufferedReader(new InputStreamReader(board.getInputStream())).readLine();
		IProject project = UiSupport.project("qdeSerialLib"); //$NON-NLS-1$
		List<ProcessHandle> before = ProcessHandle.current().children().collect(java.util.stream.Collectors.toList());
		try {
			ILaunchConfigurationWorkingCopy config = config(project, "com.alrarix.tools.ide.qde.ui.QDESerialLaunch"); //$NON-NLS-1$
			config.setAttribute(IQDELaunchConfigurationConstants.ATTR_SERIAL_PORT, device);
			config.setAttribute(IQDELaunchConfigurationConstants.ATTR_SERIAL_PORT_BAUD, "115200"); //$NON-NLS-1$
			config.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, false);
			config.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_NOT_UPLOAD_LIBS, false);
			config.setAttribute(IQDELaunchConfigurationConstants.ATTR_NUM_UPLOAD_LIBS, 1);
			config.setAttribute(IQDELaunchConfigurationConstants.ATTR_LIB_LOCAL_NAME + ".0", project.getLocation().append("hello.c").toString()); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				config.launch(ILaunchManager.DEBUG_MODE, null);
				fail();
			} catch (CoreException e) {
				assertEquals(150, e.getStatus().getCode());
			}
			assertTrue(UiSupport.waitFor(() -> ProcessHandle.current().children().noneMatch(p -> !before.contains(p)
					&& Arrays.asList(p.info().arguments().orElse(new String[0])).contains("--interpreter=mi")), 10000)); //$NON-NLS-1$
		} finally {
			project.delete(true, true, null);
			board.descendants().forEach(ProcessHandle::destroy);
			board.destroy();
		}
	}

	@Test
	public void onANeutrinoTargetWithoutPdebugTheLaunchIsRefused() throws Exception {
		StandInTarget stand = StandInTarget.start();
		Path root = stand.root;
		Files.createDirectories(root.resolve("tmp")); //$NON-NLS-1$
		IProject project = UiSupport.project("qdeDebugNto"); //$NON-NLS-1$
		List<ILaunch> before = Arrays.asList(DebugPlugin.getDefault().getLaunchManager().getLaunches());
		List<IStatus> logged = new CopyOnWriteArrayList<>();
		ILogListener log = (status, plugin) -> logged.add(status);
		Platform.addLogListener(log);
		ILaunch launch = null;
		List<ProcessHandle> held = new CopyOnWriteArrayList<>();
		try {
			stand.newTargetProject();
			stand.connect();
			List<Shell> shells = UiSupport.sync(() -> Arrays.asList(Display.getCurrent().getShells()));
			try {
				config(project).launch(ILaunchManager.DEBUG_MODE, null);
				fail();
			} catch (CoreException e) {
				assertEquals("Launching debugger session", e.getStatus().getMessage()); //$NON-NLS-1$
			}
			// the debugger stage's error, logged and shown by the workbench (its dialog is closed)
			assertTrue(UiSupport.waitFor(() -> logged.stream().anyMatch(s -> s.getException() != null
					&& s.getException().getMessage().startsWith("Cannot locate 'pdebug' binary on the target")), 10000)); //$NON-NLS-1$
			UiSupport.sync(() -> UiSupport.waitFor(() -> {
				boolean closed = false;
				for (Shell shell : Display.getCurrent().getShells())
					if (!shells.contains(shell) && shell.isVisible() && shell.getData() instanceof Dialog)
						closed |= ((Dialog) shell.getData()).close();
				return closed;
			}, 5000));
			// the program, started held, never ran; it stays held on the target
			assertTrue(!root.resolve("tmp/hello.out").toFile().exists()); //$NON-NLS-1$
			ProcessHandle.current().children().filter(p -> Arrays.asList(p.info().arguments().orElse(new String[0])).contains(root.toString()))
					.forEach(p -> p.descendants().forEach(held::add));
			for (ILaunch l : DebugPlugin.getDefault().getLaunchManager().getLaunches())
				if (!before.contains(l))
					launch = l;
		} finally {
			Platform.removeLogListener(log);
			cleanUp(launch, project, stand);
		}
		// until the target stops, which ends it
		assertTrue(held.toString(), !held.isEmpty() && UiSupport.waitFor(() -> held.stream().noneMatch(ProcessHandle::isAlive), 10000));
	}
}
