package com.alrarix.tools.ide.tests.qdetemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates.LayOutQNXProject;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.ToolchainUtil;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.tests.bbtreport.AddLibraryWizardTest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.templateengine.process.ProcessArgument;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Test;

/**
 * JQDE-41 and JQDE-37 (recursive flavour): the template process LayOutQNXProject, run as the
 * template engine runs a process, lays a new managed project of the recursive-make tool chain out in
 * CPU and variant folders of recursive makefiles and picks its target CPU; a build of a
 * configuration then runs make at the root through the SDK's make rules (stand-in) with the lists
 * of the tool chain's build macros, and makes only that configuration's variant of the program, in
 * its folder. A compile error is marked on its source.
 */
public class RecursiveMakeProjectTest {

	private IProject project;
	private IConfiguration[] configs;

	@After
	public void tearDown() throws Exception {
		if (project != null)
			project.delete(true, true, null);
	}

	/** A managed project on the Debug and Release configurations of the recursive-make executable, laid out by the process. */
	private void layOut(String name, String source) throws Exception {
		project = UiSupport.project(name);
		CCorePlugin.getDefault().createCDTProject(project.getDescription(), project, null);
		ManagedCProjectNature.addManagedNature(project, null);
		IProjectType type = ManagedBuildManager.getExtensionProjectType("qnx.recursive.projectType.exe"); //$NON-NLS-1$
		configs = AddLibraryWizardTest.addConfigurations(project, type, type.getConfigurations());
		project.getFile("hello.c").create(new ByteArrayInputStream(source.getBytes()), true, null); //$NON-NLS-1$
		new LayOutQNXProject().process(null, new ProcessArgument[] {
				new ProcessArgument("projectName", name), //$NON-NLS-1$
				new ProcessArgument("os", "nto"), //$NON-NLS-1$ //$NON-NLS-2$
				new ProcessArgument("cpu", "x86") }, //$NON-NLS-1$ //$NON-NLS-2$
				"com.alrarix.tools.ide.qde.managedbuilder.core.LayOutQNXProject", new NullProgressMonitor()); //$NON-NLS-1$
	}

	@Test
	public void laidOutProjectBuildsTheVariantOfItsConfiguration() throws Exception {
		layOut("recursive37", "#include <stdio.h>\nint main(void) {\n\tputs(\"hello\");\n\treturn 0;\n}\n"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(ToolchainUtil.isRecursiveMakefiles(configs[0].getToolChain()));
		for (String f : new String[] { "Makefile", "common.mk", "x86/Makefile", "x86/o/Makefile", "x86/o-g/Makefile" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			assertTrue(f, project.getFile(f).exists());
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		File dir = project.getLocation().toFile();
		File program = new File(dir, "x86/o-g/recursive37_g"); //$NON-NLS-1$
		Process run = new ProcessBuilder(program.getPath()).start();
		assertEquals("hello", new String(run.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim()); //$NON-NLS-1$
		assertFalse(new File(dir, "x86/o/recursive37").exists()); //$NON-NLS-1$

		ICProjectDescription description = CoreModel.getDefault().getProjectDescription(project);
		description.getConfigurationById(configs[1].getId()).setActive();
		CoreModel.getDefault().setProjectDescription(project, description);
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertTrue(new File(dir, "x86/o/recursive37").canExecute()); //$NON-NLS-1$
	}

	@Test
	public void compileErrorIsMarkedOnItsSource() throws Exception {
		layOut("recursive37e", "int main(void) {\n\treturn x;\n}\n"); //$NON-NLS-1$ //$NON-NLS-2$
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		IMarker[] markers = project.getFile("hello.c").findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO); //$NON-NLS-1$
		assertTrue(Arrays.stream(markers).anyMatch(m -> m.getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_ERROR
				&& m.getAttribute(IMarker.LINE_NUMBER, 0) == 2 && m.getAttribute(IMarker.MESSAGE, "").contains("undeclared"))); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
