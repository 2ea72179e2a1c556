/*
 * Creates a workspace C++ device project by driving the new-project wizard on the UI thread, then
 * writes a fixed application descriptor into it so tests start from known assets. create waits for
 * background jobs to go idle and fills in the project name on the first page. It then shows the
 * later pages, sets language, build style and template on the wizard's private model through
 * reflection, finishes, and asserts the project nature. read refreshes one file from the file
 * system before returning its UTF-8 text.
 */
package com.alrarix.tools.ide.tests.bbtxml;

import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.bbt.internal.core.mbs.BuildStyle;
import com.alrarix.tools.ide.bbt.internal.core.mbs.Language;
import com.alrarix.tools.ide.bbt.internal.core.mbs.NewProjectDescriptor;
import com.alrarix.tools.ide.bbt.internal.core.mbs.ProjectTemplateRegistry;
import com.alrarix.tools.ide.bbt.internal.ui.wizards.BBTProjectNewWizard;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * A device (tablet) C++ project made through the New BlackBerry C++ Project wizard, with
 * an application descriptor.
 */
public final class DeviceProject {

	/**
	 * Two top-level assets and no configuration element: the first is the entry point, and the
	 * second, at index 1, is the library that SDKEditorHelpersTest retypes, moves and deletes.
	 */
	public static final String DESCRIPTOR = "<?xml version=\"1.0\" encoding=\"utf-8\" standalone=\"no\"?>\n" //$NON-NLS-1$
			+ "<qnx xmlns=\"http://www.qnx.com/schemas/application/1.0\">\n" //$NON-NLS-1$
			+ "    <id>com.example.hello</id>\n" //$NON-NLS-1$
			+ "    <name>Hello</name>\n" //$NON-NLS-1$
			+ "    <asset path=\"arm/o.le-v7/hello\" entry=\"true\" type=\"Qnx/Elf\">hello</asset>\n" //$NON-NLS-1$
			+ "    <asset path=\"lib/libfoo.so\">lib/libfoo.so</asset>\n" //$NON-NLS-1$
			+ "</qnx>\n"; //$NON-NLS-1$

	private DeviceProject() {
	}

	public static IProject create(String name, BuildStyle style) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		// Waits up to 30000 ms for the job manager to report idle before the wizard is opened.
		UiSupport.waitFor(() -> Job.getJobManager().isIdle(), 30000);
		UiSupport.sync(() -> {
			BBTProjectNewWizard wizard = new BBTProjectNewWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			// A non-blocking open returns at once, so the same runnable can drive the pages and
			// then close the dialog.
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				WizardNewProjectCreationPage main = (WizardNewProjectCreationPage) dialog.getCurrentPage();
				// The first Text control found on the creation page is taken as the project-name
				// field.
				UiSupport.find(main.getControl(), Text.class).get(0).setText(name);
				// Each following page is shown in turn, so its controls exist before performFinish
				// runs.
				dialog.showPage(main.getNextPage());
				dialog.showPage(main.getNextPage().getNextPage());
				// The wizard keeps its NewProjectDescriptor in a private field named model; it is
				// set after the pages are shown, so these values replace whatever the pages wrote.
				Field field = BBTProjectNewWizard.class.getDeclaredField("model"); //$NON-NLS-1$
				field.setAccessible(true);
				NewProjectDescriptor model = (NewProjectDescriptor) field.get(wizard);
				model.setLanguage(Language.CPP);
				model.setBuildStyle(style);
				model.setTemplate(ProjectTemplateRegistry.INSTANCE.getTemplate("com.alrarix.tools.ide.bbt.core.app.empty")); //$NON-NLS-1$
				// The list from UiSupport.closingDialogs must be empty, and it is printed as the
				// failure message otherwise.
				List<String> errors = UiSupport.closingDialogs(() -> wizard.performFinish());
				assertTrue(errors.toString(), errors.isEmpty());
			} finally {
				dialog.close();
			}
			return null;
		});
		// Checked outside the UI runnable, after performFinish has returned.
		assertTrue(project.hasNature("com.alrarix.tools.ide.bbt.core.bbtnature")); //$NON-NLS-1$
		IFile descriptor = project.getFile("bar-descriptor.xml"); //$NON-NLS-1$
		// The template may or may not have written bar-descriptor.xml, so an existing file is
		// overwritten with force and no history, and a missing one is created; either way it ends
		// up holding DESCRIPTOR.
		if (descriptor.exists()) {
			descriptor.setContents(new ByteArrayInputStream(DESCRIPTOR.getBytes(StandardCharsets.UTF_8)), true, false, null);
		} else {
			descriptor.create(new ByteArrayInputStream(DESCRIPTOR.getBytes(StandardCharsets.UTF_8)), true, null);
		}
		return project;
	}

	public static String read(IFile file) throws Exception {
		// Depth 0 refreshes only this file, so changes written to disk outside the workspace API
		// are seen before its contents are read.
		file.refreshLocal(0, null);
		return new String(file.getContents().readAllBytes(), StandardCharsets.UTF_8);
	}
}
