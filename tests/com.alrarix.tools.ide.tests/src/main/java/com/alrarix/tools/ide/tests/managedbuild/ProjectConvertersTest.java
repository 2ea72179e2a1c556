package com.alrarix.tools.ide.tests.managedbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QNXProjectNature;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.managedbuilder.converters.QCCQNXConverter;
import com.alrarix.tools.ide.qde.managedbuilder.ui.popup.actions.ConvertToMBSProjectActionDelegate;
import com.alrarix.tools.ide.qde.managedbuilder.ui.popup.actions.UpgradeSimpleMakeProjectActionDelegate;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.After;
import org.junit.Test;

/**
 * JQDE-47, JQDE-48: the project popups. A QNX make project converts to a managed build project
 * with a managed configuration per active build configuration, a make project to one with a debug
 * and a release configuration of the SDK's default compiler; an older simple make project
 * upgrades to a makefile project on the QCC tool chain keeping its make settings; a QNX project
 * with no build configuration is refused and left as it is.
 */
public class ProjectConvertersTest {

	private IProject project;

	@After
	public void tearDown() throws Exception {
		if (project != null)
			project.delete(true, true, null);
	}

	/** Runs the popup action on the project as selected in the Project Explorer. */
	private void runPopup(IObjectActionDelegate delegate) throws Exception {
		UiSupport.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			boolean open = page.findView(IPageLayout.ID_PROJECT_EXPLORER) != null;
			IViewPart view = page.showView(IPageLayout.ID_PROJECT_EXPLORER);
			try {
				((ISetSelectionTarget) view).selectReveal(new StructuredSelection(project));
				delegate.setActivePart(null, view);
				delegate.run(null);
			} finally {
				if (!open)
					page.hideView(view);
			}
			return null;
		});
	}

	@Test
	public void qnxProjectBecomesManaged() throws Exception {
		project = UiSupport.project("mbsQnx"); //$NON-NLS-1$
		CProjectNature.addCNature(project, null);
		IMakeInfo makeInfo = QNXProjectNature.getDefaultMakeInfo();
		makeInfo.setType(IMakeInfo.MAKE_FORMAT_EXEC);
		makeInfo.setVariantActiveState("*", new BuildConfig(), true); //$NON-NLS-1$
		ResourcesPlugin.getWorkspace().run(m -> QdeCorePlugin.getDefault().createMPProject(project, m, makeInfo,
				QdeCorePlugin.getAddVariant(project, null, m), false), null);
		// a setting of every configuration, carried to each managed one
		project.getFile("common.mk").appendContents(new ByteArrayInputStream("EXTRA_INCVPATH+=/usr/local/include/mbs\n".getBytes()), true, false, null); //$NON-NLS-1$ //$NON-NLS-2$
		BuildConfig[] configs = QNXProjectNature.getMakeInfo(project).getActiveBuildConfigs();
		assertTrue(configs.length > 0);

		runPopup(new ConvertToMBSProjectActionDelegate());
		assertTrue(UiSupport.waitFor(() -> hasNature(ManagedCProjectNature.MNG_NATURE_ID)
				&& !hasNature(QNXProjectNature.getMPNatureId()), 20000));
		IManagedBuildInfo info = ManagedBuildManager.getBuildInfo(project);
		IConfiguration[] managed = info.getManagedProject().getConfigurations();
		assertEquals(configs.length, managed.length);
		for (IConfiguration c : managed) {
			assertTrue(c.getId(), c.getId().startsWith("com.alrarix.qcc.configuration.exe.")); //$NON-NLS-1$
			assertEquals(project.getName(), c.getArtifactName());
			assertEquals("[/usr/local/include/mbs/]", Arrays.toString(c.getToolsBySuperClassId("com.alrarix.qcc.tool.compiler")[0] //$NON-NLS-1$ //$NON-NLS-2$
					.getOptionBySuperClassId("com.alrarix.qcc.option.compiler.includePath").getIncludePaths())); //$NON-NLS-1$
		}
		assertFalse(Arrays.stream(project.getDescription().getBuildSpec()).anyMatch(c -> c.getBuilderName().equals(QNXProjectNature.getBuilderID())));
	}

	@Test
	public void makeProjectBecomesManaged() throws Exception {
		project = UiSupport.project("mbsMake", MakeBuilder.BUILDER_ID); //$NON-NLS-1$
		MakeProjectNature.addNature(project, null);

		runPopup(new ConvertToMBSProjectActionDelegate());
		assertTrue(UiSupport.waitFor(() -> hasNature(ManagedCProjectNature.MNG_NATURE_ID) && !hasNature(MakeProjectNature.NATURE_ID), 20000));
		assertFalse(Arrays.stream(project.getDescription().getBuildSpec()).anyMatch(c -> c.getBuilderName().equals(MakeBuilder.BUILDER_ID)));
		IConfiguration[] managed = ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations();
		assertEquals("[Debug, Release]", Arrays.toString(Arrays.stream(managed).map(IConfiguration::getName).sorted().toArray())); //$NON-NLS-1$
		for (IConfiguration c : managed)
			assertTrue(c.getId(), c.getId().startsWith("com.alrarix.qcc.configuration.exe.")); //$NON-NLS-1$
	}

	@Test
	public void qnxProjectWithoutConfigurationsIsRefused() throws Exception {
		project = UiSupport.project("mbsQnxEmpty"); //$NON-NLS-1$
		QNXProjectNature.addMPNature(project, null);
		try {
			new QCCQNXConverter().convertProject(project, new NullProgressMonitor());
			fail();
		} catch (BuildException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("no active build configuration")); //$NON-NLS-1$
		}
		assertTrue(hasNature(QNXProjectNature.getMPNatureId()));
		assertFalse(hasNature(ManagedCProjectNature.MNG_NATURE_ID));
	}

	@Test
	public void simpleMakeProjectIsUpgraded() throws Exception {
		project = UiSupport.project("mbsSimpleMake", MakeBuilder.BUILDER_ID); //$NON-NLS-1$
		MakeProjectNature.addNature(project, null);
		IProjectDescription description = project.getDescription();
		ICommand[] spec = description.getBuildSpec();
		spec[0].setArguments(java.util.Map.of("org.eclipse.cdt.make.core.buildCommand", "gmake", //$NON-NLS-1$ //$NON-NLS-2$
				"org.eclipse.cdt.make.core.buildArguments", "-j2", //$NON-NLS-1$ //$NON-NLS-2$
				"org.eclipse.cdt.make.core.incrementalBuildTarget", "install")); //$NON-NLS-1$ //$NON-NLS-2$
		description.setBuildSpec(spec);
		project.setDescription(description, null);

		runPopup(new UpgradeSimpleMakeProjectActionDelegate());
		assertTrue(UiSupport.waitFor(() -> hasNature(ManagedCProjectNature.MNG_NATURE_ID), 20000));
		assertFalse(hasNature(MakeProjectNature.NATURE_ID));
		assertFalse(Arrays.stream(project.getDescription().getBuildSpec()).anyMatch(c -> c.getBuilderName().equals(MakeBuilder.BUILDER_ID)));
		IConfiguration[] managed = ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations();
		assertEquals(1, managed.length);
		IBuilder builder = managed[0].getBuilder();
		assertFalse(builder.isManagedBuildOn());
		assertEquals("gmake", builder.getCommand()); //$NON-NLS-1$
		assertEquals("-j2", builder.getArguments()); //$NON-NLS-1$
		assertEquals("install", builder.getIncrementalBuildTarget()); //$NON-NLS-1$
		assertTrue(ManagedBuildManager.getRealToolChain(managed[0].getToolChain()).getId().equals("com.alrarix.qcc.toolChain")); //$NON-NLS-1$
	}

	private boolean hasNature(String id) {
		try {
			return project.hasNature(id);
		} catch (Exception e) {
			return false;
		}
	}
}
