package com.alrarix.tools.ide.tests.buildaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.bbt.internal.core.mbs.BuildStyle;
import com.alrarix.tools.ide.bbt.internal.core.mbs.Language;
import com.alrarix.tools.ide.bbt.internal.core.mbs.NewProjectDescriptor;
import com.alrarix.tools.ide.bbt.internal.core.mbs.ProjectTemplateRegistry;
import com.alrarix.tools.ide.qde.managedbuilder.converters.QCCRegMakeConverter;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.utils.BasicSettings;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.markers.WorkbenchMarkerResolution;
import org.junit.Test;

/**
 * The QCC property tester tells QCC projects, and of them the managed ones from the
 * makefile ones, as an enablement expression asks it. Applied settings are
 * validated by the registered rules (the linker soname rule, through MBSMetadataUtil) into
 * problem markers, which the soname quick fix clears. The build environment
 * of a QCC configuration names the tool-chain's tools (GenericEnvironmentSupplier).
 */
public class ManagedBuildCoreTest {

	private static final String SONAME = "com.alrarix.qcc.option.linker.soname"; //$NON-NLS-1$

	/** The properties isQCCProject, isQCCManagedProject and isQCCMakeProject of the project. */
	private static String test(IProject project) throws Exception {
		StringBuilder result = new StringBuilder();
		for (String property : new String[] { "isQCCProject", "isQCCManagedProject", "isQCCMakeProject" }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			String xml = "<enablement><test forcePluginActivation='true' property='com.alrarix.tools.ide.qde.managedbuilder.core." + property + "'/></enablement>"; //$NON-NLS-1$ //$NON-NLS-2$
			result.append(ExpressionConverter.getDefault()
					.perform(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes())).getDocumentElement())
					.evaluate(new EvaluationContext(null, project)).toString().charAt(0));
		}
		return result.toString();
	}

	@Test
	public void testerAndEnvironmentOfQccProjects() throws Exception {
		IProject project = UiSupport.project("qccTester", MakeBuilder.BUILDER_ID); //$NON-NLS-1$
		try {
			MakeProjectNature.addNature(project, null);
			assertEquals("fff", test(project)); //$NON-NLS-1$
			new QCCRegMakeConverter().convertProject(project, new NullProgressMonitor());
			assertEquals("ttf", test(project)); //$NON-NLS-1$
			IConfiguration config = ManagedBuildManager.getBuildInfo(project).getDefaultConfiguration();
			assertEquals("qcc", ManagedBuildManager.getEnvironmentVariableProvider().getVariable("LD", config, true).getValue()); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			project.delete(true, true, null);
		}
	}

	/**
	 * On a device shared library (C, then C++) a wrong soname is marked, and the
	 * Quick Fix gives the name of the library the build makes, which the rule accepts and a program
	 * linked with -l<name> runs with.
	 */
	@Test
	public void sonameProblemIsMarkedAndFixed() throws Exception {
		for (Language language : Language.values()) {
			IProject project = deviceLibrary("qccSoname" + language, language); //$NON-NLS-1$
			try {
				setSoname(project, "Device-Debug", "libother.so"); //$NON-NLS-1$ //$NON-NLS-2$
				// the marker is made, then given its attributes
				assertTrue(UiSupport.waitFor(() -> markers(project).length == 1 && markers(project)[0].getAttribute(IMarker.MESSAGE, "").contains("Device-Debug"), 20000)); //$NON-NLS-1$ //$NON-NLS-2$
				IMarker marker = markers(project)[0];
				WorkbenchMarkerResolution fix = (WorkbenchMarkerResolution) UiSupport.sync(() -> IDE.getMarkerHelpRegistry().getResolutions(marker)[0]);
				fix.run(new IMarker[] { marker }, new NullProgressMonitor());
				assertTrue(UiSupport.waitFor(() -> markers(project).length == 0, 20000));
				project.build(IncrementalProjectBuilder.FULL_BUILD, null);
				Path folder = project.getLocation().append("Device-Debug").toFile().toPath(); //$NON-NLS-1$
				Path main = Files.writeString(folder.resolve(language == Language.C ? "main.c" : "main.cpp"), "int " + project.getName() //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						+ "_version(void);\nint main(void) { return " + project.getName() + "_version() - 1; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
				String program = folder.resolve("program").toString(); //$NON-NLS-1$
				assertEquals(0, new ProcessBuilder(language == Language.C ? "gcc" : "g++", "-o", program, main.toString(), "-L" + folder, "-l" + project.getName()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
						.inheritIO().start().waitFor());
				ProcessBuilder run = new ProcessBuilder(program).inheritIO();
				run.environment().put("LD_LIBRARY_PATH", folder.toString()); //$NON-NLS-1$
				assertEquals(0, run.start().waitFor());
			} finally {
				UiSupport.deleteDeviceProject(project);
			}
		}
	}

	/**
	 * The configurations of a device C++ library are made from one parent
	 * configuration, yet a wrong soname in each has its own marker naming it, which the Quick Fix
	 * mends in that configuration.
	 */
	@Test
	public void eachConfigurationHasItsOwnSonameMarker() throws Exception {
		IProject project = deviceLibrary("qccSonames", Language.CPP); //$NON-NLS-1$
		try {
			String[] names = { "Device-Profile", "Device-Coverage" }; //$NON-NLS-1$ //$NON-NLS-2$
			for (String name : names)
				setSoname(project, name, "libother.so.1"); //$NON-NLS-1$
			assertTrue(UiSupport.waitFor(() -> markers(project).length == 2 && Arrays.stream(names).allMatch(name -> Arrays.stream(markers(project))
					.anyMatch(m -> m.getAttribute(IMarker.MESSAGE, "").endsWith(" in " + name + " configuration."))), 20000)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			IMarker[] markers = markers(project);
			WorkbenchMarkerResolution fix = (WorkbenchMarkerResolution) UiSupport.sync(() -> IDE.getMarkerHelpRegistry().getResolutions(markers[0])[0]);
			fix.run(markers, new NullProgressMonitor());
			for (String name : names)
				assertEquals(name, "libqccSonames.so.1", linker(project, name).getOptionBySuperClassId(SONAME).getStringValue()); //$NON-NLS-1$
			assertTrue(UiSupport.waitFor(() -> markers(project).length == 0, 20000));
		} finally {
			UiSupport.deleteDeviceProject(project);
		}
	}

	/** A managed device shared library of the language, made as the device project wizard makes it. */
	private static IProject deviceLibrary(String name, Language language) throws Exception {
		NewProjectDescriptor descriptor = new NewProjectDescriptor(ResourcesPlugin.getWorkspace(), new BasicSettings("buildaudit")); //$NON-NLS-1$
		descriptor.setProjectName(name);
		descriptor.setTemplate(ProjectTemplateRegistry.INSTANCE.getTemplate("com.alrarix.tools.ide.bbt.core.shlib.empty")); //$NON-NLS-1$
		descriptor.setLanguage(language);
		descriptor.setBuildStyle(BuildStyle.MANAGED);
		ResourcesPlugin.getWorkspace().run(descriptor::createProject, null);
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}

	/** The linker of the project's configuration of that name. */
	private static ITool linker(IProject project, String name) {
		for (IConfiguration config : ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations())
			if (config.getName().equals(name))
				return config.getToolsBySuperClassId("com.alrarix.qcc.tool.linker")[0]; //$NON-NLS-1$
		return null;
	}

	private static void setSoname(IProject project, String name, String soname) throws Exception {
		ITool linker = linker(project, name);
		IConfiguration config = linker.getParentResourceInfo().getParent();
		ManagedBuildManager.setOption(config, linker, linker.getOptionBySuperClassId(SONAME), soname);
		ManagedBuildManager.updateCoreSettings(config);
	}

	private static IMarker[] markers(IProject project) {
		try {
			return project.findMarkers("com.alrarix.tools.ide.qde.managedbuilder.core.mbsConfigProblem", false, IResource.DEPTH_INFINITE); //$NON-NLS-1$
		} catch (Exception e) {
			return new IMarker[0];
		}
	}
}
