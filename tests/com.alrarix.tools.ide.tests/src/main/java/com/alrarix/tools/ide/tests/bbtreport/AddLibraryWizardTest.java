/*
 * Builds a device project through the new device project wizard, attaches a managed build
 * configuration to it, and runs the Add Library command with the project selected in the Project
 * Explorer. The test then drives the wizard that opens so that it adds the first SDK library, and
 * reads the active configuration back to check its libraries and library paths. newDeviceProject
 * must run before addConfiguration, because the configurations are attached to a project that
 * already exists, and the library lookup is made for that project. The private helpers reach
 * wizard internals by reflection and press dialog buttons by their labels. Cleanup hides the
 * Project Explorer and deletes the project if it was made.
 */
package com.alrarix.tools.ide.tests.bbtreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.bbt.core.libraries.LibraryDependencyManager;
import com.alrarix.tools.ide.bbt.core.libraries.LibraryDescriptor;
import com.alrarix.tools.ide.bbt.internal.core.mbs.BuildStyle;
import com.alrarix.tools.ide.bbt.internal.core.mbs.Language;
import com.alrarix.tools.ide.bbt.internal.core.mbs.MBSUtil;
import com.alrarix.tools.ide.bbt.internal.core.mbs.NewProjectDescriptor;
import com.alrarix.tools.ide.bbt.internal.core.mbs.ProjectTemplateRegistry;
import com.alrarix.tools.ide.bbt.internal.ui.wizards.BBTProjectNewWizard;
import com.alrarix.tools.ide.tests.UiSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.Test;

/**
 * The Add Library command on a device project (made by the new device project
 * wizard, given a managed build configuration) opens the wizard, and finishing it with a library
 * of the SDK adds that library's -l and -L to the project's build configuration.
 */
public class AddLibraryWizardTest {

	/**
	 * Executed through the handler service only after the project has been selected and revealed
	 * in the Project Explorer.
	 */
	private static final String COMMAND = "com.alrarix.tools.ide.bbt.ui.commands.addLibrary"; //$NON-NLS-1$

