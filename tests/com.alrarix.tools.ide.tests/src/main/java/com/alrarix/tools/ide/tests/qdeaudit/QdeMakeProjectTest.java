package com.alrarix.tools.ide.tests.qdeaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.ILinkLib;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QNXProjectNature;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.internal.LinkLib;
import com.alrarix.tools.ide.qde.core.internal.builder.QDEDependencyChecker;
import com.alrarix.tools.ide.qde.internal.ui.actions.QDECompileAction;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.mapping.IResourceChangeDescriptionFactory;
import org.eclipse.core.resources.mapping.ResourceChangeValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.After;
import org.junit.Test;

/**
 * A QDE make project (nature and builder) is built by running make with the lists of its
 * active variants. The Intel C and QDE make error parsers mark the build's problems, and the
 * next build clears them. "Compile" makes only the selected file's object. The
 * dependency checker touches the sources whose includes are newer than their objects. The
 * plug-in marks a project with no active build configuration. The model provider of QDE
 * make projects is asked about (and prints) a change before it is made.
 */
public class QdeMakeProjectTest {

	private IProject project;

	@After
	public void tearDown() throws Exception {
		if (project != null)
			project.delete(true, true, null);
	}

	/** A QDE make project of every variant, as the new-project wizard makes it. */
	static IProject qnxProject(String name) throws Exception {
		IProject project = UiSupport.project(name);
		CProjectNature.addCNature(project, null);
		IMakeInfo makeInfo = QNXProjectNature.getDefaultMakeInfo();
		makeInfo.setType(IMakeInfo.MAKE_FORMAT_EXEC);
		makeInfo.setVariantActiveState("*", new BuildConfig(), true); //$NON-NLS-1$
		ResourcesPlugin.getWorkspace().run(m -> QdeCorePlugin.getDefault().createMPProject(project, m, makeInfo,
				QdeCorePlugin.getAddVariant(project, null, m), false), null);
		return project;
	}

	static void write(IProject project, String name, String text) throws Exception {
		Files.writeString(project.getLocation().append(name).toFile().toPath(), text);
		project.getFile(name).refreshLocal(IResource.DEPTH_ZERO, null);
	}

