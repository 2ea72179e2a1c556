package com.alrarix.tools.ide.tests;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * Runs when the IDE is started with -Dide.tests.report=FILE: checks the project's bundles, runs the
 * in-platform test classes of this bundle inside the running workbench, writes one line per result
 * to FILE ("PASS name", "FAIL name: message") and closes the workbench.
 */
public class TestRunnerStartup implements IStartup {

	/** Attributes of plugin.xml elements whose value names a class of the contributing bundle. */
	private static final List<String> CLASS_ATTRIBUTES = List.of("class", "defaultHandler", "contentProvider", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"labelProvider", "delegate", "factoryClass", "actionProvider", "describer"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$

	/** Titles of the dialogs the start-up checks opened, which the runner closed. */
	public static final List<String> STARTUP_DIALOGS = Collections.synchronizedList(new ArrayList<>());

	/** Whether the start-up checks have run and ended (the first test waits for them, for up to a minute). */
	private static volatile boolean startupChecked;

	@Override
	public void earlyStartup() {
		String report = System.getProperty("ide.tests.report"); //$NON-NLS-1$
		if (report == null)
			return;
		Display.getDefault().asyncExec(() -> closeStartupDialogs(false));
		// a launch that starts or stops in a debugger asks whether to switch perspective, with a
		// modal prompt that no test answers: the run never switches
		org.eclipse.core.runtime.preferences.IEclipsePreferences debugUi = org.eclipse.core.runtime.preferences.InstanceScope.INSTANCE
				.getNode("org.eclipse.debug.ui"); //$NON-NLS-1$
		debugUi.put("org.eclipse.debug.ui.switch_to_perspective", "never"); //$NON-NLS-1$ //$NON-NLS-2$
		debugUi.put("org.eclipse.debug.ui.switch_perspective_on_suspend", "never"); //$NON-NLS-1$ //$NON-NLS-2$
		List<String> lines = Collections.synchronizedList(new ArrayList<>());
		try {
			checkBundles(lines);
			runTests(lines);
		} catch (Throwable t) {
			lines.add("FAIL runner: " + t); //$NON-NLS-1$
		}
		try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(Paths.get(report), StandardCharsets.UTF_8))) {
			lines.forEach(out::println);
		} catch (IOException e) {
			e.printStackTrace();
		}
		Display.getDefault().asyncExec(TestRunnerStartup::closeWorkbench);
	}

	/** Closes the workbench once no dialog is open, closing the ones a start-up job opens meanwhile (for up to 5 s). */
	private static void closeWorkbench() {
		closeWorkbench(10);
	}

	private static void closeWorkbench(int tries) {
		boolean dialogs = false;
		for (Shell shell : Display.getCurrent().getShells()) {
			if (!shell.isDisposed() && shell.isVisible() && shell.getData() instanceof org.eclipse.jface.dialogs.Dialog) {
				((org.eclipse.jface.dialogs.Dialog) shell.getData()).close();
				dialogs = true;
			}
		}
		if (dialogs && tries > 0)
			Display.getCurrent().timerExec(500, () -> closeWorkbench(tries - 1));
		else if (!PlatformUI.getWorkbench().close())
			System.err.println("The workbench refused to close"); //$NON-NLS-1$
	}

	/**
	 * While the start-up checks of qde.ui run (its "Initial state verification" job, started with the
	 * bundle, whose licence dialogs the licence stand-in always opens), their dialogs are closed as a
	 * user would close them, whichever test runs then; stops once the checks are done.
	 */
	private static void closeStartupDialogs(boolean seen) {
		boolean checking = false;
		for (org.eclipse.core.runtime.jobs.Job job : org.eclipse.core.runtime.jobs.Job.getJobManager().find(null))
			checking |= "Initial state verification".equals(job.getName()) && job.getState() == org.eclipse.core.runtime.jobs.Job.RUNNING; //$NON-NLS-1$
		for (Shell shell : checking ? Display.getCurrent().getShells() : new Shell[0]) {
			if (!shell.isDisposed() && shell.isVisible() && shell.getData() instanceof org.eclipse.jface.dialogs.Dialog) {
				STARTUP_DIALOGS.add(shell.getText());
				((org.eclipse.jface.dialogs.Dialog) shell.getData()).close();
			}
		}
		boolean running = checking;
		if (!seen || running)
			Display.getCurrent().timerExec(100, () -> closeStartupDialogs(seen || running));
		else
			startupChecked = true;
	}

	/** A project bundle is one built by this project: its location is a snapshot jar of the build. */
	static boolean isProjectBundle(Bundle b) {
		return b.getLocation().contains("-SNAPSHOT.jar") && b != FrameworkUtil.getBundle(TestRunnerStartup.class); //$NON-NLS-1$
	}

	private void checkBundles(List<String> lines) {
		Bundle self = FrameworkUtil.getBundle(getClass());
		for (Bundle b : self.getBundleContext().getBundles()) {
			if (!isProjectBundle(b))
				continue;
			String name = "start " + b.getSymbolicName(); //$NON-NLS-1$
			boolean fragment = b.getHeaders().get("Fragment-Host") != null; //$NON-NLS-1$
			try {
				if (b.getState() == Bundle.INSTALLED)
					throw new IllegalStateException("not resolved"); //$NON-NLS-1$
				if (!fragment)
					b.start(Bundle.START_TRANSIENT);
				lines.add("PASS " + name); //$NON-NLS-1$
			} catch (Throwable t) {
				lines.add("FAIL " + name + ": " + t); //$NON-NLS-1$ //$NON-NLS-2$
			}
			if (!fragment)
				checkPluginXml(b, lines);
		}
	}

	private void checkPluginXml(Bundle b, List<String> lines) {
		URL xml = b.getEntry("plugin.xml"); //$NON-NLS-1$
		if (xml == null)
			return;
		List<String> missing = new ArrayList<>();
		int count = 0;
		try (InputStream in = xml.openStream()) {
			NodeList all = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("*"); //$NON-NLS-1$
			for (int i = 0; i < all.getLength(); i++) {
				NamedNodeMap attrs = ((Element) all.item(i)).getAttributes();
				for (int j = 0; j < attrs.getLength(); j++) {
					if (!CLASS_ATTRIBUTES.contains(attrs.item(j).getNodeName()))
						continue;
					String cls = attrs.item(j).getNodeValue().split(":")[0].trim(); //$NON-NLS-1$
					if (cls.isEmpty() || !cls.contains(".")) //$NON-NLS-1$
						continue;
					count++;
					try {
						b.loadClass(cls);
					} catch (Throwable t) {
						missing.add(cls + " (" + t + ")"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
			}
			String name = "plugin.xml classes of " + b.getSymbolicName() + " (" + count + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			lines.add(missing.isEmpty() ? "PASS " + name : "FAIL " + name + ": " + missing); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (Exception e) {
			lines.add("FAIL plugin.xml of " + b.getSymbolicName() + ": " + e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private void runTests(List<String> lines) throws ClassNotFoundException {
		Bundle self = FrameworkUtil.getBundle(getClass());
		String only = System.getProperty("ide.tests.only"); //$NON-NLS-1$
		List<Class<?>> classes = new ArrayList<>();
		Enumeration<URL> entries = self.findEntries("/com/alrarix", "*Test.class", true); //$NON-NLS-1$ //$NON-NLS-2$
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			String cls = path.substring(1, path.length() - ".class".length()).replace('/', '.'); //$NON-NLS-1$
			if (only == null || java.util.regex.Pattern.compile(only).matcher(cls).find())
				classes.add(self.loadClass(cls));
		}
		for (int i = 0; i < 600 && !startupChecked; i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		JUnitCore core = new JUnitCore();
		core.addListener(new RunListener() {
			private final List<Description> failed = new ArrayList<>();

			@Override
			public void testFailure(Failure failure) {
				failed.add(failure.getDescription());
				lines.add("FAIL " + failure.getDescription().getDisplayName() + ": " + failure.getTrace().replace('\n', ' ')); //$NON-NLS-1$ //$NON-NLS-2$
			}

			@Override
			public void testFinished(Description description) {
				if (!failed.contains(description))
					lines.add("PASS " + description.getDisplayName()); //$NON-NLS-1$
			}
		});
		core.run(classes.toArray(new Class<?>[0]));
	}
}
