package com.alrarix.tools.ide.tests.managedbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QNXProjectNature;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.managedbuilder.converters.QCCIDE4Converter;
import com.alrarix.tools.ide.qde.managedbuilder.converters.QCCProjectConverter;
import com.alrarix.tools.ide.qde.managedbuilder.converters.QCCQNXConverter;
import com.alrarix.tools.ide.qde.managedbuilder.ui.popup.actions.ConvertToMBSProjectActionDelegate;
import com.alrarix.tools.ide.qde.managedbuilder.ui.popup.actions.UpgradeSimpleMakeProjectActionDelegate;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.tests.bbtreport.AddLibraryWizardTest;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.eclipse.cdt.core.CProjectNature;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.cdt.make.core.MakeProjectNature;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.core.ManagedCProjectNature;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.navigator.CommonNavigator;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.After;
import org.junit.Test;

/**
 * An older managed project (.cdtproject and .cdtbuild, no .cproject), once imported,
 * becomes a managed project of the QCC project type when its build information is first read: each
 * configuration with its include paths and libraries, debug information on in the debug one, and
 * shared objects made for a shared library; its builder derives from the build definitions' QCC
 * builder, so the saved project builds each configuration; one whose .cdtbuild is missing is left as
 * it is, and the failure is logged.
 * The project popups. A QNX make project converts to a managed build project
 * with a managed configuration per active build configuration, a make project to one with a debug
 * and a release configuration of the SDK's default compiler; an older simple make project
 * upgrades to a makefile project on the QCC tool chain keeping its make settings; a QNX project
 * with no build configuration is refused and left as it is.
 * The popups are not offered to a project that already has the form they make (a managed,
 * or a makefile, project on the QCC tool chain: QCCPropertyTester).
 */
public class ProjectConvertersTest {

	private static final String CONVERT = "Convert to Managed Build Project"; //$NON-NLS-1$

	private static final String UPGRADE = "Upgrade Simple Make Project"; //$NON-NLS-1$

	private IProject project;

	/** Whether the older projects imported are C++ projects. */
	private boolean cpp;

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

