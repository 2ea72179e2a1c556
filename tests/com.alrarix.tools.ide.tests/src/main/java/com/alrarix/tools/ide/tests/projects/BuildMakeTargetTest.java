/*
 * Tests a handler that lists a project's make targets in a dialog and builds the one chosen. The
 * target helper creates and registers targets, run opens the dialog with a hand-built context and
 * passes it to an inspector, press clicks a button by its label, and buildConsole reads the build
 * console's text. The first test picks "two". It checks that the name is stored as a persistent
 * property, that make produced two.out, and that a second opening preselects "two". The second
 * test configures a QCC make project and builds install and hinstall one after another. It checks
 * each rule's output file and echo line, and that the default rule all never ran.
 */
package com.alrarix.tools.ide.tests.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.remotepackage.ui.ConfigMakefileProjects;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.projects.ui.internal.build.actions.OpenBuildProjectMakeTargetDialogHandler;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.dialogs.ListDialog;
import org.junit.After;
import org.junit.Test;

/**
 * The make target picked in the dialog is built with make and remembered on the project,
 * and the dialog preselects it the next time.
 */
public class BuildMakeTargetTest {

	/**
	 * Assigned by each test before anything can fail, so tearDown deletes the project on every
	 * outcome.
	 */
	private IProject project;

	@After
	public void tearDown() throws Exception {
		if (project != null)
			project.delete(true, true, null);
	}

	/**
	 * Takes the first builder id the manager reports for this project; the test on the QCC project
	 * asserts which builder that is.
	 */
	private IMakeTarget target(IMakeTargetManager manager, String name) throws Exception {
		IMakeTarget target = manager.createTarget(project, name, manager.getTargetBuilders(project)[0]);
		// The build target is the make rule name, so the Makefile must have a rule of the same
		// name.
		target.setBuildAttribute(IMakeTarget.BUILD_TARGET, name);
		// Only a registered target appears in the dialog.
		manager.addTarget(project, target);
		return target;
	}

	/** Runs the handler on the project; the inspector sees the target dialog before it closes. */
	private void run(java.util.function.Consumer<ListDialog> inspector) throws Exception {
		// The project serves as default variable and current selection, and the active window's
		// shell serves as parent; this stands in for the context a command invocation would
		// supply.
		UiSupport.closingDialogs(() -> {
			EvaluationContext context = new EvaluationContext(null, project);
			context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(project));
			context.addVariable(ISources.ACTIVE_SHELL_NAME, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			return new OpenBuildProjectMakeTargetDialogHandler().execute(new ExecutionEvent(null, Map.of(), null, context));
		}, dialog -> inspector.accept((ListDialog) dialog));
	}

	/**
	 * Throws NoSuchElementException if no button has exactly this label.
	 */
	private static void press(ListDialog dialog, String label) {
		UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().equals(label)).findFirst().get()
				.notifyListeners(SWT.Selection, null);
	}

	/**
	 * Returns the text of the console named "C/C++ Build Console".
	 */
	private static String buildConsole() {
		for (IConsole c : ConsolePlugin.getDefault().getConsoleManager().getConsoles())
			if (c.getName().equals("C/C++ Build Console")) //$NON-NLS-1$
				return ((TextConsole) c).getDocument().get();
		// No such console may exist yet before the first build; the empty string lets waitFor
		// conditions keep polling instead of throwing.
		return ""; //$NON-NLS-1$
	}

	@Test
	public void pickedTargetIsBuiltAndPreselectedNextTime() throws Exception {
		project = UiSupport.project("maketargets", "org.eclipse.cdt.make.core.makeBuilder"); //$NON-NLS-1$ //$NON-NLS-2$
		// Each rule touches its own output file, so the file appearing proves that this rule, and
		// no other, ran.
		project.getFile("Makefile").create(new ByteArrayInputStream("one:\n\ttouch one.out\ntwo:\n\ttouch two.out\n" //$NON-NLS-1$ //$NON-NLS-2$
				.getBytes(StandardCharsets.UTF_8)), true, null);
		IMakeTargetManager manager = MakeCorePlugin.getDefault().getTargetManager();
		target(manager, "one"); //$NON-NLS-1$
		IMakeTarget two = target(manager, "two"); //$NON-NLS-1$
		run(dialog -> {
			// The viewer's elements are the IMakeTarget objects themselves, so the one returned by
			// target can be selected directly.
			dialog.getTableViewer().setSelection(new StructuredSelection(two));
			press(dialog, "OK"); //$NON-NLS-1$
		});
		// Checked at once, while two.out is polled for up to 30 seconds, since the build itself
		// may finish later.
		assertEquals("two", project.getPersistentProperty(OpenBuildProjectMakeTargetDialogHandler.LAST_SELECTED_MAKE_TARGET)); //$NON-NLS-1$
		assertTrue(UiSupport.waitFor(() -> project.getLocation().append("two.out").toFile().exists(), 30000)); //$NON-NLS-1$
		// An array holder, because the lambda cannot assign a local variable.
		Object[] selected = new Object[1];
		run(dialog -> {
			// The first selected element when the dialog opens is the preselection; Cancel then
			// closes it without building anything.
			selected[0] = dialog.getTableViewer().getStructuredSelection().getFirstElement();
			press(dialog, "Cancel"); //$NON-NLS-1$
		});
		assertEquals("two", ((IMakeTarget) selected[0]).getName()); //$NON-NLS-1$
	}

	/** The targets of a make project of the QCC tool chain (managed make builder) run their own rule. */
	@Test
	public void managedBuilderTargetsRunTheirOwnRule() throws Exception {
		project = UiSupport.project("qccmaketargets"); //$NON-NLS-1$
		new ConfigMakefileProjects(null, null, List.of(project), null, null, project.getLocation().toOSString())
				.configProject(project, new NullProgressMonitor());
		// all is the first rule, so a bare make would build all.out; install and hinstall share
		// one recipe that echoes "made $@" and touches $@.out, so each build proves by its own
		// file and console line that make got that name.
		project.getFile("Makefile").create(new ByteArrayInputStream("all:\n\ttouch all.out\ninstall hinstall:\n\t@echo made $@\n\ttouch $@.out\n" //$NON-NLS-1$ //$NON-NLS-2$
				.getBytes(StandardCharsets.UTF_8)), true, null);
		IMakeTargetManager manager = MakeCorePlugin.getDefault().getTargetManager();
		// Confirms the configured project uses the managed-make target builder, which the target
		// helper then takes as builder index 0.
		assertEquals("org.eclipse.cdt.build.MakeTargetBuilder", manager.getTargetBuilders(project)[0]); //$NON-NLS-1$
		// Each target is created just before its own run, so the second dialog lists both targets.
		for (String name : List.of("install", "hinstall")) { //$NON-NLS-1$ //$NON-NLS-2$
			IMakeTarget target = target(manager, name);
			run(dialog -> {
				dialog.getTableViewer().setSelection(new StructuredSelection(target));
				press(dialog, "OK"); //$NON-NLS-1$
			});
			// The target name is the failure message, so a failure shows which rule did not run.
			assertTrue(name, UiSupport.waitFor(() -> project.getLocation().append(name + ".out").toFile().exists(), 30000)); //$NON-NLS-1$
			// The console text is the failure message, showing what make printed instead.
			assertTrue(buildConsole(), UiSupport.waitFor(() -> buildConsole().contains("made " + name), 10000)); //$NON-NLS-1$
		}
		// No build fell back to the default rule.
		assertFalse(project.getLocation().append("all.out").toFile().exists()); //$NON-NLS-1$
	}
}
