package com.alrarix.tools.ide.tests.buildaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.BuilderProperties;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.utils.ProjectCreator;
import com.alrarix.tools.ide.builder.internal.core.build.Mkxfs;
import com.alrarix.tools.ide.builder.internal.ui.EfsEditor;
import com.alrarix.tools.ide.builder.internal.ui.IfsEditor;
import com.alrarix.tools.ide.builder.internal.ui.XfsExportWizard;
import com.alrarix.tools.ide.builder.internal.ui.editor.SystemBuilderEditor;
import com.alrarix.tools.ide.builder.internal.ui.projectwizard.ProjectWizard;
import com.alrarix.tools.ide.builder.internal.ui.projectwizard.WizardProjectPage;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.tftp.core.TftpPlugin;
import com.alrarix.tools.ide.tftp.core.TftpStreamProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.junit.Test;

/**
 * The first-generation New System Builder Project wizard, in its import mode,
 * reads an mkifs build file (ImportXFS) into the project.bld of a new image project. The
 * wizard opens project.bld in the System Builder editor, whose licence check the licence stand-in
 * refuses. The project's builder makes the image with the SDK's mkifs; the image
 * opens in the IFS viewer (dumpifs); the builder's TFTP stream provider serves it. The EFS viewer
 * shows the dump of an image whose dump writes much to its error output.
 * The search paths property page, the preference page and the problem
 * decorator of image projects. The import wizard adds the image of an mkifs build
 * file to a project; the export wizard writes each image's build file.
 */
public class SystemBuilderProjectTest {

