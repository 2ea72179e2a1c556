package com.alrarix.tools.ide.tests.fsys;

import static com.alrarix.tools.ide.tests.fsys.FsysUi.answering;
import static com.alrarix.tools.ide.tests.fsys.FsysUi.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.packages.internal.ui.BSPImportWizard;
import com.alrarix.tools.ide.packages.internal.ui.SourceImportWizard;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The Source Package and Board Support Package import wizards, on package zips made here:
 * the package file typed on the first page, its projects on the second, the working set (and for
 * a BSP the project prefix) on the third; Finish makes the projects, fills them from the package
 * and puts them in the working set; a BSP's build file becomes a system builder project.
 */
public class PackageImportWizardsTest {

	private static final String HELLO_XML = "<module name='hello'><description><short>Hello world</short></description></module>"; //$NON-NLS-1$

	private static final String COMMON_MK = "include $(MKFILES_ROOT)/qtargets.mk\n"; //$NON-NLS-1$

	private static Path zip(String sourceXml, String... entries) throws Exception {
		Path zip = Files.createTempFile("package", ".zip"); //$NON-NLS-1$ //$NON-NLS-2$
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
			out.putNextEntry(new ZipEntry("source.xml")); //$NON-NLS-1$
			out.write(sourceXml.getBytes(StandardCharsets.UTF_8));
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry(entries[i]));
				out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
			}
		}
		return zip;
	}

	private static void click(WizardDialog dialog, String label) {
		Button button = UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().replace("&", "").equals(label)).findFirst().get(); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(label + " on " + dialog.getCurrentPage().getName() + ": " + dialog.getCurrentPage().getErrorMessage(), button.isEnabled()); //$NON-NLS-1$ //$NON-NLS-2$
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Runs the wizard through its three pages on the zip, with the working set and prefix given,
	 * and declines the build it offers at the end; returns the titles of the dialogs it opened.
	 */
	private static String importPackage(IImportWizard wizard, Path zip, String workingSet, String prefix) throws Exception {
		WizardDialog[] dialog = new WizardDialog[1];
		try {
			UiSupport.sync(() -> {
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				dialog[0] = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				dialog[0].setBlockOnOpen(false);
				dialog[0].open();
				Text file = UiSupport.find(dialog[0].getShell(), Text.class).stream().filter(t -> t.getEditable()).findFirst().get();
				file.setText(zip.toString());
				file.notifyListeners(SWT.DefaultSelection, new Event());
				// the events of the package row selected come before the user goes on
				UiSupport.processEvents();
				click(dialog[0], "Next >"); //$NON-NLS-1$
				click(dialog[0], "Next >"); //$NON-NLS-1$
				UiSupport.find(dialog[0].getCurrentPage().getControl(), Combo.class).get(0).setText(workingSet);
				UiSupport.find(dialog[0].getCurrentPage().getControl(), Text.class).get(0).setText(prefix);
				return null;
			});
			return answering(() -> click(dialog[0], "Finish"), press("No")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			UiSupport.sync(() -> dialog[0] == null || dialog[0].close());
		}
	}

	private static void check(String workingSet, String... projects) {
		IWorkingSetManager manager = PlatformUI.getWorkbench().getWorkingSetManager();
		IWorkingSet set = manager.getWorkingSet(workingSet);
		assertEquals(Arrays.toString(projects), Arrays.toString(Arrays.stream(set.getElements()).map(e -> ((IProject) e).getName()).toArray()));
	}

	private static void cleanUp(String workingSet, String[] buildOrder, IPerspectiveDescriptor perspective, String... projects) throws Exception {
		for (String name : projects)
			ResourcesPlugin.getWorkspace().getRoot().getProject(name).delete(true, true, null);
		IWorkingSetManager manager = PlatformUI.getWorkbench().getWorkingSetManager();
		if (manager.getWorkingSet(workingSet) != null)
			manager.removeWorkingSet(manager.getWorkingSet(workingSet));
		IWorkspaceDescription description = ResourcesPlugin.getWorkspace().getDescription();
		description.setBuildOrder(buildOrder);
		ResourcesPlugin.getWorkspace().setDescription(description);
		UiSupport.sync(() -> {
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().setPerspective(perspective);
			return null;
		});
	}

	@Test
	public void sourcePackageBecomesProjectsOfTheWorkingSet() throws Exception {
		Path zip = zip("<package id='demo' type='source'><title>Demo</title><release>1.0</release><description>Demo sources</description>" //$NON-NLS-1$
				+ "<vendor>Acme</vendor><target version='6.6' cpu='x86' variant='o'/></package>", //$NON-NLS-1$
				"src/app/hello/project.xml", HELLO_XML, "src/app/hello/common.mk", COMMON_MK, //$NON-NLS-1$ //$NON-NLS-2$
				"src/app/hello/hello.c", "int main(void) { return 0; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		String[] buildOrder = ResourcesPlugin.getWorkspace().getDescription().getBuildOrder();
		IPerspectiveDescriptor perspective = UiSupport.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective());
		SourceImportWizard wizard = new SourceImportWizard();
		try {
			assertEquals("[Build Projects]", importPackage(wizard, zip, "demoSources", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			IProject hello = ResourcesPlugin.getWorkspace().getRoot().getProject("hello"); //$NON-NLS-1$
			assertEquals("int main(void) { return 0; }\n", new String(Files.readAllBytes(hello.getLocation().append("hello.c").toFile().toPath()))); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(hello.hasNature("org.eclipse.cdt.core.cnature")); //$NON-NLS-1$
			check("demoSources", "hello"); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			cleanUp("demoSources", buildOrder, perspective, "hello"); //$NON-NLS-1$ //$NON-NLS-2$
			Files.delete(zip);
		}
	}

	@Test
	public void boardSupportPackageTakesThePrefix() throws Exception {
		Path zip = zip("<package id='board' type='bsp'><title>Board</title><release>1.0</release><description>A board</description>" //$NON-NLS-1$
				+ "<vendor>Acme</vendor><target version='6.6' cpu='x86' variant='o'/><bsp type='1'><import file='images/board.build' image='board'/></bsp></package>", //$NON-NLS-1$
				"images/board.build", new String(Files.readAllBytes(QNXIdePlugin.getQnxTargetPath(null).append("x86/boot/build/x86-generic.build").toFile().toPath())), //$NON-NLS-1$ //$NON-NLS-2$
				"src/hardware/startup/project.xml", HELLO_XML.replace("hello", "startup"), "src/hardware/startup/common.mk", COMMON_MK, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"src/hardware/startup/main.c", "int main;\n", //$NON-NLS-1$ //$NON-NLS-2$
				"prebuilt/usr/include/board.h", "#define BOARD 1\n"); //$NON-NLS-1$ //$NON-NLS-2$
		String[] buildOrder = ResourcesPlugin.getWorkspace().getDescription().getBuildOrder();
		IPerspectiveDescriptor perspective = UiSupport.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective());
		BSPImportWizard wizard = new BSPImportWizard();
		try {
			assertEquals("[Build Projects]", importPackage(wizard, zip, "boardBsp", "brd")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			IProject startup = ResourcesPlugin.getWorkspace().getRoot().getProject("brd_startup"); //$NON-NLS-1$
			assertTrue(startup.getFile("main.c").exists()); //$NON-NLS-1$
			// the prebuilt files of the package land in a project of their own
			assertTrue(ResourcesPlugin.getWorkspace().getRoot().getProject("brd_prebuilt").getFile("usr/include/board.h").exists()); //$NON-NLS-1$ //$NON-NLS-2$
			// the build file of the package becomes the image of a system builder project named by the prefix
			IProject builder = ResourcesPlugin.getWorkspace().getRoot().getProject("brd"); //$NON-NLS-1$
			assertTrue(builder.getFile("project.bld").exists()); //$NON-NLS-1$
			assertEquals("[brd_startup]", Arrays.toString(Arrays.stream(builder.getDescription().getReferencedProjects()).map(IProject::getName).toArray())); //$NON-NLS-1$
			check("boardBsp", "brd_startup", "brd"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertEquals("com.alrarix.tools.ide.BSPPerspective", UiSupport.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective().getId())); //$NON-NLS-1$
		} finally {
			cleanUp("boardBsp", buildOrder, perspective, "brd_startup", "brd_prebuilt", "brd"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			Files.delete(zip);
		}
	}
}
