package com.alrarix.tools.ide.tests.qdetemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.qde.internal.ui.launch.QConnOpenDialogShortcut;
import com.alrarix.tools.ide.qde.managedbuilder.core.MBSMetadataUtil;
import com.alrarix.tools.ide.qde.managedbuilder.core.QCCCompilerInfo;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates.ConfigureQNXManagedProject;
import com.alrarix.tools.ide.qde.managedbuilder.internal.ui.templates.QNXProjectPagesProvider;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.tests.bbtreport.AddLibraryWizardTest;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.build.core.scannerconfig.CfgInfoContext;
import org.eclipse.cdt.build.internal.core.scannerconfig2.CfgScannerConfigProfileManager;
import org.eclipse.cdt.core.CCProjectNature;
import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigExtensionReference;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.core.templateengine.process.ProcessFailureException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.wizards.newresource.BasicNewResourceWizard;
import org.junit.Test;

/**
 * A new project of the SDK compiler's executable type, made with the New
 * C/C++ Project wizard (its C Project template on the QCC tool chain, the target platform page
 * as it comes), gets the debug and release configurations of every SDK compiler (SDK stand-in),
 * each once; the template process ConfigureQNXManagedProject gives each the QNX path entry store
 * and the C discovery profile, and the active one its makefile; the template opens the program's
 * source, and the IDE's build makes the program. Debug: the debug configurations
 * compile with -g, so Debug As > C/C++ Target Application... takes the program. A failing step of
 * the process, run as the template engine runs a process, is reported after the later steps ran.
 */
@SuppressWarnings("restriction")
public class ConfigureQNXManagedProjectTest {
	private static final String PROFILE = "com.alrarix.tools.ide.qde.managedbuilder.core.ExternalToolchainPerProjectProfileCPP"; //$NON-NLS-1$

	@Test
	public void wizardMakesAConfiguredProjectThatBuilds() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("qdetemplate41"); //$NON-NLS-1$
		try {
			NewCProjectWizard.create(project.getName(), "C Project", "QCC", null); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(project.getName() + ".c", UiSupport.sync(() -> //$NON-NLS-1$
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor().getTitle()));

			ICProjectDescription description = CoreModel.getDefault().getProjectDescription(project);
			assertEquals(2 * QCCCompilerInfo.getSortedCompilers().length, description.getConfigurations().length);
			assertEquals(description.getConfigurations().length, Arrays.stream(description.getConfigurations()).map(ICConfigurationDescription::getName).distinct().count());
			for (ICConfigurationDescription next : description.getConfigurations()) {
				ICConfigExtensionReference[] stores = next.get("org.eclipse.cdt.core.PathEntryStore"); //$NON-NLS-1$
				assertEquals(1, stores.length);
				assertEquals("com.alrarix.tools.ide.qde.managedbuilder.core.pathentrystore", stores[0].getID()); //$NON-NLS-1$
			}
			for (IConfiguration config : MBSMetadataUtil.getConfigurations(project)) {
				assertEquals("com.alrarix.nto.exe", config.getProjectType().getId()); //$NON-NLS-1$
				assertEquals("com.alrarix.tools.ide.qde.managedbuilder.core.ExternalToolchainPerProjectProfileC", profile(config)); //$NON-NLS-1$
			}
			IConfiguration active = MBSMetadataUtil.getActiveConfiguration(project);
			assertTrue(project.getFolder(active.getName()).getFile("makefile").exists()); //$NON-NLS-1$

			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			Process run = new ProcessBuilder(project.getLocation().append(active.getName()).append(project.getName()).toOSString()).start();
			assertEquals("Hello from qdetemplate41", new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim()); //$NON-NLS-1$

			// the active configuration is a debug one: its compile has -g, and Debug As takes the program
			assertTrue(active.getName(), active.getName().startsWith("debug ")); //$NON-NLS-1$
			String makefile = new String(project.getFolder(active.getName()).getFile("makefile").getContents().readAllBytes(), StandardCharsets.UTF_8); //$NON-NLS-1$
			assertTrue(makefile, makefile.lines().anyMatch(line -> line.contains("qcc ") && line.contains(" -g ") && line.contains(" -c "))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			ILaunchConfiguration[] config = new ILaunchConfiguration[1];
			List<String> dialogs = UiSupport.closingDialogs(() -> config[0] = new QConnOpenDialogShortcut().searchLaunch(new Object[] { project }, ILaunchManager.DEBUG_MODE));
			assertEquals("[]", dialogs.toString()); //$NON-NLS-1$
			config[0].delete();
		} finally {
			NewCProjectWizard.delete(project);
		}
	}

	/** A step that fails (a file stands where the makefile folder goes) is reported at the end, after the later steps ran. */
	@Test
	public void failedStepIsReportedAfterTheOthersRan() throws Exception {
		IProject project = UiSupport.project("qdetemplate41f"); //$NON-NLS-1$
		try {
			newManagedProject(project);
			IConfiguration active = MBSMetadataUtil.getActiveConfiguration(project);
			project.getFile(active.getName()).create(new ByteArrayInputStream(new byte[0]), true, null);
			try {
				run(project);
				fail();
			} catch (ProcessFailureException e) {
				assertEquals("Failed to apply initial settings to project qdetemplate41f", e.getStatus().getMessage()); //$NON-NLS-1$
				assertEquals(1, e.getStatus().getChildren().length);
			}
			assertEquals(PROFILE, profile(MBSMetadataUtil.getActiveConfiguration(project)));
		} finally {
			project.delete(true, true, null);
		}
	}

	/** The pages made after the template's selection are still the wizard's after a garbage collection. */
	@Test
	public void createdPagesOutliveACollection() throws Exception {
		QNXProjectPagesProvider provider = new QNXProjectPagesProvider();
		IWorkbenchWizard wizard = new BasicNewResourceWizard() {
			public boolean performFinish() {
				return true;
			}
		};
		UiSupport.sync(() -> provider.createAdditionalPages(wizard, PlatformUI.getWorkbench(), null));
		System.gc();
		assertEquals(1, provider.getCreatedPages(wizard).length);
	}

	private static void run(IProject project) throws ProcessFailureException {
		new ConfigureQNXManagedProject().process(null, new ProcessArgument[] {
				new ProcessArgument("projectName", project.getName()), //$NON-NLS-1$
				new ProcessArgument("os", "nto"), //$NON-NLS-1$ //$NON-NLS-2$
				new ProcessArgument("cpu", "x86") }, //$NON-NLS-1$ //$NON-NLS-2$
				"com.alrarix.tools.ide.qde.managedbuilder.core.ConfigureQNXManagedProject", new NullProgressMonitor()); //$NON-NLS-1$
	}

	private static String profile(IConfiguration config) {
		return CfgScannerConfigProfileManager.getCfgScannerConfigBuildInfo(config).getInfo(new CfgInfoContext(config)).getSelectedProfileId();
	}

	/** As a template's new managed project step: a C++ managed project with the debug and release configurations of the first SDK compiler. */
	private static void newManagedProject(IProject project) throws Exception {
		CCorePlugin.getDefault().createCDTProject(project.getDescription(), project, null);
		CCProjectNature.addCCNature(project, null);
		ManagedCProjectNature.addManagedNature(project, null);
		IProjectType exe = ManagedBuildManager.getExtensionProjectType("com.alrarix.nto.exe"); //$NON-NLS-1$
		AddLibraryWizardTest.addConfigurations(project, exe, exe.getConfigurations()[0], exe.getConfigurations()[1]);
	}
}
