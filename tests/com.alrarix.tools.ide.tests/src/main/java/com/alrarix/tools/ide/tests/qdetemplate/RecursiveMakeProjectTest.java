package com.alrarix.tools.ide.tests.qdetemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.managedbuilder.core.MBSMetadataUtil;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.ToolchainUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.After;
import org.junit.Test;

/**
 * Recursive flavour: a new project of the recursive-make tool chain,
 * made with the New C/C++ Project wizard (its recursive-make C template, ARM picked besides x86 on
 * the target platform page), is laid out by the template process LayOutQNXProject in CPU and
 * variant folders of recursive makefiles for the CPUs picked; a build of a configuration then runs
 * make at the root through the SDK's make rules (stand-in) with the lists of the tool chain's build
 * macros, and makes only that configuration's variant of the program, in its folder. A compile
 * error is marked on its source.
 */
public class RecursiveMakeProjectTest {

	private IProject project;
	private List<IConfiguration> configs;

	@After
	public void tearDown() throws Exception {
		if (project != null)
			NewCProjectWizard.delete(project);
	}

	/** A project of the wizard's recursive-make C template, for ARMv7 as well as x86. */
	private void layOut(String name) throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		NewCProjectWizard.create(name, "C Project (recursive make)", null, //$NON-NLS-1$
				page -> NewCProjectWizard.check(page, "ARM v7 (Little-endian)", true)); //$NON-NLS-1$
		configs = MBSMetadataUtil.getConfigurations(project);
	}

	@Test
	public void laidOutProjectBuildsTheVariantOfItsConfiguration() throws Exception {
		layOut("recursive37"); //$NON-NLS-1$
		assertEquals(Arrays.asList("Debug", "Release"), Arrays.asList(configs.get(0).getName(), configs.get(1).getName())); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(ToolchainUtil.isRecursiveMakefiles(configs.get(0).getToolChain()));
		for (String f : new String[] { "Makefile", "common.mk", "arm/Makefile", "arm/o.le-v7/Makefile", "arm/o.le-v7-g/Makefile" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			assertTrue(f, project.getFile(f).exists());
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		File dir = project.getLocation().toFile();
		File program = new File(dir, "arm/o.le-v7-g/recursive37_g"); //$NON-NLS-1$
		Process run = new ProcessBuilder(program.getPath()).start();
		assertEquals("Hello from recursive37", new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim()); //$NON-NLS-1$
		assertFalse(new File(dir, "arm/o.le-v7/recursive37").exists()); //$NON-NLS-1$

		ICProjectDescription description = CoreModel.getDefault().getProjectDescription(project);
		description.getConfigurationById(configs.get(1).getId()).setActive();
		CoreModel.getDefault().setProjectDescription(project, description);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertTrue(new File(dir, "arm/o.le-v7/recursive37").canExecute()); //$NON-NLS-1$
	}

	@Test
	public void compileErrorIsMarkedOnItsSource() throws Exception {
		layOut("recursive37e"); //$NON-NLS-1$
		IFile source = project.getFile("recursive37e.c"); //$NON-NLS-1$
		source.setContents(new ByteArrayInputStream("int main(void) {\n\treturn x;\n}\n".getBytes()), true, false, null); //$NON-NLS-1$
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		IMarker[] markers = source.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO);
		assertTrue(Arrays.stream(markers).anyMatch(m -> m.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR
				&& m.getAttribute(IMarker.LINE_NUMBER, 0) == 2 && m.getAttribute(IMarker.MESSAGE, "").contains("undeclared"))); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
