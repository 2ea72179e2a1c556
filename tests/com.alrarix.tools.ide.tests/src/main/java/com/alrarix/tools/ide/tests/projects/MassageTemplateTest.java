package com.alrarix.tools.ide.tests.projects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.remotepackage.ui.ConfigMakefileProjects;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.projects.ui.internal.massage.actions.RunMassageTemplateCommandHandler;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.junit.After;
import org.junit.Test;

/**
 * The "Staging" massage template run on a project through its command: the
 * massage wizard shows the staging action's controls, and finishing it makes the stage folder and
 * qconf-override.mk, which go to svn:ignore in a working copy; on a C project QCONF_OVERRIDE names
 * the makefile in each build configuration of the project's saved settings.
 * Staging artefacts, the massage wizard, the run-template command.
 */
public class MassageTemplateTest {

	private static final String COMMAND = "com.alrarix.tools.projects.ui.massage.actions.RunMassageTemplateCommand"; //$NON-NLS-1$
	private static final String TEMPLATE = "com.alrarix.tools.projects.core.massage.template.staging"; //$NON-NLS-1$

	private IProject project;

	@After
	public void tearDown() throws Exception {
		if (project != null)
			project.delete(true, true, null);
	}

	/** Runs the command on the project; the inspector sees the massage wizard before it closes. */
	private void runTemplate(java.util.function.Consumer<WizardDialog> inspector) throws Exception {
		UiSupport.closingDialogs(() -> {
			Command command = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand(COMMAND);
			EvaluationContext context = new EvaluationContext(null, project);
			context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(project));
			context.addVariable(ISources.ACTIVE_SHELL_NAME, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			return new RunMassageTemplateCommandHandler()
					.execute(new ExecutionEvent(command, Map.of(RunMassageTemplateCommandHandler.PARAM_TEMPLATE, TEMPLATE), null, context));
		}, dialog -> inspector.accept((WizardDialog) dialog));
	}

	private static Button button(Dialog dialog, String text) {
		return UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
	}

	@Test
	public void stagingTemplateMakesStageFolderAndOverrideMakefile() throws Exception {
		project = UiSupport.project("massage"); //$NON-NLS-1$
		runTemplate(dialog -> {
			// this project is neither a C project nor under SVN: only the folder and the makefile
			button(dialog, "Add QCONF_OVERRIDE to project environment").setSelection(false); //$NON-NLS-1$
			button(dialog, "Add staging artifacts to svn:ignore").setSelection(false); //$NON-NLS-1$
			button(dialog, "&Finish").notifyListeners(SWT.Selection, null); //$NON-NLS-1$
		});
		assertTrue(project.getFolder("stage").exists()); //$NON-NLS-1$
		IFile makefile = project.getFile("qconf-override.mk"); //$NON-NLS-1$
		try (InputStream in = makefile.getContents()) {
			assertEquals("USE_INSTALL_ROOT=1\nINSTALL_ROOT_nto=" + project.getFolder("stage").getLocation().toPortableString() + "\n", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					new String(in.readAllBytes(), StandardCharsets.UTF_8).replace(System.lineSeparator(), "\n")); //$NON-NLS-1$
		}
	}

	@Test
	public void stagingTemplateSetsQconfOverrideInTheProjectsSettings() throws Exception {
		project = UiSupport.project("massage"); //$NON-NLS-1$
		// a make project on the QCC tool-chain, as the package import makes it
		new ConfigMakefileProjects(null, null, List.of(project), null, null, project.getLocation().toOSString())
				.configProject(project, new NullProgressMonitor());
		runTemplate(dialog -> {
			button(dialog, "Add staging artifacts to svn:ignore").setSelection(false); //$NON-NLS-1$
			button(dialog, "&Finish").notifyListeners(SWT.Selection, null); //$NON-NLS-1$
		});
		// in each configuration of the settings the IDE reads again when it starts
		String makefile = project.getFile("qconf-override.mk").getLocation().toOSString(); //$NON-NLS-1$
		String settings = new String(Files.readAllBytes(project.getFile(".cproject").getLocation().toFile().toPath()), StandardCharsets.UTF_8); //$NON-NLS-1$
		int configurations = CoreModel.getDefault().getProjectDescription(project, false).getConfigurations().length;
		assertTrue(settings, configurations > 0);
		assertEquals(settings, configurations, settings.split("name=\"QCONF_OVERRIDE\"", -1).length - 1); //$NON-NLS-1$
		assertTrue(settings, settings.contains("value=\"" + makefile + "\"")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Runs a command and returns its output; fails on a non-zero exit. */
	private static String run(String... command) throws Exception {
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, 0, process.waitFor());
		return out;
	}

	@Test
	public void stagingArtifactsOfAWorkingCopyGoToSvnIgnore() throws Exception {
		Path repository = Files.createTempDirectory("massage"); //$NON-NLS-1$
		try {
			run("svnadmin", "create", repository.toString()); //$NON-NLS-1$ //$NON-NLS-2$
			project = UiSupport.project("massage"); //$NON-NLS-1$
			run("svn", "checkout", "-q", repository.toUri().toString(), project.getLocation().toOSString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			runTemplate(dialog -> {
				button(dialog, "Add QCONF_OVERRIDE to project environment").setSelection(false); //$NON-NLS-1$
				button(dialog, "&Finish").notifyListeners(SWT.Selection, null); //$NON-NLS-1$
			});
			assertEquals(List.of("stage", "qconf-override.mk", ".project"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					List.of(run("svn", "propget", "svn:ignore", project.getLocation().toOSString()).trim().split("\\R"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		} finally {
			try (var walk = Files.walk(repository)) {
				walk.sorted(java.util.Comparator.reverseOrder()).map(Path::toFile).forEach(java.io.File::delete);
			}
		}
	}

	@Test
	public void existingStageFolderKeepsTheWizardFromFinishing() throws Exception {
		project = UiSupport.project("massage"); //$NON-NLS-1$
		project.getFolder("stage").create(false, true, null); //$NON-NLS-1$
		String[] error = new String[1];
		boolean[] finish = new boolean[1];
		runTemplate(dialog -> {
			error[0] = dialog.getCurrentPage().getErrorMessage();
			finish[0] = button(dialog, "&Finish").isEnabled(); //$NON-NLS-1$
		});
		assertEquals("Stage directory 'stage' already exists", error[0]); //$NON-NLS-1$
		assertFalse(finish[0]);
		assertFalse(project.getFile("qconf-override.mk").exists()); //$NON-NLS-1$
	}
}
