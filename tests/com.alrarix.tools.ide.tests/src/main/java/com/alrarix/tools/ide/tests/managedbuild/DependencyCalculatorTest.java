package com.alrarix.tools.ide.tests.managedbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.managedbuilder.converters.QCCRegMakeConverter;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;

/**
 * The QCC compiler's dependency calculator (QCCDependencyCalculator) gives each compile
 * of a managed QCC project the dependency options, handed through qcc to the compiler ("-Wc,"),
 * so the build writes a dependency file per object and a changed header rebuilds only the objects
 * whose sources include it. Sources added to or removed from a built project are built, or left
 * out, by the next incremental build, without a clean; so is a source removed while another
 * configuration was active. An option changed in a built configuration rebuilds it anew.
 */
public class DependencyCalculatorTest {

	private static ByteArrayInputStream text(String s) {
		return new ByteArrayInputStream(s.getBytes());
	}

	/** Makes the named configuration active, as the build configurations menu does, and builds the project. */
	private static void buildIn(IProject project, String name) throws CoreException {
		ICProjectDescription des = CoreModel.getDefault().getProjectDescription(project, true);
		des.getConfigurationByName(name).setActive();
		CoreModel.getDefault().setProjectDescription(project, des);
		project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
	}

	@Test
	public void changedHeaderRebuildsItsIncluders() throws Exception {
		IProject project = UiSupport.project("qccDeps", MakeBuilder.BUILDER_ID); //$NON-NLS-1$
		try {
			MakeProjectNature.addNature(project, null);
			new QCCRegMakeConverter().convertProject(project, new NullProgressMonitor());
			project.getFile("defs.h").create(text("#define VALUE 1\n"), true, null); //$NON-NLS-1$ //$NON-NLS-2$
			project.getFile("main.c").create(text("#include \"defs.h\"\nint other(void);\nint main(void) { return VALUE + other(); }\n"), true, null); //$NON-NLS-1$ //$NON-NLS-2$
			project.getFile("other.c").create(text("int other(void) { return 2; }\n"), true, null); //$NON-NLS-1$ //$NON-NLS-2$
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			IPath out = project.getLocation().append(ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration().getName());
			String makefile = Files.readString(out.append("makefile").toFile().toPath()); //$NON-NLS-1$
			assertTrue(makefile, makefile.contains(" -Wc,-MMD")); //$NON-NLS-1$
			assertTrue(Files.readString(out.append("main.d").toFile().toPath()).contains("defs.h")); //$NON-NLS-1$ //$NON-NLS-2$
			assertFalse(Files.readString(out.append("other.d").toFile().toPath()).contains("defs.h")); //$NON-NLS-1$ //$NON-NLS-2$

			File main = out.append("main.o").toFile(); //$NON-NLS-1$
			File other = out.append("other.o").toFile(); //$NON-NLS-1$
			long mainBuilt = main.lastModified();
			long otherBuilt = other.lastModified();
			Thread.sleep(1100);
			project.getFile("defs.h").setContents(text("#define VALUE 3\n"), true, false, null); //$NON-NLS-1$ //$NON-NLS-2$
			project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
			assertTrue(main.lastModified() > mainBuilt);
			assertEquals(otherBuilt, other.lastModified());
		} finally {
			project.delete(true, true, null);
		}
	}

