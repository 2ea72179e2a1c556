package com.alrarix.tools.ide.tests.bbtbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.deployment.FakeDevice;
import com.alrarix.tools.bbt.core.packaging.AbstractBarPackagerTool;
import com.alrarix.tools.bbt.core.packaging.AbstractBarPackagerTool.PackagingMethod;
import com.alrarix.tools.bbt.core.packaging.BBTAsset;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.ide.bbt.core.libraries.LibraryDependencyManager;
import com.alrarix.tools.ide.bbt.core.libraries.LibraryDescriptor;
import com.alrarix.tools.ide.bbt.internal.core.mbs.BuildStyle;
import com.alrarix.tools.ide.bbt.internal.core.mbs.Language;
import com.alrarix.tools.ide.bbt.internal.core.mbs.MBSUtil;
import com.alrarix.tools.ide.bbt.internal.core.mbs.NewProjectDescriptor;
import com.alrarix.tools.ide.bbt.internal.core.mbs.ProjectTemplateRegistry;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.utils.BasicSettings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.navigator.CommonNavigator;
import org.junit.Test;

/**
 * A managed device project made by the device application template's
 * wizard gets the template's files and the common build configurations of the QCC executable
 * project type (Device-Debug active, built for the device); its source builds through the SDK's
 * compiler driver into the active configuration's folder, the entry point the template's
 * descriptor names for that configuration, and the Add Library command puts an SDK
 * library into its linker
 * settings, which the next build links with. A makefile device project has no managed
 * configuration: adding a library to it is refused.
 */
public class ManagedDeviceProjectTest {

	private static final String COMMAND = "com.alrarix.tools.ide.bbt.ui.commands.addLibrary"; //$NON-NLS-1$

	@Test
	public void templateProjectBuildsAndTakesALibrary() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("bbtbuild1"); //$NON-NLS-1$
		try {
			UiSupport.waitFor(() -> Job.getJobManager().isIdle(), 30000);
			UiSupport.sync(() -> {
				IWorkbenchWizard wizard = PlatformUI.getWorkbench().getNewWizardRegistry()
						.findWizard("com.alrarix.tools.ide.bbt.ui.wizards.template.app.empty").createWizard(); //$NON-NLS-1$
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				dialog.create();
				try {
					UiSupport.find(dialog.getShell(), Text.class).get(0).setText(project.getName());
					for (Button button : UiSupport.find(dialog.getShell(), Button.class))
						if ("C".equals(button.getText()) || "C++".equals(button.getText())) //$NON-NLS-1$ //$NON-NLS-2$
							button.setSelection("C".equals(button.getText())); //$NON-NLS-1$
					assertTrue(wizard.performFinish());
				} finally {
					dialog.close();
				}
				return null;
			});
			// The generator's first build is the project build monitor's full build job
			// the wizard's first build (of the template's sources) is over before the test builds
			UiSupport.waitFor(() -> Job.getJobManager().isIdle(), 60000);
			ICProjectDescription description = CoreModel.getDefault().getProjectDescription(project, false);
			List<String> names = new ArrayList<>();
			for (ICConfigurationDescription next : description.getConfigurations())
				names.add(next.getName());
			assertEquals(NewProjectDescriptor.getCommonBuildConfigurationNames(), names);
			assertEquals("Device-Debug", description.getActiveConfiguration().getName()); //$NON-NLS-1$

			// the template's files: its source builds into what its descriptor names as the active
			// configuration's entry point
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			assertTrue(project.getLocation().append("Device-Debug/bbtbuild1").toFile().canExecute()); //$NON-NLS-1$
			BBTAsset entry = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, project).getBlackBerryTabletXML(project).getConfiguration()
					.getChild("Device-Debug").getEntryPoint(); //$NON-NLS-1$
			assertEquals(project.getLocation().append("Device-Debug/bbtbuild1"), entry.getLocalOSPath(null)); //$NON-NLS-1$