	private String[] problems(IResource resource) throws Exception {
		return Arrays.stream(resource.findMarkers(IMarker.PROBLEM, true, IResource.DEPTH_ZERO))
				.map(m -> m.getAttribute(IMarker.LINE_NUMBER, 0) + ":" + m.getAttribute(IMarker.MESSAGE, "")).toArray(String[]::new); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void makeRunsWithTheActiveVariantsAndItsErrorsAreMarked() throws Exception {
		project = qnxProject("qdeMake"); //$NON-NLS-1$
		assertTrue(Arrays.stream(project.getDescription().getBuildSpec()).anyMatch(c -> c.getBuilderName().equals(QNXProjectNature.getBuilderID())));
		write(project, "hello.c", "int main(void) {\n\treturn x;\n}\n"); //$NON-NLS-1$ //$NON-NLS-2$
		write(project, "Makefile", "all:\n\techo \"$(CPULIST) $(VARIANTLIST)\" > built.txt\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "\techo 'hello.c(2): error: identifier \"x\" is undefined'\nclean:\n\trm -f built.txt\n"); //$NON-NLS-1$
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		String built = Files.readString(project.getLocation().append("built.txt").toFile().toPath()).trim(); //$NON-NLS-1$
		assertTrue(built, built.startsWith("x86")); //$NON-NLS-1$
		assertEquals("[2:identifier \"x\" is undefined]", Arrays.toString(problems(project.getFile("hello.c")))); //$NON-NLS-1$ //$NON-NLS-2$

		// a failed sub-make whose error make ignores: the QDE make error parser marks the project
		write(project, "sub.mk", "fail:\n\t-false\n"); //$NON-NLS-1$ //$NON-NLS-2$
		write(project, "Makefile", "all:\n\t$(MAKE) -f sub.mk\nclean:\n"); //$NON-NLS-1$ //$NON-NLS-2$
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertEquals(0, problems(project.getFile("hello.c")).length); //$NON-NLS-1$
		assertEquals(1, problems(project).length);
	}

	@Test
	public void compileActionMakesOnlyTheSelectedFilesObjects() throws Exception {
		project = qnxProject("qdeCompile"); //$NON-NLS-1$
		write(project, "hello.c", "int main(void) {\n\treturn 0;\n}\n"); //$NON-NLS-1$ //$NON-NLS-2$
		write(project, "Makefile", "all:\n\ttouch all.txt\nclean:\n\trm -f $(CLEAN)\n%.o: %.c\n\tgcc -c -o $@ $<\n"); //$NON-NLS-1$ //$NON-NLS-2$
		// what the auto-build made of the new files
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		project.getLocation().append("all.txt").toFile().delete(); //$NON-NLS-1$
		UiSupport.closingDialogs(() -> {
			QDECompileAction action = new QDECompileAction();
			action.selectionChanged(null, new StructuredSelection(project.getFile("hello.c"))); //$NON-NLS-1$
			action.run(null);
			return null;
		});
		assertTrue(project.getLocation().append("hello.o").toFile().exists()); //$NON-NLS-1$
		assertFalse(project.getLocation().append("all.txt").toFile().exists()); //$NON-NLS-1$
	}

	@Test
	public void dependencyCheckerTouchesSourcesOfNewerIncludes() throws Exception {
		project = UiSupport.project("qdeDeps", QDEDependencyChecker.DEPENDENCY_CHECKER_ID); //$NON-NLS-1$
		CProjectNature.addCNature(project, null);
		write(project, "a.h", "#define A 1\n"); //$NON-NLS-1$ //$NON-NLS-2$
		write(project, "hello.c", "#include \"a.h\"\nint main(void) {\n\treturn A;\n}\n"); //$NON-NLS-1$ //$NON-NLS-2$
		write(project, "other.c", "int other(void) {\n\treturn 0;\n}\n"); //$NON-NLS-1$ //$NON-NLS-2$
		File dir = project.getLocation().toFile();
		for (String c : new String[] { "hello", "other" }) //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(0, new ProcessBuilder("gcc", "-c", c + ".c").directory(dir).start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		long old = System.currentTimeMillis() - 60000;
		for (String f : new String[] { "hello.c", "other.c", "hello.o", "other.o" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			new File(dir, f).setLastModified(old);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		// the header changes after the objects were made
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertTrue(new File(dir, "hello.c").lastModified() > old + 30000); //$NON-NLS-1$
		assertEquals(old / 1000, new File(dir, "other.c").lastModified() / 1000); //$NON-NLS-1$
	}

	@Test
	public void projectWithNoActiveConfigurationIsMarked() throws Exception {
		project = qnxProject("qdeNoConfig"); //$NON-NLS-1$
		IMakeInfo info = QNXProjectNature.getMakeInfo(project);
		info.setVariantActiveState("*", new BuildConfig(), false); //$NON-NLS-1$
		info.save(project);
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		// the plug-in looks at a project again when its markers change; it sets the marker's severity
		// once the marker is made
		project.createMarker(IMarker.TASK);
		assertTrue(UiSupport.waitFor(() -> {
			try {
				IMarker[] markers = project.findMarkers(QdeCorePlugin.qnxSpecificErrorMarkerId, false, 0);
				return markers.length == 1 && markers[0].getAttribute(IMarker.SEVERITY, 0) == IMarker.SEVERITY_WARNING;
			} catch (Exception e) {
				return false;
			}
		}, 10000));
	}

	@Test
	public void libraryLinkedStaticThenDynamicIsReadBackOnce() throws Exception {
		project = qnxProject("qdeLibs"); //$NON-NLS-1$
		IMakeInfo info = QNXProjectNature.getMakeInfo(project);
		info.setLinkLibs(new BuildConfig(), new ILinkLib[] { new LinkLib("m", "", "link_s_d", false) }); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ILinkLib[] libs = info.getLinkLibs(new BuildConfig());
		assertEquals(1, libs.length);
		assertEquals("link_s_d", libs[0].getLinkType()); //$NON-NLS-1$
	}

	@Test
	public void variantWhoseConfigurationsAreAllActiveIsActive() throws Exception {
		project = qnxProject("qdeVariants"); //$NON-NLS-1$
		IMakeInfo info = QNXProjectNature.getMakeInfo(project);
		assertTrue(info.isVariantActive("g", new BuildConfig(), true)); //$NON-NLS-1$
	}

	@Test
	public void changesOfAQdeProjectGoThroughItsModelProvider() throws Exception {
		project = qnxProject("qdeModel"); //$NON-NLS-1$
		write(project, "hello.c", "int main(void) {\n\treturn 0;\n}\n"); //$NON-NLS-1$ //$NON-NLS-2$
		IResourceChangeDescriptionFactory factory = ResourceChangeValidator.getValidator().createDeltaFactory();
		factory.delete(project.getFile("hello.c")); //$NON-NLS-1$
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		IStatus status;
		System.setOut(new PrintStream(printed, true));
		try {
			// as the workbench asks before it deletes
			status = ResourceChangeValidator.getValidator().validateChange(factory.getDelta(), null);
		} finally {
			System.setOut(out);
		}
		assertTrue(status.isOK());
		String[] lines = printed.toString().trim().split("\\R"); //$NON-NLS-1$
		assertEquals("/", lines[lines.length - 1]); //$NON-NLS-1$
	}
}
