package com.alrarix.tools.ide.tests;

import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.fsys.core.FsysTargetResource;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.qconn.internal.filesystem.core.QconnFileManager;
import com.alrarix.tools.ide.target.qconn.internal.ui.wizards.NewQconnTargetWizard;
import com.alrarix.tools.utils.target.TargetServiceFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * The target stand-in the IDE is laid out with (stubs/target), started for a test on a free port of
 * the loopback interface, serving a fresh temporary folder as the target's root.
 */
public final class StandInTarget {

	public final String host = InetAddress.getLoopbackAddress().getHostAddress();
	public final int port;
	public final Path root;
	private final Process process;

	private StandInTarget(int port, Path root, Process process) {
		this.port = port;
		this.root = root;
		this.process = process;
	}

	public static StandInTarget start() throws Exception {
		return start(new String[0]);
	}

	/** Started with more options of the stand-in (e.g. "--os", "linux"). */
	public static StandInTarget start(String... options) throws Exception {
		File[] jars = new File(Platform.getInstallLocation().getURL().getPath(), "plugins").listFiles((dir, name) -> name.startsWith("target-stand-in")); //$NON-NLS-1$ //$NON-NLS-2$
		Path root = Files.createTempDirectory("target"); //$NON-NLS-1$
		// port 0: the stand-in binds a free port and names it in its first line, once it listens
		List<String> command = new java.util.ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-jar", jars[0].getPath(), "--port", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"0", "--root", root.toString())); //$NON-NLS-1$ //$NON-NLS-2$
		command.addAll(List.of(options));
		Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		Matcher listening = Pattern.compile(":(\\d+),").matcher(String.valueOf(line)); //$NON-NLS-1$
		if (!listening.find()) {
			process.destroy();
			throw new IOException("target stand-in did not start: " + line); //$NON-NLS-1$
		}
		return new StandInTarget(Integer.parseInt(listening.group(1)), root, process);
	}

	/**
	 * Makes a target project for this stand-in with the New QNX Target wizard, as a user would, and
	 * waits until the target registry holds its connection.
	 */
	public void newTargetProject() throws Exception {
		UiSupport.sync(() -> {
			NewQconnTargetWizard wizard = new NewQconnTargetWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				List<Text> texts = UiSupport.find(((WizardPage) dialog.getCurrentPage()).getControl(), Text.class);
				texts.get(1).setText(host);
				texts.get(2).setText(Integer.toString(port));
				boolean[] finished = new boolean[1];
				UiSupport.closingDialogs(() -> finished[0] = wizard.performFinish());
				assertTrue(finished[0]);
			} finally {
				dialog.close();
			}
			return null;
		});
		// the registry takes the project in on the workspace build's PRE_BUILD: wait for the builds
		// under way (an earlier test's can take long) before the one of the project runs
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		assertTrue(UiSupport.waitFor(() -> TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(host) != null, 20000));
		// the IDE keeps one file service per target name: one an earlier, stopped target of this name
		// left fails its first use, so it is let go (the next use opens one to this target)
		try {
			TargetServiceFile files = QconnFileManager.getDefault().getFileService(host);
			try {
				files.stat("/"); //$NON-NLS-1$
			} catch (IOException e) {
				files.dispose();
			}
		} catch (IOException e) {
			// none kept, and the target not yet connected
		}
	}

	/** Connects the IDE to this target, as its first use does, and waits until it is connected. */
	public void connect() throws Exception {
		com.alrarix.tools.ide.target.core.ITargetConnection connection = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(host);
		connection.connect(new org.eclipse.core.runtime.NullProgressMonitor(), 10000);
		assertTrue(UiSupport.waitFor(connection::isConnected, 10000));
	}

	public void stop() throws Exception {
		// the target file system keeps its service to a target per project of the target's name: it
		// lets go of this one, as once a target stops answering
		UiSupport.sync(() -> {
			new FsysTargetResource(ResourcesPlugin.getWorkspace().getRoot().getProject(host)).dispose();
			return null;
		});
		process.destroy();
		try (java.util.stream.Stream<Path> files = Files.walk(root)) {
			files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
	}
}
