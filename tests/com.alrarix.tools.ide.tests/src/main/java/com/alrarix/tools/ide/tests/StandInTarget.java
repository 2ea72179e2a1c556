package com.alrarix.tools.ide.tests;

import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.qconn.internal.ui.wizards.NewQconnTargetWizard;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.eclipse.core.runtime.Platform;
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
		File[] jars = new File(Platform.getInstallLocation().getURL().getPath(), "plugins").listFiles((dir, name) -> name.startsWith("target-stand-in")); //$NON-NLS-1$ //$NON-NLS-2$
		Path root = Files.createTempDirectory("target"); //$NON-NLS-1$
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-jar", jars[0].getPath(), "--port", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				Integer.toString(port), "--root", root.toString()).inheritIO().start(); //$NON-NLS-1$
		StandInTarget target = new StandInTarget(port, root, process);
		for (int i = 0; i < 100; i++) {
			try (Socket probe = new Socket(target.host, port)) {
				break;
			} catch (IOException notYet) {
				Thread.sleep(100);
			}
		}
		return target;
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
		assertTrue(UiSupport.waitFor(() -> TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(host) != null, 20000));
	}

	public void stop() throws IOException {
		process.destroy();
		try (java.util.stream.Stream<Path> files = Files.walk(root)) {
			files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
		}
	}
}