	@Test
	public void importedBuildFileMakesAnImageProject() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("sbImport"); //$NON-NLS-1$
		File buildFile = Files.createTempDirectory("sb").resolve("board.build").toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		Files.writeString(buildFile.toPath(), "[virtual=x86,raw] .bootstrap = {\nstartup-x86\nPATH=/proc/boot procnto\n}\n" //$NON-NLS-1$
				+ "[+script] .script = {\ndisplay_msg hello\n}\nlibc.so\n"); //$NON-NLS-1$
		IWorkbenchPage page = UiSupport.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		String perspective = UiSupport.sync(() -> page.getPerspective().getId());
		List<IEditorReference> before = UiSupport.sync(() -> Arrays.asList(page.getEditorReferences()));
		// the licence check reports once a session: as at its first check
		com.alrarix.tools.ide.tests.utilsui.LicenceGateTest.reset(com.alrarix.tools.utils.ui.licensing.QNXLicenseCheck.class, "nagCount", 0); //$NON-NLS-1$
		boolean served = false;
		try {
			List<String> closed = UiSupport.sync(() -> {
				ProjectWizard wizard = new ProjectWizard();
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					UiSupport.find(dialog.getCurrentPage().getControl(), Text.class).get(0).setText(project.getName());
					dialog.showPage(dialog.getCurrentPage().getNextPage());
					// import mode is the page's first choice: the build file's path
					UiSupport.find(dialog.getCurrentPage().getControl(), Text.class).get(0).setText(buildFile.getPath());
					assertTrue(wizard.canFinish());
					boolean[] finished = new boolean[1];
					List<String> titles = UiSupport.closingDialogs(() -> finished[0] = wizard.performFinish());
					assertTrue(finished[0]);
					return titles;
				} finally {
					dialog.close();
				}
			});
			assertTrue(project.hasNature("com.alrarix.tools.ide.builder.ui.QNXSystemBuilderNature")); //$NON-NLS-1$
			IBuilderModel model = BuilderCorePlugin.getDefault().getBuilderModel(project, true);
			IBuilderImage[] images = model.getImages();
			assertEquals(1, images.length);
			assertEquals("board", images[0].getName()); //$NON-NLS-1$
			assertEquals("x86", images[0].getCpuArch()); //$NON-NLS-1$
			assertEquals("libc.so", model.getItems("shlib", "board")[0].getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			// the editor's licence check refused: a licence message, and no System Builder editor
			assertTrue(closed.toString(), closed.stream().anyMatch(title -> title.contains("Licen"))); //$NON-NLS-1$
			UiSupport.sync(() -> {
				for (IEditorReference ref : page.getEditorReferences())
					assertFalse(ref.getEditor(true) instanceof SystemBuilderEditor);
				return null;
			});

			project.build(IncrementalProjectBuilder.FULL_BUILD, null);
			IFile image = project.getFolder("Images").getFile("board.ifs"); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(Arrays.toString(project.findMarkers(IMarker.PROBLEM, true, 2)), image.exists());
			String dump = UiSupport.sync(() -> {
				IEditorPart viewer = IDE.openEditor(page, image);
				assertTrue(viewer instanceof IfsEditor);
				return ((IfsEditor) viewer).getDocumentProvider().getDocument(viewer.getEditorInput()).get();
			});
			assertTrue(dump, dump.contains("startup-x86")); //$NON-NLS-1$

			// the TFTP server's stream provider of System Builder images, as the server takes it
			byte[] bytes = Files.readAllBytes(image.getLocation().toFile().toPath());
			for (TftpStreamProvider each : TftpPlugin.getDefault().getInputStreamProviders())
				if (each.getID().equals("com.alrarix.tools.ide.builder.ui.images")) //$NON-NLS-1$
					try (InputStream in = each.getProvider().getInputStream("board.ifs")) { //$NON-NLS-1$
						assertTrue(Arrays.equals(bytes, in.readAllBytes()));
						served = true;
					}
			assertTrue(served);
		} finally {
			UiSupport.sync(() -> {
				for (IEditorReference ref : page.getEditorReferences())
					if (!before.contains(ref))
						page.closeEditors(new IEditorReference[] { ref }, false);
				page.setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(perspective));
				return null;
			});
			buildFile.delete();
			buildFile.getParentFile().delete();
			if (project.exists())
				project.delete(true, true, null);
		}
	}

	// the build file page keeps the file typed in when its browse dialog is cancelled
	@Test
	public void cancelledBrowseKeepsTheTypedBuildFile() throws Exception {
		File buildFile = File.createTempFile("board", ".build"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			UiSupport.sync(() -> {
				WizardProjectPage page = new WizardProjectPage("file"); //$NON-NLS-1$
				Wizard wizard = new Wizard() {
					public void addPages() {
						addPage(page);
					}
					public boolean performFinish() {
						return true;
					}
				};
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					Text text = UiSupport.find(page.getControl(), Text.class).get(0);
					text.setText(buildFile.getPath());
					// Escape, pressed while the file dialog is open, cancels it
					boolean[] open = { true };
					Display display = text.getDisplay();
					display.timerExec(1000, new Runnable() {
						public void run() {
							if (!open[0])
								return;
							for (int type : new int[] { SWT.KeyDown, SWT.KeyUp }) {
								Event key = new Event();
								key.type = type;
								key.keyCode = SWT.ESC;
								key.character = SWT.ESC;
								display.post(key);
							}
							display.timerExec(1000, this);
						}
					});
					UiSupport.find(page.getControl(), Button.class).get(0).notifyListeners(SWT.Selection, new Event());
					open[0] = false;
					assertEquals(buildFile.getPath(), text.getText());
					assertTrue(page.isPageComplete());
				} finally {
					dialog.close();
				}
				return null;
			});
		} finally {
			buildFile.delete();
		}
	}

	@Test
	public void efsViewerReadsADumpWithMuchErrorOutput() throws Exception {
		IProject project = UiSupport.project("sbEfs"); //$NON-NLS-1$
		File dir = project.getLocation().toFile();
		try {
			// an archive of one empty file, every second header of it damaged: the dump tool
			// writes a line to its error output for each damaged one, more than a pipe holds
			Files.write(new File(dir, "f").toPath(), new byte[0]); //$NON-NLS-1$
			assertEquals(0, new ProcessBuilder("tar", "-cf", "one.tar", "f").directory(dir).inheritIO().start().waitFor()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			byte[] header = Arrays.copyOf(Files.readAllBytes(new File(dir, "one.tar").toPath()), 512); //$NON-NLS-1$
			byte[] damaged = header.clone();
			damaged[0] ^= 1;
			ByteArrayOutputStream image = new ByteArrayOutputStream();
			for (int i = 0; i < 3000; i++) {
				image.write(header);
				image.write(damaged);
			}
			image.write(new byte[1024]);
			Files.write(new File(dir, "board.efs").toPath(), image.toByteArray()); //$NON-NLS-1$
			project.refreshLocal(IResource.DEPTH_INFINITE, null);
			FileEditorInput input = new FileEditorInput(project.getFile("board.efs")); //$NON-NLS-1$
			IDocumentProvider provider = UiSupport.sync(() -> new EfsEditor().getDocumentProvider());
			// read off the display thread, so a dump that never ends fails the test instead of hanging it
			FutureTask<String> dump = new FutureTask<>(() -> {
				provider.connect(input);
				return provider.getDocument(input).get();
			});
			Thread reader = new Thread(dump);
			reader.setDaemon(true);
			reader.start();
			assertNotEquals("Error Opening Editor.", dump.get(30, TimeUnit.SECONDS)); //$NON-NLS-1$
			provider.disconnect(input);
		} finally {
			project.delete(true, true, null);
		}
	}

	// mkifs runs for an image named without a folder (in the current folder)
	@Test
	public void mkxfsTakesAnImageNameWithoutAFolder() throws Exception {
		Mkxfs mkxfs = new Mkxfs();
		mkxfs.setInputFile("nosuch.build"); //$NON-NLS-1$
		mkxfs.setOutputFile("nosuch.ifs"); //$NON-NLS-1$
		try (InputStream errors = mkxfs.make("ifs", null, "-vv")) { //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(new String(errors.readAllBytes()).contains("cannot read build file 'nosuch.build'")); //$NON-NLS-1$
		}
		assertEquals(1, mkxfs.waitFor());
	}

	// a tool that writes more to its standard output than a pipe holds still runs to its end
	@Test
	public void mkxfsEndsAfterMuchStandardOutput() throws Exception {
		File tool = new File(QNXIdePlugin.getCurrentInstall(null).getHostDir(), "usr/bin/mkverbose"); //$NON-NLS-1$
		Files.writeString(tool.toPath(), "#!/bin/sh\nhead -c 1000000 /dev/zero\necho done >&2\n"); //$NON-NLS-1$
		tool.setExecutable(true);
		Mkxfs mkxfs = new Mkxfs();
		mkxfs.setInputFile("board.build"); //$NON-NLS-1$
		mkxfs.setOutputFile("board.ifs"); //$NON-NLS-1$
		try {
			InputStream errors = mkxfs.make("verbose", null, "-vv"); //$NON-NLS-1$ //$NON-NLS-2$
			// read off this thread, so a tool that never ends fails the test instead of hanging it
			FutureTask<String> read = new FutureTask<>(() -> new String(errors.readAllBytes()));
			Thread reader = new Thread(read);
			reader.setDaemon(true);
			reader.start();
			assertEquals("done\n", read.get(30, TimeUnit.SECONDS)); //$NON-NLS-1$
			assertEquals(0, mkxfs.waitFor());
		} finally {
			mkxfs.dispose();
			tool.delete();
		}
	}

	@Test
	public void searchPathWithAnAmpersandIsKept() throws Exception {
		File dir = Files.createTempDirectory("sbprops").toFile(); //$NON-NLS-1$
		try {
			assertTrue(new BuilderProperties(dir.getPath()).setSearchPath(BuilderProperties.BINARY, new String[] { "/opt/R&D/bin" })); //$NON-NLS-1$
			assertEquals(Arrays.asList("/opt/R&D/bin"), Arrays.asList(new BuilderProperties(dir.getPath()).getSearchPath(BuilderProperties.BINARY))); //$NON-NLS-1$
		} finally {
			for (File file : dir.listFiles())
				file.delete();
			dir.delete();
		}
	}

	@Test
	public void searchPathsPreferencesAndProblemDecoration() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("sbSettings"); //$NON-NLS-1$
		Preferences prefs = BuilderCorePlugin.getDefault().getPluginPreferences();
		boolean clear = prefs.getBoolean("clearConsoles"); //$NON-NLS-1$
		try {
			ProjectCreator creator = new ProjectCreator(project, null);
			creator.createProject(new NullProgressMonitor());
			creator.createModel("x86", null, null, null, new NullProgressMonitor()); //$NON-NLS-1$
			BuilderProperties properties = new BuilderProperties(project.getLocation().toString());
			String[] system = properties.getSearchPath(BuilderProperties.SYSTEM);
			assertTrue(system.length > 0);
			// the property page: the first system search path removed, then OK
			UiSupport.sync(() -> {
				PreferenceDialog dialog = PreferencesUtil.createPropertyDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						project, "com.alrarix.tools.ide.builder.ui.ProjectPropertiesSearchPaths", null, null); //$NON-NLS-1$
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					PreferencePage page = (PreferencePage) dialog.getSelectedPage();
					UiSupport.find(page.getControl(), TabFolder.class).get(0).setSelection(4);
					org.eclipse.swt.widgets.List list = UiSupport.find(page.getControl(), org.eclipse.swt.widgets.List.class).get(4);
					list.select(0);
					list.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
					press(page, "Remove Selected"); //$NON-NLS-1$
					assertTrue(page.performOk());
				} finally {
					dialog.close();
				}
				return null;
			});
			assertEquals(Arrays.asList(system).subList(1, system.length), Arrays.asList(properties.getSearchPath(BuilderProperties.SYSTEM)));

			// the preference page: the console option toggled, then OK
			UiSupport.sync(() -> {
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"com.alrarix.tools.ide.builder.ui.GlobalPreferences", null, null); //$NON-NLS-1$
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					PreferencePage page = (PreferencePage) dialog.getSelectedPage();
					Button box = UiSupport.find(page.getControl(), Button.class).get(0);
					box.setSelection(!box.getSelection());
					assertTrue(page.performOk());
				} finally {
					dialog.close();
				}
				return null;
			});
			assertNotEquals(clear, prefs.getBoolean("clearConsoles")); //$NON-NLS-1$

			// the decorator: an error corner on a file with an error, nothing on one without
			IFile bld = project.getFile("project.bld"); //$NON-NLS-1$
			String id = "com.alrarix.tools.ide.builder.ui.ProjectsViewResourceDecorator"; //$NON-NLS-1$
			// the decorator as its extension declares it
			ILightweightLabelDecorator decorator = null;
			for (IConfigurationElement element : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.decorators")) //$NON-NLS-1$
				if (id.equals(element.getAttribute("id"))) //$NON-NLS-1$
					decorator = (ILightweightLabelDecorator) element.createExecutableExtension("class"); //$NON-NLS-1$
			assertEquals("[]", overlays(decorator, bld).toString()); //$NON-NLS-1$
			// marked and read in one workspace operation: the auto-build that follows a change may clear the marker
			ILightweightLabelDecorator marked = decorator;
			ResourcesPlugin.getWorkspace().run(m -> {
				IMarker marker = bld.createMarker(IMarker.PROBLEM);
				marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
				assertEquals(Arrays.asList(SystemBuilderUIPlugin.getDefault().getImageDescriptor("error-corner")), overlays(marked, bld)); //$NON-NLS-1$
			}, project, 0, null);
			decorator.dispose();
		} finally {
			prefs.setValue("clearConsoles", clear); //$NON-NLS-1$
			if (project.exists())
				project.delete(true, true, null);
		}
	}

	private static void press(PreferencePage page, String label) {
		for (Button button : UiSupport.find(page.getControl(), Button.class))
			if (label.equals(button.getText()))
				button.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
	}

	/** The overlays the decorator gives the element. */
	private static List<ImageDescriptor> overlays(ILightweightLabelDecorator decorator, Object element) {
		List<ImageDescriptor> overlays = new ArrayList<>();
		decorator.decorate(element, new IDecoration() {
			@Override
			public void addOverlay(ImageDescriptor overlay) {
				overlays.add(overlay);
			}

			@Override
			public void addOverlay(ImageDescriptor overlay, int quadrant) {
				overlays.add(overlay);
			}

			@Override
			public void addPrefix(String prefix) {
			}

			@Override
			public void addSuffix(String suffix) {
			}

			@Override
			public void setForegroundColor(Color color) {
			}

			@Override
			public void setBackgroundColor(Color color) {
			}

			@Override
			public void setFont(Font font) {
			}

			@Override
			public IDecorationContext getDecorationContext() {
				return null;
			}
		});
		return overlays;
	}

	@Test
	public void importAndExportWizards() throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("sbWizards"); //$NON-NLS-1$
		File dir = Files.createTempDirectory("sbx").toFile(); //$NON-NLS-1$
		File buildFile = new File(dir, "extra.build"); //$NON-NLS-1$
		Files.writeString(buildFile.toPath(), "[virtual=x86,raw] .bootstrap = {\nstartup-x86\nPATH=/proc/boot procnto\n}\nlibc.so\n"); //$NON-NLS-1$
		try {
			ProjectCreator creator = new ProjectCreator(project, null);
			creator.createProject(new NullProgressMonitor());
			creator.createModel("x86", null, null, null, new NullProgressMonitor()); //$NON-NLS-1$
			UiSupport.sync(() -> {
				com.alrarix.tools.ide.builder.internal.ui.importwizard.IfsImportWizard wizard = new com.alrarix.tools.ide.builder.internal.ui.importwizard.IfsImportWizard();
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					// the project picked in its selection dialog (the only image project), then the file
					List<Button> browse = UiSupport.find(dialog.getCurrentPage().getControl(), Button.class);
					org.eclipse.swt.widgets.Display display = dialog.getShell().getDisplay();
					display.timerExec(200, () -> {
						for (org.eclipse.swt.widgets.Shell shell : display.getShells())
							if (shell.getData() instanceof org.eclipse.ui.dialogs.ListDialog)
								press(shell, "OK"); //$NON-NLS-1$
					});
					browse.get(0).notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
					UiSupport.find(dialog.getCurrentPage().getControl(), Text.class).get(1).setText(buildFile.getPath());
					assertTrue(wizard.canFinish());
					assertTrue(wizard.performFinish());
				} finally {
					dialog.close();
				}
				return null;
			});
			IBuilderModel model = BuilderCorePlugin.getDefault().getBuilderModel(project, true);
			assertEquals("[sbWizards, extra]", Arrays.toString(Arrays.stream(model.getImages()).map(IBuilderImage::getName).toArray())); //$NON-NLS-1$

			UiSupport.sync(() -> {
				XfsExportWizard wizard = new XfsExportWizard();
				wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				dialog.setBlockOnOpen(false);
				dialog.open();
				try {
					UiSupport.find(dialog.getCurrentPage().getControl(), Text.class).get(0).setText(dir.getPath());
					assertTrue(wizard.canFinish());
					assertTrue(wizard.performFinish());
				} finally {
					dialog.close();
				}
				return null;
			});
			assertTrue(Files.readString(new File(dir, "extra.mkifs").toPath()).contains("startup-x86")); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(new File(dir, "sbWizards.mkifs").exists()); //$NON-NLS-1$
		} finally {
			for (File file : dir.listFiles())
				file.delete();
			dir.delete();
			if (project.exists())
				project.delete(true, true, null);
		}
	}

	// With no image project in the workspace, OK in the import wizards' project chooser picks nothing
	@Test
	public void importWizardsTakeAnEmptyProjectChoice() throws Exception {
		for (org.eclipse.jface.wizard.Wizard wizard : new org.eclipse.jface.wizard.Wizard[] {
				new com.alrarix.tools.ide.builder.internal.ui.importwizard.IfsImportWizard(), new com.alrarix.tools.ide.builder.internal.ui.IfsImportWizard() })
			UiSupport.sync(() -> {
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				dialog.setBlockOnOpen(false);
				dialog.open();
				org.eclipse.swt.widgets.Display display = dialog.getShell().getDisplay();
				// an exception of a listener reaches the test instead of the log
				java.util.function.Consumer<RuntimeException> logged = display.getRuntimeExceptionHandler();
				display.setRuntimeExceptionHandler(e -> { throw e; });
				try {
					display.timerExec(200, () -> {
						for (org.eclipse.swt.widgets.Shell shell : display.getShells())
							if (shell.getData() instanceof org.eclipse.ui.dialogs.ListDialog)
								press(shell, "OK"); //$NON-NLS-1$
					});
					// the project's Browse button: first on the import wizard's page, last on the other
					List<Button> browse = UiSupport.find(dialog.getCurrentPage().getControl(), Button.class);
					browse.get(wizard instanceof com.alrarix.tools.ide.builder.internal.ui.IfsImportWizard ? browse.size() - 1 : 0).notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
					assertFalse(wizard.canFinish());
				} finally {
					display.setRuntimeExceptionHandler(logged);
					dialog.close();
				}
				return null;
			});
	}

	private static void press(org.eclipse.swt.widgets.Shell shell, String label) {
		for (Button button : UiSupport.find(shell, Button.class))
			if (label.equals(button.getText()))
				button.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
	}
}