	/** The two popups among the labels of the Project Explorer's context menu on the project. */
	private List<String> popups() throws Exception {
		return UiSupport.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			boolean open = page.findView(IPageLayout.ID_PROJECT_EXPLORER) != null;
			IViewPart view = page.showView(IPageLayout.ID_PROJECT_EXPLORER);
			try {
				((ISetSelectionTarget) view).selectReveal(new StructuredSelection(project));
				Menu menu = ((CommonNavigator) view).getCommonViewer().getControl().getMenu();
				menu.notifyListeners(SWT.Show, new Event());
				List<String> labels = Arrays.stream(menu.getItems()).map(MenuItem::getText)
						.filter(label -> label.equals(CONVERT) || label.equals(UPGRADE)).sorted().toList();
				menu.notifyListeners(SWT.Hide, new Event());
				return labels;
			} finally {
				if (!open)
					page.hideView(view);
			}
		});
	}

	/** Imports, as File > Import > Existing Projects does, a project of an older IDE made of these files. */
	private void importOlderProject(String name, String cdtbuild) throws Exception {
		Path dir = Files.createTempDirectory(name);
		Files.writeString(dir.resolve(".project"), "<projectDescription><name>" + name + "</name><buildSpec><buildCommand>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<name>org.eclipse.cdt.managedbuilder.core.genmakebuilder</name></buildCommand></buildSpec><natures>" //$NON-NLS-1$
				+ "<nature>org.eclipse.cdt.core.cnature</nature><nature>org.eclipse.cdt.managedbuilder.core.managedBuildNature</nature>" //$NON-NLS-1$
				+ (cpp ? "<nature>org.eclipse.cdt.core.ccnature</nature>" : "") //$NON-NLS-1$ //$NON-NLS-2$
				+ "</natures></projectDescription>"); //$NON-NLS-1$
		Files.writeString(dir.resolve(".cdtproject"), "<?eclipse-cdt version=\"2.0\"?><cdtproject id=\"org.eclipse.cdt.managedbuilder.core.managedMake\"/>"); //$NON-NLS-1$ //$NON-NLS-2$
		if (cdtbuild != null)
			Files.writeString(dir.resolve(".cdtbuild"), cdtbuild); //$NON-NLS-1$
		IProjectDescription description = ResourcesPlugin.getWorkspace().loadProjectDescription(new org.eclipse.core.runtime.Path(dir.resolve(".project").toString())); //$NON-NLS-1$
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		project.create(description, null);
		project.open(null);
	}

	/** An older configuration of the x86 platform, with its include path and library. */
	private static String olderConfiguration(String artefact, String type, int n) {
		String config = "qcc.configuration." + artefact + "." + type + ".x86"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String toolChain = "qcc.toolChain." + artefact + "." + type + ".x86"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return "<configuration id=\"" + config + "." + n + "\" name=\"" + type + "\" parent=\"" + config + "\">" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
				+ "<toolChain id=\"" + toolChain + "." + (n + 1) + "\" superClass=\"" + toolChain + "\">" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				+ "<targetPlatform id=\"qcc.targetPlatform.x86." + (n + 2) + "\" superClass=\"qcc.targetPlatform.x86\"/>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<builder id=\"qcc.builder.x86." + (n + 3) + "\" superClass=\"qcc.builder.x86\"/>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<tool id=\"qcc.tool.compiler.x86." + (n + 4) + "\" superClass=\"qcc.tool.compiler.x86\">" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<option id=\"qcc.compiler.option.includePath." + (n + 5) + "\" superClass=\"qcc.compiler.option.includePath\">" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<listOptionValue builtIn=\"false\" value=\"/usr/local/include/old\"/></option></tool>" //$NON-NLS-1$
				+ "<tool id=\"qcc.tool.linker.x86." + (n + 6) + "\" superClass=\"qcc.tool.linker.x86\">" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<option id=\"qcc.linker.option.libraries." + (n + 7) + "\" superClass=\"qcc.linker.option.libraries\">" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<listOptionValue builtIn=\"false\" value=\"m\"/></option></tool></toolChain></configuration>"; //$NON-NLS-1$
	}

	/** Imports an older project of an artefact ("exe", "so") with a configuration of each type, and gives its configurations once converted. */
	private IConfiguration[] convertOlder(String name, String artefact, String... types) throws Exception {
		StringBuilder cdtbuild = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><?fileVersion 3.1.0?><ManagedProjectBuildInfo><project id=\"" //$NON-NLS-1$
				+ name + ".qcc.projectType." + artefact + ".x86.100\" name=\"QNX\" projectType=\"qcc.projectType." + artefact + ".x86\">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		for (int i = 0; i < types.length; i++)
			cdtbuild.append(olderConfiguration(artefact, types[i], 200 + 100 * i));
		importOlderProject(name, cdtbuild.append("</project></ManagedProjectBuildInfo>").toString()); //$NON-NLS-1$
		ManagedBuildManager.getBuildInfo(project);
		assertTrue(UiSupport.waitFor(() -> project.getFile(".cproject").exists(), 20000)); //$NON-NLS-1$
		return ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations();
	}

	private static org.eclipse.cdt.managedbuilder.core.ITool tool(IConfiguration c, String kind) {
		return c.getToolsBySuperClassId("com.alrarix.qcc.tool." + kind)[0]; //$NON-NLS-1$
	}

	@Test
	public void olderManagedProjectIsConverted() throws Exception {
		IConfiguration[] managed = convertOlder("mbsOlder", "exe", "debug", "release"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertEquals("com.alrarix.projectType.exe", managed[0].getProjectType().getId()); //$NON-NLS-1$
		assertEquals("[com.alrarix.qcc.configuration.exe.debug.200, com.alrarix.qcc.configuration.exe.release.300]", //$NON-NLS-1$
				Arrays.toString(Arrays.stream(managed).map(IConfiguration::getId).sorted().toArray()));
		for (IConfiguration c : managed) {
			assertEquals("[/usr/local/include/old]", Arrays.toString(tool(c, "compiler").getOptionBySuperClassId("com.alrarix.qcc.option.compiler.includePath").getIncludePaths())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals(c.getId().contains(".debug."), tool(c, "compiler").getOptionBySuperClassId("com.alrarix.qcc.option.compiler.debug").getBooleanValue()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals("[m]", Arrays.toString(tool(c, "linker").getOptionBySuperClassId("com.alrarix.qcc.option.linker.libraries").getLibraries())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertFalse(tool(c, "linker").getOptionBySuperClassId("com.alrarix.qcc.option.linker.shared").getBooleanValue()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/** The converter of a managed project carries each of its configurations, with its settings, into the project it makes. */
	@Test
	public void managedProjectConverterKeepsConfigurations() throws Exception {
		convertOlder("mbsOlderKept", "exe", "debug", "release"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		QCCProjectConverter converter = new QCCProjectConverter();
		assertTrue(converter.canConvertProject(project, null, CoreModel.getDefault().getProjectDescription(project, true)));
		IManagedProject converted = (IManagedProject) new QCCIDE4Converter(converter)
				.convert(ManagedBuildManager.getBuildInfo(project).getManagedProject(), null, null, true);
		assertEquals("[com.alrarix.qcc.configuration.exe.debug.200, com.alrarix.qcc.configuration.exe.release.300]", //$NON-NLS-1$
				Arrays.toString(Arrays.stream(converted.getConfigurations()).map(IConfiguration::getId).sorted().toArray()));
		for (IConfiguration c : converted.getConfigurations())
			assertEquals("[m]", Arrays.toString(tool(c, "linker").getOptionBySuperClassId("com.alrarix.qcc.option.linker.libraries").getLibraries())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void convertedProjectBuilds() throws Exception {
		convertOlder("mbsOlderBuild", "exe", "debug", "release"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// the converted project as saved, imported again (as after a restart) with a program
		Path dir = Files.createTempDirectory("mbsConverted"); //$NON-NLS-1$
		for (String file : new String[] { ".project", ".cproject" }) //$NON-NLS-1$ //$NON-NLS-2$
			Files.copy(project.getLocation().append(file).toFile().toPath(), dir.resolve(file));
		Files.writeString(dir.resolve("main.c"), "#include <stdio.h>\nint main(void) { puts(\"converted\"); return 0; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		project.delete(true, true, null);
		IProjectDescription description = ResourcesPlugin.getWorkspace().loadProjectDescription(new org.eclipse.core.runtime.Path(dir.resolve(".project").toString())); //$NON-NLS-1$
		description.setName("mbsConverted"); //$NON-NLS-1$
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("mbsConverted"); //$NON-NLS-1$
		project.create(description, null);
		project.open(null);
		IConfiguration[] managed = ManagedBuildManager.getBuildInfo(project).getManagedProject().getConfigurations();
		assertEquals(2, managed.length);
		for (IConfiguration c : managed) {
			// each configuration made active, then Build Project
			ICProjectDescription des = CoreModel.getDefault().getProjectDescription(project, true);
			des.getConfigurationById(c.getId()).setActive();
			CoreModel.getDefault().setProjectDescription(project, des);
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			Process run = new ProcessBuilder(project.getLocation().append(c.getName()).append(c.getArtifactName()).toOSString()).start();
			assertEquals(c.getName(), "converted", new String(run.getInputStream().readAllBytes()).trim()); //$NON-NLS-1$
		}
	}

	/** An older C++ project's linker becomes the QCC C++ Linker with its libraries: the program links as C++ and runs. */
	@Test
	public void olderCppProjectLinksAsCpp() throws Exception {
		cpp = true;
		IConfiguration c = convertOlder("mbsOlderCpp", "exe", "debug")[0]; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("[m]", Arrays.toString(tool(c, "cpp.linker").getOptionBySuperClassId("com.alrarix.qcc.option.linker.libraries").getLibraries())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		project.getFile("main.cpp").create(new ByteArrayInputStream(("#include <cmath>\n#include <iostream>\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "int main() { volatile double x = 16; std::cout << std::sqrt(x) << std::endl; return 0; }\n").getBytes()), true, null); //$NON-NLS-1$
		project.build(IncrementalProjectBuilder.FULL_BUILD, null);
		assertTrue(Files.readString(project.getLocation().append(c.getName()).append("makefile").toFile().toPath()).contains("-lm")); //$NON-NLS-1$ //$NON-NLS-2$
		Process run = new ProcessBuilder(project.getLocation().append(c.getName()).append(c.getArtifactName()).toOSString()).start();
		assertEquals("4", new String(run.getInputStream().readAllBytes()).trim()); //$NON-NLS-1$
	}

	@Test
	public void olderSharedLibraryIsConvertedToSharedObjects() throws Exception {
		IConfiguration[] managed = convertOlder("mbsOlderSo", "so", "debug"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("com.alrarix.projectType.sharedLib", managed[0].getProjectType().getId()); //$NON-NLS-1$
		assertEquals("com.alrarix.qcc.configuration.sharedLib.debug.200", managed[0].getId()); //$NON-NLS-1$
		assertTrue(tool(managed[0], "compiler").getOptionBySuperClassId("com.alrarix.qcc.option.compiler.shared").getBooleanValue()); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(tool(managed[0], "linker").getOptionBySuperClassId("com.alrarix.qcc.option.linker.shared").getBooleanValue()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void olderProjectWithoutBuildFileIsLeft() throws Exception {
		List<String> logged = new java.util.concurrent.CopyOnWriteArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status.getMessage() + ": " //$NON-NLS-1$
				+ (status.getException() == null ? null : status.getException().getMessage()));
		Platform.addLogListener(listener);
		try {
			importOlderProject("mbsOlderBroken", null); //$NON-NLS-1$
			ManagedBuildManager.getBuildInfo(project);
			// settings first read in a resource notification are converted in a job, which waits for the workspace
			for (Job job : Job.getJobManager().find(null))
				if (job.getName().equals("Converting mbsOlderBroken")) //$NON-NLS-1$
					job.join();
			assertTrue(logged.toString(), UiSupport.waitFor(() -> logged.contains(
					"Cannot save updated configuration for project mbsOlderBroken: Project mbsOlderBroken is corrupted"), 20000)); //$NON-NLS-1$
		} finally {
			Platform.removeLogListener(listener);
		}
		assertFalse(project.getFile(".cproject").exists()); //$NON-NLS-1$
		assertEquals(null, ManagedBuildManager.getBuildInfo(project));
	}

	/** A configuration whose conversion fails (here on an option of another value type) leaves the project as it is. */
	@Test
	public void olderProjectFailingInAConfigurationIsLeft() throws Exception {
		List<String> logged = new java.util.concurrent.CopyOnWriteArrayList<>();
		ILogListener listener = (status, plugin) -> logged.add(status.getMessage());
		Platform.addLogListener(listener);
		try {
			String include = "value=\"/usr/local/include/old\"/></option>"; //$NON-NLS-1$
			importOlderProject("mbsOlderFailing", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><?fileVersion 3.1.0?><ManagedProjectBuildInfo><project id=\"mbsOlderFailing.qcc.projectType.exe.x86.100\" name=\"QNX\" projectType=\"qcc.projectType.exe.x86\">" //$NON-NLS-1$ //$NON-NLS-2$
					+ olderConfiguration("exe", "debug", 200).replace(include, include + "<option id=\"qcc.compiler.option.profiling.210\" superClass=\"qcc.compiler.option.profiling\" value=\"true\"/>") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ "</project></ManagedProjectBuildInfo>"); //$NON-NLS-1$
			ManagedBuildManager.getBuildInfo(project);
			for (Job job : Job.getJobManager().find(null))
				if (job.getName().equals("Converting mbsOlderFailing")) //$NON-NLS-1$
					job.join();
			assertTrue(logged.toString(), UiSupport.waitFor(() -> logged.contains("Project mbsOlderFailing: automatic conversion failed"), 20000)); //$NON-NLS-1$
		} finally {
			Platform.removeLogListener(listener);
		}
		assertFalse(project.getFile(".cproject").exists()); //$NON-NLS-1$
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
	public void popupsAreNotOfferedToProjectsOfTheFormTheyMake() throws Exception {
		project = UiSupport.project("mbsPopups", MakeBuilder.BUILDER_ID); //$NON-NLS-1$
		MakeProjectNature.addNature(project, null);
		assertEquals(List.of(CONVERT, UPGRADE), popups());
		// the make project with a managed configuration on the QCC tool chain, then with makefiles of its own
		AddLibraryWizardTest.addConfiguration(project);
		assertEquals(List.of(UPGRADE), popups());
		ICProjectDescription des = CoreModel.getDefault().getProjectDescription(project, true);
		ManagedBuildManager.getConfigurationForDescription(des.getActiveConfiguration()).getEditableBuilder().setManagedBuildOn(false);
		CoreModel.getDefault().setProjectDescription(project, des);
		assertEquals(List.of(CONVERT), popups());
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
