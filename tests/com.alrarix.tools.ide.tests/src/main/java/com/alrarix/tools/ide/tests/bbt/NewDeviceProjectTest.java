/*
 * Sets the assets-folder preference at instance scope, then runs the new-project wizard on the UI
 * thread: it names the project on the first page, steps forward two pages, and sets language,
 * build style and template straight on the wizard's private model before finishing. It then checks
 * the three natures, the assets folder, a main.cpp that mentions the project name and a Makefile.
 * A recording IDecoration collects the quadrants the nature decorator asks for, and their order is
 * asserted. The preference is removed and the project deleted in the finally block even when an
 * assertion fails.
 */
package com.alrarix.tools.ide.tests.bbt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.bbt.internal.core.BBTCorePreferences;
import com.alrarix.tools.ide.bbt.internal.core.mbs.BuildStyle;
import com.alrarix.tools.ide.bbt.internal.core.mbs.Language;
import com.alrarix.tools.ide.bbt.internal.core.mbs.NewProjectDescriptor;
import com.alrarix.tools.ide.bbt.internal.core.mbs.ProjectTemplateRegistry;
import com.alrarix.tools.ide.bbt.internal.ui.decorators.BBTNatureDecorator;
import com.alrarix.tools.ide.bbt.internal.ui.wizards.BBTProjectNewWizard;
import com.alrarix.tools.ide.tests.UiSupport;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationContext;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.junit.Test;

/**
 * The New BlackBerry C++ Project wizard makes a makefile project of the
 * empty application template, with the assets folder the New Project preference asks for; the
 * project gets the C/C++, make and device project natures, the template's files with its name, and
 * the device project decoration.
 */
public class NewDeviceProjectTest {

	@Test
	public void wizardMakesADeviceProjectFromTheTemplate() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("hello1"); //$NON-NLS-1$
		// Instance scope overrides the plug-in default, so the wizard sees true whatever the
		// default is.
		InstanceScope.INSTANCE.getNode("com.alrarix.tools.ide.bbt.core").putBoolean("newProject.assetsFolder", true); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			// Shows the preference accessor reads the node just written before the wizard depends
			// on it.
			assertTrue(BBTCorePreferences.isNewProjectCreateAssetsFolder());
			// the wizard's workspace operation must not wait for jobs still at work from the start
			UiSupport.waitFor(() -> Job.getJobManager().isIdle(), 30000);
			UiSupport.sync(() -> {
				BBTProjectNewWizard wizard = new BBTProjectNewWizard();
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					WizardNewProjectCreationPage main = (WizardNewProjectCreationPage) dialog.getCurrentPage();
					// The first text field on the creation page is the project name; the page must
					// report complete before moving on.
					UiSupport.find(main.getControl(), Text.class).get(0).setText("hello1"); //$NON-NLS-1$
					assertTrue(main.isPageComplete());
					// Showing the second page and then the third follows what pressing Next twice
					// would do; the model is changed only after both are shown.
					dialog.showPage(main.getNextPage());
					dialog.showPage(main.getNextPage().getNextPage());
					// The model is a private field with no accessor, so it is read by reflection;
					// renaming the field makes this throw NoSuchFieldException.
					Field field = BBTProjectNewWizard.class.getDeclaredField("model"); //$NON-NLS-1$
					field.setAccessible(true);
					// The wizard's new-project model takes its template from the template registry
					NewProjectDescriptor model = (NewProjectDescriptor) field.get(wizard);
					model.setLanguage(Language.CPP);
					// A makefile build style is why the project is expected to get the make nature
					// and a Makefile below.
					model.setBuildStyle(BuildStyle.MAKEFILE);
					// The template comes from the shared registry by its id; an unknown id would
					// leave the model without a template.
					model.setTemplate(ProjectTemplateRegistry.INSTANCE.getTemplate("com.alrarix.tools.ide.bbt.core.app.empty")); //$NON-NLS-1$
					assertTrue(model.isApplication());
					// The callback returns performFinish's result, and the dialogs raised while it
					// runs come back as the error list.
					List<String> errors = UiSupport.closingDialogs(() -> wizard.performFinish());
					assertTrue(errors.toString(), errors.isEmpty());
				} finally {
					dialog.close();
				}
				return null;
			});
			assertTrue(project.hasNature("org.eclipse.cdt.core.ccnature")); //$NON-NLS-1$
			assertTrue(project.hasNature("org.eclipse.cdt.make.core.makeNature")); //$NON-NLS-1$
			assertTrue(project.hasNature("com.alrarix.tools.ide.bbt.core.bbtnature")); //$NON-NLS-1$
			assertTrue(project.getFolder("assets").exists()); //$NON-NLS-1$
			// The template's main.cpp must contain the project name, which shows the name was
			// filled into the template's text.
			assertTrue(new String(project.getFile("main.cpp").getContents().readAllBytes(), StandardCharsets.UTF_8).contains("hello1")); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(project.getFile("Makefile").exists()); //$NON-NLS-1$

			// Only the quadrant form of addOverlay records anything; the other decoration calls
			// are ignored.
			List<Integer> overlays = new ArrayList<>();
			new BBTNatureDecorator().decorate(project, new IDecoration() {
				public void addOverlay(ImageDescriptor overlay) {
				}

				public void addOverlay(ImageDescriptor overlay, int quadrant) {
					overlays.add(quadrant);
				}

				public void addPrefix(String prefix) {
				}

				public void addSuffix(String suffix) {
				}

				public void setForegroundColor(org.eclipse.swt.graphics.Color color) {
				}

				public void setBackgroundColor(org.eclipse.swt.graphics.Color color) {
				}

				public void setFont(org.eclipse.swt.graphics.Font font) {
				}

				public IDecorationContext getDecorationContext() {
					return DecorationContext.DEFAULT_CONTEXT;
				}
			});
			// Order counts: the decorator must add the top-right overlay before the top-left one,
			// and add no other quadrant overlay.
			assertEquals(List.of(IDecoration.TOP_RIGHT, IDecoration.TOP_LEFT), overlays);
		} finally {
			// Removing the key, rather than writing false, brings the plug-in default back for
			// later tests.
			InstanceScope.INSTANCE.getNode("com.alrarix.tools.ide.bbt.core").remove("newProject.assetsFolder"); //$NON-NLS-1$ //$NON-NLS-2$
			// Only a project the wizard actually created is deleted, through the test helper for
			// device projects.
			if (project.exists())
				UiSupport.deleteDeviceProject(project);
		}
	}
}
