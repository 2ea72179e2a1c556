package com.alrarix.tools.ide.tests.targetmore;

import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.terminal.Activator;
import com.alrarix.tools.ide.terminal.actions.ShellAction;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.tm.internal.terminal.view.TerminalView;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.PartSite;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Open Shell on the system element of a connected stand-in target opens a terminal view
 * whose telnet connection goes to the target's host on the port of the terminal plug-in's
 * telnetPort preference (23 when unset), and what is typed there runs in the target's shell.
 */
@SuppressWarnings("restriction")
public class TargetShellTest {

	private static StandInTarget target;
	private static IProject project;
	private static ITargetConnection connection;

	@BeforeClass
	public static void connectTarget() throws Exception {
		target = StandInTarget.start();
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(target.host);
		target.newTargetProject();
		// the action takes only a connected target: wait for the registry's connection and connect it
		connection = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host);
		connection.connect(new NullProgressMonitor(), 10000);
		// isConnected is polled for up to 10 seconds after connect returns.
		assertTrue(UiSupport.waitFor(connection::isConnected, 10000));
	}

	@AfterClass
	public static void dropTarget() throws Exception {
		try {
			if (connection != null)
				connection.disconnect(new NullProgressMonitor());
			if (project != null && project.exists())
				project.delete(true, true, null);
		} finally {
			target.stop();
		}
	}

	/** Runs Open Shell on the target's system element and returns the terminal view it opened. */
	private static TerminalView openShell() throws Exception {
		ShellAction shell = new ShellAction();
		// The empty Action only gives selectionChanged an IAction to enable or disable, and its
		// isEnabled then shows what ShellAction decided.
		Action action = new Action() {
		};
		shell.selectionChanged(action, new StructuredSelection(connection.getTargetModel().getSystem()));
		assertTrue(action.isEnabled());
		return UiSupport.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			shell.run(action);
			// Right after run, the active part is taken to be the terminal view the action opened.
			return (TerminalView) page.getActivePart();
		});
	}

	private static boolean described(TerminalView view, String text) throws Exception {
		// Polls on the UI thread for up to 10 seconds and returns false if the description never
		// contains the text.
		return UiSupport.sync(() -> UiSupport.waitFor(() -> view.getContentDescription().contains(text), 10000));
	}

	@Test
	public void shellRunsOnTheTelnetPortOfThePreference() throws Exception {
		IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode(Activator.PLUGIN_ID);
		File jar = new File(Platform.getInstallLocation().getURL().getPath(), "plugins").listFiles((dir, name) -> name.startsWith("target-stand-in"))[0]; //$NON-NLS-1$ //$NON-NLS-2$
		Process peer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", jar.getPath(), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				"com.alrarix.tools.target.standin.ShellPeer", "--port", "0", "--root", target.root.toString()).start(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		TerminalView telnet = null, shell = null;
		try {
			String port = new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine().replaceAll(".*:(\\d+),.*", "$1"); //$NON-NLS-1$ //$NON-NLS-2$
			// unset, the telnet port is 23
			telnet = openShell();
			// The trailing space makes the check match port 23 exactly, so a port like 2323 would
			// not pass.
			assertTrue(telnet.getContentDescription(), described(telnet, target.host + ":23 ")); //$NON-NLS-1$
			// Set in the instance scope, the preference is read by the next Open Shell.
			preferences.put("telnetPort", port); //$NON-NLS-1$
			shell = openShell();
			assertTrue(shell.getContentDescription(), described(shell, target.host + ":" + port + " (connected)")); //$NON-NLS-1$ //$NON-NLS-2$
			// shell is assigned more than once, so the lambda needs this effectively final copy.
			TerminalView view = shell;
			String output = UiSupport.sync(() -> {
				StyledText text = UiSupport.find((Composite) ((PartSite) view.getSite()).getModel().getWidget(), StyledText.class).get(0);
				for (char c : "pwd\r".toCharArray()) { //$NON-NLS-1$
					Event key = new Event();
					key.character = c;
					text.notifyListeners(SWT.KeyDown, key);
				}
				// This wait's result is not checked here; the returned text is asserted below
				// instead.
				UiSupport.waitFor(() -> text.getText().contains(target.root.toString()), 10000);
				return text.getText();
			});
			assertTrue(output, output.contains(target.root.toString()));
		} finally {
			// The cleanup runs even when an assertion fails, so no preference, peer process or
			// view outlives the test.
			preferences.remove("telnetPort"); //$NON-NLS-1$
			peer.destroy();
			// Views are hidden on the UI thread, and a view stays null and is skipped when its
			// openShell call failed.
			for (TerminalView view : Arrays.asList(telnet, shell))
				if (view != null)
					UiSupport.sync(() -> {
						view.getSite().getPage().hideView(view);
						return null;
					});
		}
	}
}