			LibraryDescriptor library = LibraryDependencyManager.getInstance(project).getCategories(null).iterator().next().getLibraries().iterator().next();
			assertEquals("c", library.getLibnames().get(0)); //$NON-NLS-1$
			List<String> closed = UiSupport.closingDialogs(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				CommonNavigator explorer = (CommonNavigator) page.showView("org.eclipse.ui.navigator.ProjectExplorer"); //$NON-NLS-1$
				explorer.selectReveal(new StructuredSelection(project));
				return PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(COMMAND, null);
			}, dialog -> {
				try {
					WizardDialog wizardDialog = (WizardDialog) dialog;
					IWizard wizard = wizardDialog.getCurrentPage().getWizard();
					Field field = wizard.getClass().getDeclaredField("model"); //$NON-NLS-1$
					field.setAccessible(true);
					Object model = field.get(wizard);
					model.getClass().getMethod("addLibraryDescriptor", LibraryDescriptor.class).invoke(model, library); //$NON-NLS-1$
					press(wizardDialog, "&Next >"); //$NON-NLS-1$
					press(wizardDialog, "&Next >"); //$NON-NLS-1$
					press(wizardDialog, "&Finish"); //$NON-NLS-1$
				} catch (Exception e) {
					throw new AssertionError(e);
				}
			});
			assertEquals(1, closed.size());
			IConfiguration config = MBSUtil.getActiveConfiguration(project);
			assertTrue(MBSUtil.getLibraries(config).toString(), MBSUtil.getLibraries(config).contains("c")); //$NON-NLS-1$
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			String makefile = Files.readString(project.getLocation().append("Device-Debug/makefile").toFile().toPath()); //$NON-NLS-1$
			assertTrue(makefile, makefile.contains(" -lc")); //$NON-NLS-1$
			assertTrue(project.getLocation().append("Device-Debug/bbtbuild1").toFile().canExecute()); //$NON-NLS-1$
		} finally {
			UiSupport.sync(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				page.hideView(page.findView("org.eclipse.ui.navigator.ProjectExplorer")); //$NON-NLS-1$
				return null;
			});
			if (project.exists())
				UiSupport.deleteDeviceProject(project);
		}
	}

	@Test
	public void makefileDeviceProjectTakesNoLibrary() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("bbtbuild2"); //$NON-NLS-1$
		try {
			NewProjectDescriptor descriptor = new NewProjectDescriptor(ResourcesPlugin.getWorkspace(), new BasicSettings("bbtbuild")); //$NON-NLS-1$
			descriptor.setProjectName(project.getName());
			descriptor.setTemplate(ProjectTemplateRegistry.INSTANCE.getTemplate("com.alrarix.tools.ide.bbt.core.app.empty")); //$NON-NLS-1$
			descriptor.setBuildStyle(BuildStyle.MAKEFILE);
			ResourcesPlugin.getWorkspace().run(descriptor::createProject, null);
			LibraryDependencyManager manager = LibraryDependencyManager.getInstance(project);
			try {
				manager.createAddLibraryDependencyOperation(manager.getCategories(null).iterator().next().getLibraries().iterator().next()).run(null);
				fail();
			} catch (CoreException e) {
				assertTrue(e.getMessage(), e.getMessage().contains("no managed build configuration")); //$NON-NLS-1$
			}
		} finally {
			if (project.exists())
				UiSupport.deleteDeviceProject(project);
		}
	}

	/**
	 * An external library, as the Add Library wizard's external origin adds it (one
	 * operation per CPU: libbar.so for the device and the simulator, libbaz.so for the device
	 * only), goes into the configurations that build for its CPU, and the device build links it.
	 */
	@Test
	public void externalLibraryGoesToTheConfigurationsOfItsCPU() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("bbtbuild3"); //$NON-NLS-1$
		try {
			NewProjectDescriptor descriptor = new NewProjectDescriptor(ResourcesPlugin.getWorkspace(), new BasicSettings("bbtbuild")); //$NON-NLS-1$
			descriptor.setProjectName(project.getName());
			descriptor.setTemplate(ProjectTemplateRegistry.INSTANCE.getTemplate("com.alrarix.tools.ide.bbt.core.app.empty")); //$NON-NLS-1$
			descriptor.setBuildStyle(BuildStyle.MANAGED);
			ResourcesPlugin.getWorkspace().run(descriptor::createProject, null);
			Path libs = Files.createTempDirectory("bbtlibs"); //$NON-NLS-1$
			String device = libraries(libs.resolve("device"), "bar", "baz"), simulator = libraries(libs.resolve("simulator"), "bar"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			LibraryDependencyManager manager = LibraryDependencyManager.getInstance(project);
			manager.createAddLibraryDependencyOperation(MBSUtil.DEVICE, external("bar", device)).run(null); //$NON-NLS-1$
			manager.createAddLibraryDependencyOperation(MBSUtil.SIMULATOR, external("bar", simulator)).run(null); //$NON-NLS-1$
			manager.createAddLibraryDependencyOperation(MBSUtil.DEVICE, external("baz", device)).run(null); //$NON-NLS-1$
			for (ICConfigurationDescription next : CoreModel.getDefault().getProjectDescription(project, false).getConfigurations()) {
				IConfiguration config = ManagedBuildManager.getConfigurationForDescription(next);
				boolean onDevice = next.getName().startsWith("Device"); //$NON-NLS-1$
				assertEquals(next.getName(), Set.of(onDevice ? device : simulator), MBSUtil.getLibraryPaths(config));
				assertEquals(next.getName(), onDevice ? Set.of("bar", "baz") : Set.of("bar"), MBSUtil.getLibraries(config)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			File program = project.getLocation().append("Device-Debug/bbtbuild3").toFile(); //$NON-NLS-1$
			program.delete();
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			assertTrue(program.canExecute());
		} finally {
			if (project.exists())
				UiSupport.deleteDeviceProject(project);
		}
	}

	/**
	 * Each configuration compiles and links with its own SDK compiler (its
	 * Target Compiler's -V) and shows its own target CPU: Device-Debug the device's (ARM),
	 * Simulator-Debug the simulator's (x86).
	 */
	@Test
	public void configurationsBuildWithTheirOwnCompiler() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("bbtbuild5"); //$NON-NLS-1$
		try {
			NewProjectDescriptor descriptor = new NewProjectDescriptor(ResourcesPlugin.getWorkspace(), new BasicSettings("bbtbuild")); //$NON-NLS-1$
			descriptor.setProjectName(project.getName());
			descriptor.setTemplate(ProjectTemplateRegistry.INSTANCE.getTemplate("com.alrarix.tools.ide.bbt.core.app.empty")); //$NON-NLS-1$
			descriptor.setBuildStyle(BuildStyle.MANAGED);
			ResourcesPlugin.getWorkspace().run(descriptor::createProject, null);
			for (String name : new String[] { "Device-Debug", "Simulator-Debug" }) { //$NON-NLS-1$ //$NON-NLS-2$
				boolean device = name.startsWith("Device"); //$NON-NLS-1$
				ICProjectDescription description = CoreModel.getDefault().getProjectDescription(project, true);
				description.getConfigurationByName(name).setActive();
				CoreModel.getDefault().setProjectDescription(project, description);
				project.build(IncrementalProjectBuilder.FULL_BUILD, null);
				String makefile = Files.readString(project.getLocation().append(name + "/makefile").toFile().toPath()); //$NON-NLS-1$
				List<String> lines = makefile.lines().filter(l -> l.contains(" -o $@")).collect(Collectors.toList()); //$NON-NLS-1$
				String version = "-V4.7.3,gcc_nto" + (device ? "arm" : "x86"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				assertTrue(makefile, lines.size() == 2 && lines.stream().allMatch(l -> l.contains(version)));
				IOption cpu = MBSUtil.getActiveConfiguration(project).getToolChain().getOptionBySuperClassId("com.alrarix.qcc.option.gen.cpu"); //$NON-NLS-1$
				assertTrue(cpu.getEnumName(cpu.getSelectedEnum()), cpu.getEnumName(cpu.getSelectedEnum()).startsWith(device ? "ARM" : "Intel 80x86")); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} finally {
			if (project.exists())
				UiSupport.deleteDeviceProject(project);
		}
	}

	/**
	 * A C application of the makefile kind links and runs against a C shared library of the
	 * makefile kind, each made from its template: the library exports its functions by their C
	 * names. Packed with the library, it runs on the device too.
	 */
	@Test
	public void makefileCApplicationLinksACLibrary() throws Exception {
		IProject library = ResourcesPlugin.getWorkspace().getRoot().getProject("bbtlib4"); //$NON-NLS-1$
		IProject application = ResourcesPlugin.getWorkspace().getRoot().getProject("bbtapp4"); //$NON-NLS-1$
		try {
			for (IProject next : new IProject[] { library, application }) {
				NewProjectDescriptor descriptor = new NewProjectDescriptor(ResourcesPlugin.getWorkspace(), new BasicSettings("bbtbuild")); //$NON-NLS-1$
				descriptor.setProjectName(next.getName());
				descriptor.setTemplate(ProjectTemplateRegistry.INSTANCE.getTemplate(next == library ? "com.alrarix.tools.ide.bbt.core.shlib.empty" : "com.alrarix.tools.ide.bbt.core.app.empty")); //$NON-NLS-1$ //$NON-NLS-2$
				descriptor.setLanguage(Language.C);
				descriptor.setBuildStyle(BuildStyle.MAKEFILE);
				ResourcesPlugin.getWorkspace().run(descriptor::createProject, null);
			}
			// C, not C++: "new" is a keyword of C++ only
			application.getFile("main.c").setContents(new ByteArrayInputStream(("#include <stdio.h>\nint bbtlib4_version(void);\n" //$NON-NLS-1$
					+ "int main(void) { int new = bbtlib4_version(); printf(\"version %d\\n\", new); return 0; }\n").getBytes(StandardCharsets.UTF_8)), true, false, null); //$NON-NLS-1$
			// the user's link line names the library
			IFile makefile = application.getFile("Makefile"); //$NON-NLS-1$
			String text = new String(makefile.getContents().readAllBytes(), StandardCharsets.UTF_8);
			makefile.setContents(new ByteArrayInputStream(text.replaceFirst("(-o \\$@ .*)", "$1 -L../bbtlib4 -lbbtlib4").getBytes(StandardCharsets.UTF_8)), true, false, null); //$NON-NLS-1$ //$NON-NLS-2$
			library.build(IncrementalProjectBuilder.FULL_BUILD, null);
			application.build(IncrementalProjectBuilder.FULL_BUILD, null);
			File program = application.getLocation().append("bbtapp4").toFile(); //$NON-NLS-1$
			assertTrue(program.canExecute());
			ProcessBuilder run = new ProcessBuilder(program.getPath()).redirectErrorStream(true);
			run.environment().put("LD_LIBRARY_PATH", library.getLocation().toOSString()); //$NON-NLS-1$
			Process process = run.start();
			assertEquals("version 1\n", new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8)); //$NON-NLS-1$
			assertEquals(0, process.waitFor());

			// On the device it finds the library its descriptor packs under lib/ through the
			// LD_LIBRARY_PATH the Quick Fix writes there; the descriptor is read once the job that
			// saves a new descriptor (BARDescriptorCreationHandler) has written it
			UiSupport.waitFor(() -> Job.getJobManager().isIdle(), 30000);
			IFile xml = application.getFile("bar-descriptor.xml"); //$NON-NLS-1$
			text = new String(xml.getContents().readAllBytes(), StandardCharsets.UTF_8).replaceFirst("(<asset .*\n)", "$1" //$NON-NLS-1$ //$NON-NLS-2$
					+ "    <asset path=\"../bbtlib4/libbbtlib4.so\">lib/libbbtlib4.so</asset>\n    <env var=\"LD_LIBRARY_PATH\" value=\"app/native/lib\"/>\n"); //$NON-NLS-1$
			xml.setContents(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, false, null);
			IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, application);
			AbstractBarPackagerTool packager = sdk.getBarPackager();
			packager.setConfiguration(sdk.getBlackBerryTabletXML(application).getConfiguration());
			packager.setFiles(Map.of("", List.of(xml.getName()))); //$NON-NLS-1$
			File bar = application.getLocation().append("bbtapp4.bar").toFile(); //$NON-NLS-1$
			assertTrue(packager.packageBar(bar.getPath(), application.getLocation().toFile(), PackagingMethod.DEVELOPMENT, null).getStatus().isOK());
			StandInTarget target = StandInTarget.start();
			try {
				FakeDevice device = new FakeDevice(target.host + ":" + target.port); //$NON-NLS-1$
				BarDeployerTool deployer = sdk.getBarDeployer();
				deployer.setDevicePassword("secret"); //$NON-NLS-1$
				assertTrue(deployer.deploy(bar.getPath(), null, false, null, device, null, BarDeployerTool.INSTALL_AND_LAUNCH, null).getStatus().isOK());
				String name = packager.getPackageFullName(bar);
				int[] exit = { -1 };
				assertTrue(UiSupport.waitFor(() -> {
					try {
						exit[0] = deployer.getExitCode(name, device);
						return true;
					} catch (CoreException e) {
						return false; // still running
					}
				}, 20000));
				assertEquals(0, exit[0]);
			} finally {
				target.stop();
			}
		} finally {
			for (IProject next : new IProject[] { library, application })
				if (next.exists())
					UiSupport.deleteDeviceProject(next);
		}
	}

	/**
	 * A managed C++ device project links its program as C++: its main.cpp, using
	 * std::vector and std::cout, builds and runs.
	 */
	@Test
	public void managedCppApplicationLinksAsCpp() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("bbtbuild5"); //$NON-NLS-1$
		try {
			NewProjectDescriptor descriptor = new NewProjectDescriptor(ResourcesPlugin.getWorkspace(), new BasicSettings("bbtbuild")); //$NON-NLS-1$
			descriptor.setProjectName(project.getName());
			descriptor.setTemplate(ProjectTemplateRegistry.INSTANCE.getTemplate("com.alrarix.tools.ide.bbt.core.app.empty")); //$NON-NLS-1$
			descriptor.setLanguage(Language.CPP);
			descriptor.setBuildStyle(BuildStyle.MANAGED);
			ResourcesPlugin.getWorkspace().run(descriptor::createProject, null);
			project.getFile("main.cpp").setContents(new ByteArrayInputStream(("#include <iostream>\n#include <vector>\n" //$NON-NLS-1$
					+ "int main() { std::vector<int> v(3, 2); std::cout << v.size() * v[1] << std::endl; return 0; }\n").getBytes(StandardCharsets.UTF_8)), true, false, null); //$NON-NLS-1$
			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			// linked as C++ by its configuration's compiler
			String makefile = Files.readString(project.getLocation().append("Device-Debug/makefile").toFile().toPath()); //$NON-NLS-1$
			assertTrue(makefile, makefile.lines().anyMatch(l -> l.contains("-lang-c++") && l.contains("-V4.7.3,gcc_ntoarm"))); //$NON-NLS-1$ //$NON-NLS-2$
			Process process = new ProcessBuilder(project.getLocation().append("Device-Debug/bbtbuild5").toOSString()).redirectErrorStream(true).start(); //$NON-NLS-1$
			assertEquals("6\n", new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8)); //$NON-NLS-1$
		} finally {
			if (project.exists())
				UiSupport.deleteDeviceProject(project);
		}
	}

	/** A shared library lib<name>.so of each name, made in the folder by this machine's compiler; the folder's path. */
	private static String libraries(Path folder, String... names) throws Exception {
		Files.createDirectories(folder);
		for (String name : names) {
			Path source = Files.writeString(folder.resolve(name + ".c"), "int " + name + "(void) { return 1; }\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals(0, new ProcessBuilder("gcc", "-shared", "-fPIC", "-o", folder.resolve("lib" + name + ".so").toString(), source.toString()) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
					.inheritIO().start().waitFor());
		}
		return folder.toString();
	}

	/** A library of a folder, as the Add Library wizard describes an external one. */
	private static LibraryDescriptor external(String libname, String folder) {
		return LibraryDescriptor.builder().addName("lib" + libname + ".so").addLibname(libname).addLibraryDir(folder).build(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static void press(WizardDialog dialog, String label) {
		for (Button button : UiSupport.find(dialog.getShell(), Button.class)) {
			if (label.equals(button.getText()) && button.isEnabled()) {
				button.notifyListeners(SWT.Selection, null);
				return;
			}
		}
	}
}
