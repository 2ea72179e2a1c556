package com.alrarix.tools.ide.tests.targettools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.console.core.ConsolePlugin;
import com.alrarix.tools.ide.console.ui.PhotonAction;
import com.alrarix.tools.ide.console.ui.ShellAction;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IObjectActionDelegate;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The actions on the system element of a connected stand-in target
 * that start host programs with the Console preferences: the remote display (the console
 * plug-in's and its twin in the target UI plug-in) runs the program of the path setting with the
 * target's host, the display port and attach settings, and is off without that setting on this
 * host; the telnet shell runs the host telnet command with the target's host and the telnet port
 * setting, here a client that runs a command in the stand-in's shell.
 */
public class TargetConsoleActionsTest {

	private static StandInTarget target;
	private static IProject project;
	private static ITargetConnection connection;
	private static Path dir;
	private static final IPreferenceStore store = ConsolePlugin.getDefault().getPreferenceStore();

	@BeforeClass
	public static void connectTarget() throws Exception {
		target = StandInTarget.start();
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(target.host);
		target.newTargetProject();
		connection = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host);
		connection.connect(new NullProgressMonitor(), 10000);
		assertTrue(UiSupport.waitFor(connection::isConnected, 10000));
		dir = Files.createTempDirectory("hostprograms"); //$NON-NLS-1$
	}

	@AfterClass
	public static void dropTarget() throws Exception {
		try {
			for (String key : new String[] { "QNX_CONSOLE_PHINDOWS_PATH", "QNX_CONSOLE_PHINDOWS_PORT", "QNX_CONSOLE_PHOTON_ATTACH", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					"QNX_HOST_TELNET_CMD", "QNX_HOST_TELNET_PORT" }) //$NON-NLS-1$ //$NON-NLS-2$
				store.setToDefault(key);
			if (connection != null)
				connection.disconnect(new NullProgressMonitor());
			if (project != null && project.exists())
				project.delete(true, true, null);
			try (java.util.stream.Stream<Path> files = Files.walk(dir)) {
				files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		} finally {
			target.stop();
		}
	}

	/** A shell script in the test folder, executable. */
	private static String script(String name, String text) throws Exception {
		File file = Files.write(dir.resolve(name), text.getBytes()).toFile();
		file.setExecutable(true);
		return file.getPath();
	}

	/** Gives the action the target's system element; runs it when enabled and returns the messages it showed. */
	private static List<String> run(IObjectActionDelegate delegate, boolean enabled) throws Exception {
		List<String> messages = new java.util.ArrayList<>();
		Action action = new Action() {
		};
		delegate.selectionChanged(action, new StructuredSelection(connection.getTargetModel().getSystem()));
		assertEquals(enabled, action.isEnabled());
		if (enabled)
			UiSupport.closingDialogs(() -> {
				delegate.run(action);
				return null;
			}, dialog -> UiSupport.find(dialog.getShell(), Label.class).forEach(label -> messages.add(label.getText())));
		return messages;
	}

	/** Waits for the file the host program writes and returns its text. */
	private static String written(Path file) throws Exception {
		assertTrue(file + " written", UiSupport.waitFor(() -> file.toFile().length() > 0, 15000)); //$NON-NLS-1$
		Thread.sleep(200);
		return new String(Files.readAllBytes(file)).trim();
	}

	@Test
	public void remoteDisplayRunsTheProgramOfThePathSetting() throws Exception {
		Path args = dir.resolve("args"); //$NON-NLS-1$
		store.setValue("QNX_CONSOLE_PHINDOWS_PATH", script("display", "#!/bin/sh\necho \"$@\" > " + args + "\n")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		store.setValue("QNX_CONSOLE_PHINDOWS_PORT", "4868"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setValue("QNX_CONSOLE_PHOTON_ATTACH", true); //$NON-NLS-1$
		// The console plug-in's action
		assertEquals("[]", run(new PhotonAction(), true).toString()); //$NON-NLS-1$
		assertEquals("-t" + target.host + ":4868 -n/dev/photon", written(args)); //$NON-NLS-1$ //$NON-NLS-2$
		Files.delete(args);
		// The target UI plug-in's twin reads the same settings; no port leaves it off
		store.setValue("QNX_CONSOLE_PHINDOWS_PORT", "none"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setValue("QNX_CONSOLE_PHOTON_ATTACH", false); //$NON-NLS-1$
		assertEquals("[]", run(new com.alrarix.tools.ide.target.internal.ui.actions.PhotonAction(), true).toString()); //$NON-NLS-1$
		assertEquals("-t" + target.host, written(args)); //$NON-NLS-1$
		// no program named: this host has no display program of its own
		store.setToDefault("QNX_CONSOLE_PHINDOWS_PATH"); //$NON-NLS-1$
		run(new PhotonAction(), false);
		run(new com.alrarix.tools.ide.target.internal.ui.actions.PhotonAction(), false);
	}

	@Test
	public void telnetShellRunsOnThePortSetting() throws Exception {
		File jar = new File(Platform.getInstallLocation().getURL().getPath(), "plugins").listFiles((d, name) -> name.startsWith("target-stand-in"))[0]; //$NON-NLS-1$ //$NON-NLS-2$
		Process peer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", jar.getPath(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"com.alrarix.tools.target.standin.ShellPeer", "--port", "0", "--root", target.root.toString()).start(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		try {
			String port = new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine().replaceAll(".*:(\\d+),.*", "$1"); //$NON-NLS-1$ //$NON-NLS-2$
			Path out = dir.resolve("shell"); //$NON-NLS-1$
			// a telnet client of this host: host and port as its arguments, runs pwd in the shell
			store.setValue("QNX_HOST_TELNET_CMD", script("telnet", "#!/bin/bash\nexec 3<>/dev/tcp/$1/$2\nprintf 'pwd\\n' >&3\ncat <&3 > " + out //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "\n")); //$NON-NLS-1$
			store.setValue("QNX_HOST_TELNET_PORT", port); //$NON-NLS-1$
			assertEquals("[]", run(new ShellAction(), true).toString()); //$NON-NLS-1$
			assertTrue(UiSupport.waitFor(() -> {
				try {
					return new String(Files.readAllBytes(out)).contains(target.root.toString());
				} catch (java.io.IOException e) {
					return false;
				}
			}, 15000));
		} finally {
			peer.destroy();
		}
	}
}