	@Test
	public void sdkLibraryGoesIntoTheBuildSettings() throws Exception {
		// Only a handle at this point; newDeviceProject creates the project, and the exists()
		// check in the finally block covers a failure before that.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("libuser1"); //$NON-NLS-1$
		try {
			newDeviceProject(project);
			// Gives the project the managed build configuration that the wizard later edits and
			// that the assertions read back as the active one.
			IConfiguration config = addConfiguration(project);
			// Takes the first library of the first category returned for a null argument, and the
			// next line pins it to the library named "c", so a change in category or library order
			// fails here and not later as a missing build setting.
			LibraryDescriptor libc = LibraryDependencyManager.getInstance(project).getCategories(null).iterator().next().getLibraries().iterator().next();
			assertEquals("c", libc.getLibnames().get(0)); //$NON-NLS-1$
			// closingDialogs runs the command and hands the dialog it opens to the second lambda,
			// and the test later expects exactly one entry in the returned list.
			List<String> closed = UiSupport.closingDialogs(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				CommonNavigator explorer = (CommonNavigator) page.showView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
				explorer.selectReveal(new StructuredSelection(project));
				return PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(COMMAND, null);
			}, dialog -> {
				try {
					WizardDialog wizardDialog = (WizardDialog) dialog;
					IWizard wizard = wizardDialog.getCurrentPage().getWizard();
					// The wizard's model is read from its field by reflection and
					// addLibraryDescriptor is looked up by its signature, so the library is chosen
					// without clicking through the library page. Renaming either member breaks
					// this test at run time, not at compile time.
					Object model = field(wizard, "model"); //$NON-NLS-1$
					method(model, "addLibraryDescriptor", LibraryDescriptor.class).invoke(model, libc); //$NON-NLS-1$
					// The labels carry the '&' mnemonic because they are compared with
					// Button.getText(). press silently does nothing when no enabled button has the
					// label, so a page that keeps Next disabled shows up only as a missing library
					// in the final assertions.
					press(wizardDialog, "&Next >"); //$NON-NLS-1$
					press(wizardDialog, "&Next >"); //$NON-NLS-1$
					press(wizardDialog, "&Finish"); //$NON-NLS-1$
				} catch (Exception e) {
					// Wraps reflection's checked exceptions so the lambda compiles, while the
					// failure still surfaces as an assertion error.
					throw new AssertionError(e);
				}
			});
			assertEquals(1, closed.size());
			// Read back from the project after the wizard has finished, rather than reusing the
			// configuration from addConfiguration, so the assertions see what the wizard stored.
			config = MBSUtil.getActiveConfiguration(project);
			// The library list is the failure message, so a failed run shows what the
			// configuration holds instead.
			assertTrue(MBSUtil.getLibraries(config).toString(), MBSUtil.getLibraries(config).contains("c")); //$NON-NLS-1$
			// Compared with the unexpanded variable string, so the path must be stored with its
			// variables unresolved.
			assertTrue(MBSUtil.getLibraryPaths(config).contains("${QNX_TARGET}/${CPUVARDIR}/lib")); //$NON-NLS-1$
		} finally {
			// Runs even after a failed assertion, so the Project Explorer opened for the command
			// does not stay open for later tests.
			UiSupport.sync(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				page.hideView(page.findView("org.eclipse.ui.navigator.ProjectExplorer")); //$NON-NLS-1$
				return null;
			});
			if (project.exists())
				UiSupport.deleteDeviceProject(project);
		}
	}

	/** As NewDeviceProjectTest: the new device project wizard, empty application, managed build. */
	private static void newDeviceProject(IProject project) throws Exception {
		// Waits, with a limit of 30000, until the job manager is idle, so the wizard does not
		// start while earlier jobs are still running.
		UiSupport.waitFor(() -> Job.getJobManager().isIdle(), 30000);
		UiSupport.sync(() -> {
			BBTProjectNewWizard wizard = new BBTProjectNewWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			// Non-blocking, so open returns and the same UI runnable can go on to fill in the
			// pages; a blocking open would not return until the dialog closed.
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				WizardNewProjectCreationPage main = (WizardNewProjectCreationPage) dialog.getCurrentPage();
				// The project name goes into the first Text of the main creation page.
				UiSupport.find(main.getControl(), Text.class).get(0).setText(project.getName());
				// Steps through the next two pages in turn, as a user would, before the model is
				// set directly.
				dialog.showPage(main.getNextPage());
				dialog.showPage(main.getNextPage().getNextPage());
				// Language, build style and template are set on the wizard's model, read by
				// reflection, and not through the page widgets.
				NewProjectDescriptor model = (NewProjectDescriptor) field(wizard, "model"); //$NON-NLS-1$
				model.setLanguage(Language.CPP);
				model.setBuildStyle(BuildStyle.MANAGED);
				model.setTemplate(ProjectTemplateRegistry.INSTANCE.getTemplate("com.alrarix.tools.ide.bbt.core.app.empty")); //$NON-NLS-1$
				// Finishing must open no dialog, so an error dialog raised during project creation
				// fails the test here.
				assertTrue(UiSupport.closingDialogs(() -> wizard.performFinish()).isEmpty());
			} finally {
				// Closed even when an assertion fails, so a leftover wizard does not stay open for
				// the rest of the run.
				dialog.close();
			}
			return null;
		});
	}

	/** The project's build configuration: one of the QCC executable's, made the active one. */
	public static IConfiguration addConfiguration(IProject project) throws Exception {
		// The parent is the first configuration of the extension project type with this id, and
		// the returned value is element 0 of a one-element array.
		IProjectType exe = ManagedBuildManager.getExtensionProjectType("com.alrarix.nto.exe"); //$NON-NLS-1$
		return addConfigurations(project, exe, exe.getConfigurations()[0])[0];
	}

	/** The project's build configurations, made from the given ones of a project type (or of none); the first is the active one. */
	public static IConfiguration[] addConfigurations(IProject project, IProjectType type, IConfiguration... parents) throws Exception {
		// Builds the managed project and its C configurations in a fresh project description, and
		// stores them together at the end. With no parents the returned array is empty and no
		// configuration is made active.
		ICProjectDescriptionManager manager = CoreModel.getDefault().getProjectDescriptionManager();
		// loadIfExists is false, so the description starts empty rather than from settings already
		// stored for the project; the last argument marks it as being created.
		ICProjectDescription description = manager.createProjectDescription(project, false, true);
		IManagedProject managed = ManagedBuildManager.createManagedProject(project, type);
		IConfiguration[] configs = new IConfiguration[parents.length];
		for (int i = 0; i < parents.length; i++) {
			// Each id is the parent's id plus '.' plus the project name, so for the project
			// "libuser1" the id ends in ".libuser1". Two parents with the same id would yield the
			// same id.
			configs[i] = managed.createConfiguration(parents[i], parents[i].getId() + '.' + project.getName());
			// The cast to the internal Configuration class gives access to the configuration data
			// the C description needs, and a configuration of another class would throw
			// ClassCastException here.
			ICConfigurationDescription made = description.createConfiguration(ManagedBuildManager.CFG_DATA_PROVIDER_ID, ((Configuration) configs[i]).getConfigurationData());
			if (i == 0)
				made.setActive();
		}
		// Nothing reaches the project until this call, so every configuration is stored in one
		// step.
		manager.setProjectDescription(project, description);
		return configs;
	}

	/**
	 * Scans every Button in the shell and fires Selection on the first enabled one whose text
	 * matches exactly, then stops; with no match it returns without any error.
	 */
	private static void press(WizardDialog dialog, String label) {
		for (Button button : UiSupport.find(dialog.getShell(), Button.class)) {
			if (label.equals(button.getText()) && button.isEnabled()) {
				button.notifyListeners(SWT.Selection, null);
				return;
			}
		}
	}

	/**
	 * getDeclaredField searches only the runtime class itself, so a field declared in a superclass
	 * throws NoSuchFieldException; setAccessible allows reading a private field.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * getMethod finds only public methods, inherited ones included; setAccessible still allows the
	 * call when the declaring class is not public.
	 */
	private static Method method(Object owner, String name, Class<?>... types) throws Exception {
		Method method = owner.getClass().getMethod(name, types);
		method.setAccessible(true);
		return method;
	}
}
