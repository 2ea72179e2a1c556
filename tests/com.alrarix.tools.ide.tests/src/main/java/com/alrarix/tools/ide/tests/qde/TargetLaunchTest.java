package com.alrarix.tools.ide.tests.qde;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.core.QDELaunchUtils;
import com.alrarix.tools.ide.qde.debug.internal.core.dsf.QDELaunchSessionType;
import com.alrarix.tools.ide.qde.internal.ui.launch.QConnShortcut;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.qconn.internal.ui.wizards.NewQconnTargetWizard;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.ILaunchConfigurationDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * Run mode: the target application launch uploads the project's program to the upload
 * directory of the target it names (stand-in target) and starts it there.
 * QDELaunch and QDELaunchUtils upload and start the program.
 * The launch reads its settings under the IQDELaunchConfigurationConstants keys.
 * Run As > C/C++ Target Application: the shortcut on a project makes its
 * program's configuration as the launch dialog's tabs would (their defaults, the debugger); with
 * no target to run on, the launch says so; once the Main tab names the target (its CPU filter off,
 * which it shows again when reopened), Run As runs the program there. It takes only the project's
 * executables (not its object files): one is taken, among several the user picks, with none it
 * says there are no binaries.
 */
public class TargetLaunchTest {

	@Test
	public void programIsUploadedAndRunOnTheTarget() throws Exception {
		StandInTarget target = StandInTarget.start();
		Files.createDirectories(target.root.resolve("tmp")); //$NON-NLS-1$
		IProject project = UiSupport.project("qdeLaunch"); //$NON-NLS-1$
		ILaunch launch = null;
		try {
			UiSupport.sync(() -> {
				NewQconnTargetWizard wizard = new NewQconnTargetWizard();
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					List<Text> texts = UiSupport.find(((WizardPage) dialog.getCurrentPage()).getControl(), Text.class);
					texts.get(1).setText(target.host);
					texts.get(2).setText(Integer.toString(target.port));
					UiSupport.closingDialogs(() -> wizard.performFinish());
				} finally {
					dialog.close();
				}
				return null;
			});
			ITargetRegistry registry = TargetCorePlugin.getDefault().getTargetRegistry();
			assertTrue(UiSupport.waitFor(() -> registry.getConnectionByName(target.host) != null, 20000));
			registry.getConnectionByName(target.host).connect(new NullProgressMonitor(), 10000);

			// the program: writes a file in its working directory on the target
			File source = project.getLocation().append("hello.c").toFile(); //$NON-NLS-1$
			Files.writeString(source.toPath(), "#include <stdio.h>\nint main(int c, char **v) { FILE *f = fopen(\"hello.out\", \"w\"); " //$NON-NLS-1$
					+ "fprintf(f, \"hello %s\\n\", v[0]); return fclose(f); }\n"); //$NON-NLS-1$
			File exe = project.getLocation().append("hello").toFile(); //$NON-NLS-1$
			assertEquals(0, new ProcessBuilder("gcc", "-g", "-o", exe.getPath(), source.getPath()).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			project.refreshLocal(IProject.DEPTH_INFINITE, null);

			ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch").newInstance(null, "qdeHello"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
			wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "hello"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, target.host);
			// as the upload tab sets them: upload the program under its own name
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true);
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_USE_UNIQ_NAME, false);
			wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, "/tmp"); //$NON-NLS-1$
			// as the debugger tab sets it
			wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "com.alrarix.tools.ide.qde.debug.core.CDebugger"); //$NON-NLS-1$ //$NON-NLS-2$
			launch = wc.launch(ILaunchManager.RUN_MODE, null);
			File uploaded = target.root.resolve("tmp/hello").toFile(); //$NON-NLS-1$
			assertTrue(UiSupport.waitFor(uploaded::exists, 20000));
			File atRoot = target.root.resolve("hello.out").toFile(); //$NON-NLS-1$
			File inTmp = target.root.resolve("tmp/hello.out").toFile(); //$NON-NLS-1$
			assertTrue(UiSupport.waitFor(() -> atRoot.length() > 0 || inTmp.length() > 0, 20000));
			File out = atRoot.length() > 0 ? atRoot : inTmp;
			assertTrue(Files.readString(out.toPath()).startsWith("hello ")); //$NON-NLS-1$
		} finally {
			if (launch != null)
				DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			project.delete(true, true, null);
			// the target project the wizard made, named after the host
			org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot().getProject(target.host).delete(true, true, null);
			target.stop();
		}
	}

	/** A project with a program that writes "hello" and its name into hello.out, in its working directory. */
	private static IProject helloProject(String name) throws Exception {
		IProject project = UiSupport.project(name);
		CProjectNature.addCNature(project, null);
		File source = project.getLocation().append("hello.c").toFile(); //$NON-NLS-1$
		Files.writeString(source.toPath(), "#include <stdio.h>\nint main(int c, char **v) { FILE *f = fopen(\"hello.out\", \"w\"); " //$NON-NLS-1$
				+ "fprintf(f, \"hello %s\\n\", v[0]); return fclose(f); }\n"); //$NON-NLS-1$
		File exe = project.getLocation().append("hello").toFile(); //$NON-NLS-1$
		assertEquals(0, new ProcessBuilder("gcc", "-g", "-o", exe.getPath(), source.getPath()).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		project.refreshLocal(IProject.DEPTH_INFINITE, null);
		return project;
	}

	/** The configurations of the target application type that name the project. */
	private static List<ILaunchConfiguration> configsOf(IProject project) throws Exception {
		List<ILaunchConfiguration> found = new ArrayList<>();
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		for (ILaunchConfiguration c : manager.getLaunchConfigurations(manager.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch"))) //$NON-NLS-1$
			if (project.getName().equals(c.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""))) //$NON-NLS-1$ //$NON-NLS-2$
				found.add(c);
		return found;
	}

	private static void cleanUp(IProject project) throws Exception {
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		for (ILaunch launch : manager.getLaunches())
			if (launch.getLaunchConfiguration() != null && project.getName().equals(launch.getLaunchConfiguration().getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""))) //$NON-NLS-1$ //$NON-NLS-2$
				manager.removeLaunch(launch);
		for (ILaunchConfiguration c : configsOf(project))
			c.delete();
		project.delete(true, true, null);
	}

	/**
	 * Opens the Run Configurations dialog on the configuration; the inspector sees the dialog's shell
	 * before the dialog closes.
	 */
	private static void runConfigurations(ILaunchConfiguration config, java.util.function.Consumer<Shell> inspector) throws Exception {
		UiSupport.closingDialogs(() -> DebugUITools.openLaunchConfigurationDialogOnGroup(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
				new StructuredSelection(config), "org.eclipse.debug.ui.launchGroup.run"), //$NON-NLS-1$
				dialog -> {
					if (dialog instanceof ILaunchConfigurationDialog)
						inspector.accept(dialog.getShell());
				});
	}

	private static Button filterButton(Shell shell) {
		return UiSupport.find(shell, Button.class).stream().filter(b -> b.getText().replace("&", "").equals("Filter targets by the application's CPU")).findFirst().get(); //$NON-NLS-1$
	}

	/** The rows of the Main tab's target list. */
	private static Table targetList(Shell shell) {
		return UiSupport.find(filterButton(shell).getParent(), Table.class).get(0);
	}

	/** A debug launch whose configuration enables the serial port (as the serial Main tab saves it) is a serial session. */
	@Test
	public void serialPortConfigurationDebugsOverSerial() throws Exception {
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch").newInstance(null, "qdeSerial"); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(QDELaunchSessionType.DEBUGRUN, QDELaunchUtils.getSessionType(wc, ILaunchManager.DEBUG_MODE));
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_SERIAL_PORT_ENABLED, true);
		assertEquals(QDELaunchSessionType.DEBUGSERIAL, QDELaunchUtils.getSessionType(wc, ILaunchManager.DEBUG_MODE));
	}

	@Test
	public void shortcutConfigurationRunsOnTheTargetTheMainTabNames() throws Exception {
		IProject project = helloProject("qdeShortcutRun"); //$NON-NLS-1$
		StandInTarget target = null;
		try {
			// no target connected: the shortcut's configuration names none, and the launch says so
			List<String> messages = new java.util.concurrent.CopyOnWriteArrayList<>();
			UiSupport.closingDialogs(() -> {
				new QConnShortcut().launch(new StructuredSelection(project), ILaunchManager.RUN_MODE);
				return UiSupport.waitFor(() -> !messages.isEmpty(), 30000);
			}, dialog -> UiSupport.find(dialog.getShell(), Label.class).forEach(l -> messages.add(l.getText())));
			assertTrue(messages.toString(), messages.contains("Target is not connected")); //$NON-NLS-1$
			// what the tabs give a new configuration, and the debugger of the Debugger tab
			List<ILaunchConfiguration> made = configsOf(project);
			assertEquals(1, made.size());
			ILaunchConfiguration config = made.get(0);
			assertEquals("hello", config.getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals("com.alrarix.tools.ide.qde.debug.core.CDebugger", config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals("qnx", config.getAttribute("org.eclipse.cdt.launch.PLATFFORM", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals("/tmp", config.getAttribute(IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, "")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("", config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, "")); //$NON-NLS-1$ //$NON-NLS-2$

			// on the Main tab, the user shows every target and picks the stand-in
			target = StandInTarget.start();
			Files.createDirectories(target.root.resolve("tmp")); //$NON-NLS-1$
			target.newTargetProject();
			target.connect();
			String host = target.host;
			runConfigurations(config, shell -> {
				Button filter = filterButton(shell);
				filter.setSelection(false);
				filter.notifyListeners(SWT.Selection, null);
				Table targets = targetList(shell);
				for (int i = 0; i < targets.getItemCount(); i++)
					if (targets.getItem(i).getText().startsWith(host + ' '))
						targets.setSelection(i);
				targets.notifyListeners(SWT.Selection, null);
				UiSupport.find(shell, Button.class).stream().filter(b -> b.getText().replace("&", "").equals("Apply")).findFirst().get().notifyListeners(SWT.Selection, null); //$NON-NLS-1$
			});
			assertEquals(host, config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, "")); //$NON-NLS-1$
			// opened again, the tab shows the configuration as it was saved
			List<String> shown = new ArrayList<>();
			runConfigurations(config, shell -> {
				shown.add(Boolean.toString(filterButton(shell).getSelection()));
				for (TableItem item : targetList(shell).getSelection())
					shown.add(item.getText());
			});
			assertEquals(2, shown.size());
			assertEquals("false", shown.get(0)); //$NON-NLS-1$
			assertTrue(shown.get(1), shown.get(1).startsWith(host + ' '));

			// Run As again takes the configuration and runs the program on the target
			File atRoot = target.root.resolve("hello.out").toFile(); //$NON-NLS-1$
			File inTmp = target.root.resolve("tmp/hello.out").toFile(); //$NON-NLS-1$
			List<String> dialogs = UiSupport.closingDialogs(() -> {
				new QConnShortcut().launch(new StructuredSelection(project), ILaunchManager.RUN_MODE);
				return UiSupport.waitFor(() -> atRoot.length() > 0 || inTmp.length() > 0, 30000)
						// the launch ends after the program has started, saving and deleting its temporary copy of the configuration
						&& UiSupport.waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().equals("Launching " + config.getName())), 30000); //$NON-NLS-1$
			});
			assertEquals("[]", dialogs.toString()); //$NON-NLS-1$
			File out = atRoot.length() > 0 ? atRoot : inTmp;
			assertTrue(Files.readString(out.toPath()).startsWith("hello ")); //$NON-NLS-1$
			assertEquals(1, configsOf(project).size());
		} finally {
			cleanUp(project);
			if (target != null) {
				ResourcesPlugin.getWorkspace().getRoot().getProject(target.host).delete(true, true, null);
				target.stop();
			}
		}
	}

	@Test
	public void shortcutTakesOnlyTheProjectsExecutables() throws Exception {
		IProject project = helloProject("qdeShortcutExecutables"); //$NON-NLS-1$
		try {
			File dir = project.getLocation().toFile();
			assertEquals(0, new ProcessBuilder("gcc", "-c", "-o", "hello.o", "hello.c").directory(dir).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			project.refreshLocal(IProject.DEPTH_INFINITE, null);
			List<String> dialogs = new ArrayList<>();
			ILaunchConfiguration[] found = new ILaunchConfiguration[1];
			dialogs.addAll(UiSupport.closingDialogs(() -> found[0] = new QConnShortcut().searchLaunch(new Object[] { project }, ILaunchManager.RUN_MODE)));
			assertEquals("[]", dialogs.toString()); //$NON-NLS-1$
			assertEquals("hello", found[0].getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// two programs of that name: the user picks the one in o-g by its path
			Files.createDirectories(dir.toPath().resolve("o-g")); //$NON-NLS-1$
			Files.copy(dir.toPath().resolve("hello"), dir.toPath().resolve("o-g/hello")); //$NON-NLS-1$ //$NON-NLS-2$
			project.refreshLocal(IProject.DEPTH_INFINITE, null);
			List<String> names = new ArrayList<>();
			dialogs.addAll(UiSupport.closingDialogs(() -> found[0] = new QConnShortcut().searchLaunch(new Object[] { project }, ILaunchManager.RUN_MODE), dialog -> {
				List<Table> lists = UiSupport.find(dialog.getShell(), Table.class);
				// the lists are filled by a job of the dialog
				UiSupport.waitFor(() -> lists.get(1).getItemCount() == 2, 10000);
				for (TableItem item : lists.get(0).getItems())
					names.add(item.getText());
				Table qualifiers = lists.get(1);
				for (int i = 0; i < qualifiers.getItemCount(); i++)
					if (qualifiers.getItem(i).getText().endsWith("/o-g/hello")) //$NON-NLS-1$
						qualifiers.setSelection(i);
				qualifiers.notifyListeners(SWT.Selection, null);
				UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().equals("OK")).findFirst().get().notifyListeners(SWT.Selection, null); //$NON-NLS-1$
			}));
			assertEquals("[Application Launcher]", dialogs.toString()); //$NON-NLS-1$
			assertEquals("[hello]", names.toString()); //$NON-NLS-1$
			assertEquals("o-g/hello", found[0].getAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// only the object file: no binaries, no configuration
			project.getFile("hello").delete(true, null); //$NON-NLS-1$
			project.getFolder("o-g").delete(true, null); //$NON-NLS-1$
			List<String> messages = new ArrayList<>();
			UiSupport.closingDialogs(() -> found[0] = new QConnShortcut().searchLaunch(new Object[] { project }, ILaunchManager.RUN_MODE),
					dialog -> UiSupport.find(dialog.getShell(), Label.class).forEach(l -> messages.add(l.getText())));
			assertEquals(null, found[0]);
			assertTrue(messages.toString(), messages.contains("Launch failed: no binaries.")); //$NON-NLS-1$
			assertEquals(2, configsOf(project).size());
		} finally {
			cleanUp(project);
		}
	}
}