	@Test
	public void addedAndRemovedSourcesBuildWithoutClean() throws Exception {
		IProject project = UiSupport.project("qccSources", MakeBuilder.BUILDER_ID); //$NON-NLS-1$
		try {
			MakeProjectNature.addNature(project, null);
			new QCCRegMakeConverter().convertProject(project, new NullProgressMonitor());
			project.getFile("main.c").create(text("int main(void) { return 1; }\n"), true, null); //$NON-NLS-1$ //$NON-NLS-2$
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			IPath out = project.getLocation().append(ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration().getName());
			assertEquals(1, new ProcessBuilder(out.append(project.getName()).toOSString()).start().waitFor());

			project.getFile("mathx.h").create(text("int add2(int);\nint add3(int);\n"), true, null); //$NON-NLS-1$ //$NON-NLS-2$
			project.getFile("mathx.c").create(text("int add2(int a) { return a + 2; }\n"), true, null); //$NON-NLS-1$ //$NON-NLS-2$
			project.getFile("main.c").setContents(text("#include \"mathx.h\"\nint main(void) { return add2(1); }\n"), true, false, null); //$NON-NLS-1$ //$NON-NLS-2$
			project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
			assertEquals(3, new ProcessBuilder(out.append(project.getName()).toOSString()).start().waitFor());

			project.getFile("mathy.c").create(text("int add3(int a) { return a + 3; }\n"), true, null); //$NON-NLS-1$ //$NON-NLS-2$
			project.getFile("main.c").setContents(text("#include \"mathx.h\"\nint main(void) { return add3(add2(1)); }\n"), true, false, null); //$NON-NLS-1$ //$NON-NLS-2$
			project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
			assertEquals(6, new ProcessBuilder(out.append(project.getName()).toOSString()).start().waitFor());

			project.getFile("main.c").setContents(text("#include \"mathx.h\"\nint main(void) { return add3(1); }\n"), true, false, null); //$NON-NLS-1$ //$NON-NLS-2$
			project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
			// the removal alone is built: the program is linked again without the removed source's object
			project.getFile("mathx.c").delete(true, null); //$NON-NLS-1$
			project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
			assertEquals(4, new ProcessBuilder(out.append(project.getName()).toOSString()).start().waitFor());
			assertFalse(Files.readString(out.append("makefile").toFile().toPath()).contains("mathx")); //$NON-NLS-1$ //$NON-NLS-2$
			assertFalse(new String(Files.readAllBytes(out.append(project.getName()).toFile().toPath())).contains("add2")); //$NON-NLS-1$
		} finally {
			project.delete(true, true, null);
		}
	}

	@Test
	public void changedOptionReachesTheNextBuild() throws Exception {
		IProject project = UiSupport.project("qccOptions", MakeBuilder.BUILDER_ID); //$NON-NLS-1$
		try {
			MakeProjectNature.addNature(project, null);
			new QCCRegMakeConverter().convertProject(project, new NullProgressMonitor());
			project.getFile("main.c").create(text("int main(void) { return 0; }\n"), true, null); //$NON-NLS-1$ //$NON-NLS-2$
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			// Code Coverage ticked for the compiler and the linker on the tool settings tab, then Apply and Close
			ICProjectDescription des = CoreModel.getDefault().getProjectDescription(project, true);
			IConfiguration cfg = ManagedBuildManager.getConfigurationForDescription(des.getActiveConfiguration());
			for (ITool tool : cfg.getTools())
				for (String id : new String[] { "com.alrarix.qcc.option.compiler.coverage", "com.alrarix.qcc.option.linker.coverage" }) //$NON-NLS-1$ //$NON-NLS-2$
					if (tool.getOptionBySuperClassId(id) != null)
						ManagedBuildManager.setOption(cfg.getRootFolderInfo(), tool, tool.getOptionBySuperClassId(id), true);
			CoreModel.getDefault().setProjectDescription(project, des);
			project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
			IPath out = project.getLocation().append(cfg.getName());
			assertTrue(out.append("main.gcno").toFile().exists()); //$NON-NLS-1$
			assertTrue(new String(Files.readAllBytes(out.append(project.getName()).toFile().toPath())).contains("gcov")); //$NON-NLS-1$
		} finally {
			project.delete(true, true, null);
		}
	}

	@Test
	public void sourceRemovedUnderOneConfigurationLeavesTheOthers() throws Exception {
		IProject project = UiSupport.project("qccConfigs", MakeBuilder.BUILDER_ID); //$NON-NLS-1$
		try {
			MakeProjectNature.addNature(project, null);
			new QCCRegMakeConverter().convertProject(project, new NullProgressMonitor());
			project.getFile("mathx.c").create(text("int add2(int a) { return a + 2; }\n"), true, null); //$NON-NLS-1$ //$NON-NLS-2$
			project.getFile("main.c").create(text("int add2(int);\nint main(void) { return add2(1); }\n"), true, null); //$NON-NLS-1$ //$NON-NLS-2$
			buildIn(project, "Debug"); //$NON-NLS-1$
			buildIn(project, "Release"); //$NON-NLS-1$
			project.getFile("main.c").setContents(text("int main(void) { return 4; }\n"), true, false, null); //$NON-NLS-1$ //$NON-NLS-2$
			buildIn(project, "Debug"); //$NON-NLS-1$
			buildIn(project, "Release"); //$NON-NLS-1$
			// removed with Release active: Debug's next build links its program without it
			project.getFile("mathx.c").delete(true, null); //$NON-NLS-1$
			project.build(IncrementalProjectBuilder.INCREMENTAL_BUILD, null);
			buildIn(project, "Debug"); //$NON-NLS-1$
			assertFalse(new String(Files.readAllBytes(project.getLocation().append("Debug").append(project.getName()).toFile().toPath())).contains("add2")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			project.delete(true, true, null);
		}
	}
}
