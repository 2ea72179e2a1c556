package com.alrarix.tools.ide.tests.sb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.builder.core.utils.ProjectCreator;
import com.alrarix.tools.ide.systembuilder.internal.ui.actions.MigrateProjectAction;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Test;

/**
 * An image project of the first-generation System Builder (an ARMv7 image in its
 * project.bld) is migrated as the Migrate popup action runs it: the image becomes a build file, and
 * the CDT advice makes the project a makefile project for the image's CPU.
 */
public class MigrateProjectTest {

	private final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("sbOld"); //$NON-NLS-1$

	@After
	public void tearDown() throws Exception {
		if (project.exists())
			project.delete(true, true, null);
	}

	@Test
	public void oldProjectBecomesAnImageProjectForItsCpu() throws Exception {
		ProjectCreator creator = new ProjectCreator(project, null);
		creator.createProject(new NullProgressMonitor());
		creator.createModel("armle-v7", "raw", "startup-armle-v7", "procnto", new NullProgressMonitor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		IFile[] result = new IFile[1];
		List<String> errors = UiSupport.closingDialogs(() -> result[0] = MigrateProjectAction
				.migrateProjects(Collections.singletonList(project), false, PlatformUI.getWorkbench()));
		assertEquals("[]", errors.toString()); //$NON-NLS-1$
		assertEquals(project.getFile("src/sbOld.build"), result[0]); //$NON-NLS-1$
		try (InputStream in = result[0].getContents()) {
			String build = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(build, build.contains("[virtual=armle-v7")); //$NON-NLS-1$
		}
		assertTrue(project.hasNature("com.alrarix.tools.ide.systembuilder.core.nature")); //$NON-NLS-1$
		assertFalse(project.hasNature("com.alrarix.tools.ide.builder.ui.QNXSystemBuilderNature")); //$NON-NLS-1$
		assertTrue(CoreModel.hasCNature(project));
		IConfiguration config = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
		assertEquals("com.alrarix.qcc.option.gen.cpu.armle-v7", //$NON-NLS-1$
				config.getToolChain().getOptionBySuperClassId("com.alrarix.qcc.option.gen.cpu").getValue()); //$NON-NLS-1$
	}
}
