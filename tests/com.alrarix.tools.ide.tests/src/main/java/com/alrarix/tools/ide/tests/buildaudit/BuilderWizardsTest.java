package com.alrarix.tools.ide.tests.buildaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.BuilderException;
import com.alrarix.tools.ide.builder.core.BuilderProperties;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.core.IBuilderItem;
import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.core.utils.ProjectCreator;
import com.alrarix.tools.ide.builder.internal.ui.dietician.DieticianWizard;
import com.alrarix.tools.ide.builder.internal.ui.editor.ImageViewTreeProvider;
import com.alrarix.tools.ide.builder.internal.ui.editor.SystemBuilderEditor;
import com.alrarix.tools.ide.builder.internal.ui.editor.TreeMenuManager;
import com.alrarix.tools.ide.builder.internal.ui.imagewizard.NewImageWizard;
import com.alrarix.tools.ide.builder.internal.ui.sysopt.SystemOptimizationWizard;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The System Builder editor's toolbar and tree actions open these wizards; the editor's licence
 * check (refused by the licence stand-in) stands before all of them, so each is also run here as
 * the editor's action would run it. The dietician wizard rebuilds a shared
 * library from its static archive with only the functions the image's binaries use. The
 * optimisation wizard removes the libraries no binary needs. The new image wizard
 * duplicates an image.
 */
public class BuilderWizardsTest {

	private IProject project;
	private IBuilderModel model;
	private IBuilderImage image;

	/**
	 * An image project whose lib folder (on its shared library search path) holds libfoo.so (f1,
	 * f2), its archive and libbar.so, and whose Overrides folder holds app (uses f1).
	 */
	@Before
	public void setUp() throws Exception {
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("sbWizardsDiet"); //$NON-NLS-1$
		ProjectCreator creator = new ProjectCreator(project, null);
		creator.createProject(new NullProgressMonitor());
		creator.createModel("x86", null, null, null, new NullProgressMonitor()); //$NON-NLS-1$
		File dir = project.getFolder("lib").getLocation().toFile(); //$NON-NLS-1$
		dir.mkdirs();
		BuilderProperties properties = new BuilderProperties(project.getLocation().toString());
		List<String> paths = new ArrayList<>(Arrays.asList(properties.getSearchPath(BuilderProperties.SHLIB)));
		paths.add("PROJECT/lib"); //$NON-NLS-1$
		properties.setSearchPath(BuilderProperties.SHLIB, paths.toArray(new String[0]));
		Files.writeString(new File(dir, "f1.c").toPath(), "int f1(void) { return 1; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.writeString(new File(dir, "f2.c").toPath(), "int f2(void) { return 2; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.writeString(new File(dir, "app.c").toPath(), "int f1(void);\nint main(void) { return f1(); }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		sh(dir, "mkdir -p ../Overrides && qcc -fPIC -c f1.c f2.c && ntox86-ar rcs libfooS.a f1.o f2.o && qcc -shared -Wl,-soname,libfoo.so -o libfoo.so f1.o f2.o" //$NON-NLS-1$
				+ " && qcc -shared -Wl,-soname,libbar.so -o libbar.so f2.o && qcc -o ../Overrides/app app.c -L. -lfoo && rm f1.o f2.o *.c"); //$NON-NLS-1$
		model = BuilderCorePlugin.getDefault().getBuilderModel(project, true);
		image = model.getImages()[0];
		for (String[] each : new String[][] { { "shlib", "libfoo.so" }, { "shlib", "libbar.so" }, { "binary", "app" } }) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			IBuilderItem item = model.createItem(each[0], image);
			item.setName(each[1]);
			model.addItem(item);
		}
	}

	@After
	public void tearDown() throws Exception {
		if (project.exists())
			project.delete(true, true, null);
	}

	private static void sh(File dir, String command) throws Exception {
		Process p = new ProcessBuilder("sh", "-c", command).directory(dir).redirectErrorStream(true).start(); //$NON-NLS-1$ //$NON-NLS-2$
		String out = new String(p.getInputStream().readAllBytes());
		assertEquals(out, 0, p.waitFor());
	}

	/** Opens the wizard in a dialog, runs the steps and closes the dialog whatever happens. */
	private static <T> T inDialog(IWizard wizard, java.util.function.Function<WizardDialog, T> steps) throws Exception {
		return UiSupport.sync(() -> {
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				return steps.apply(dialog);
			} finally {
				dialog.close();
			}
		});
	}

	private static void next(WizardDialog dialog) {
		dialog.showPage(dialog.getCurrentPage().getNextPage());
	}

	private static String[] functions(File file) throws Exception {
		ElfHelper helper = new ElfHelper(file.getPath());
		try {
			return Arrays.stream(helper.getLocalFunctions()).map(Object::toString).filter(name -> name.startsWith("f")).sorted().toArray(String[]::new); //$NON-NLS-1$
		} finally {
			helper.dispose();
		}
	}

	// The editor whose actions open the wizards is refused
	@Test
	public void editorOfTheWizardsIsRefused() throws Exception {
		IWorkbenchPage page = UiSupport.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		List<IEditorReference> before = UiSupport.sync(() -> Arrays.asList(page.getEditorReferences()));
		com.alrarix.tools.ide.tests.utilsui.LicenceGateTest.reset(com.alrarix.tools.utils.ui.licensing.QNXLicenseCheck.class, "nagCount", 0); //$NON-NLS-1$
		try {
			List<String> closed = UiSupport.closingDialogs((Callable<Object>) () -> IDE.openEditor(page, project.getFile("project.bld"), //$NON-NLS-1$
					"com.alrarix.tools.ide.builder.ui.SystemBuilderEditor")); //$NON-NLS-1$
			assertTrue(closed.toString(), closed.stream().anyMatch(title -> title.contains("Licen"))); //$NON-NLS-1$
			UiSupport.sync(() -> {
				for (IEditorReference ref : page.getEditorReferences())
					assertFalse(ref.getEditor(true) instanceof SystemBuilderEditor);
				return null;
			});
		} finally {
			UiSupport.sync(() -> {
				for (IEditorReference ref : page.getEditorReferences())
					if (!before.contains(ref))
						page.closeEditors(new IEditorReference[] { ref }, false);
				return null;
			});
		}
	}

	// Intro page, Next analyses, Finish writes Reductions/<image>/libfoo.so
	@Test
	public void dieticianRebuildsTheLibraryWithTheUsedFunctions() throws Exception {
		IBuilderItem libfoo = model.getItem("libfoo.so", image.getName()); //$NON-NLS-1$
		String[] listed = inDialog(new DieticianWizard(project, libfoo), dialog -> {
			next(dialog);
			org.eclipse.swt.widgets.List required = UiSupport.find(dialog.getCurrentPage().getControl(), org.eclipse.swt.widgets.List.class).get(0);
			String[] names = required.getItems();
			assertTrue(dialog.getCurrentPage().isPageComplete());
			assertTrue(((IWizard) dialog.getCurrentPage().getWizard()).performFinish());
			return names;
		});
		assertEquals("[f1]", Arrays.toString(listed)); //$NON-NLS-1$
		File reduced = project.getFolder("Reductions").getFolder(image.getName()).getFile("libfoo.so").getLocation().toFile(); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(reduced.isFile());
		assertEquals("[f1]", Arrays.toString(functions(reduced))); //$NON-NLS-1$
		// only shared libraries are put on a diet
		try {
			new DieticianWizard(project, model.getItem("app", image.getName())); //$NON-NLS-1$
			assertTrue(false);
		} catch (BuilderException e) {
			assertEquals("Dietician is only for Shared Libraries.", e.getMessage()); //$NON-NLS-1$
		}
	}

	/** The editor's toolbar and images tree with its menu, joined as createPartControl joins them; init (the licence check) is not run. */
	private static class Editor extends SystemBuilderEditor {
		TreeViewer open(Composite parent, IProject project, IBuilderModel model) {
			setInput(new FileEditorInput(project.getFile("project.bld"))); //$NON-NLS-1$
			createToolbar(parent);
			TreeViewer tree = createTreeViewer(parent, new ImageViewTreeProvider(this));
			tree.setInput(model);
			new TreeMenuManager(tree, this);
			return tree;
		}
	}

	// The editor's tree menu on a shared library offers the Dietician, which opens the wizard for that library
	@Test
	public void treeMenuOfASharedLibraryOpensTheDietician() throws Exception {
		Shell shell = UiSupport.sync(() -> new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell()));
		List<String> intro = new ArrayList<>();
		try {
			List<String> closed = UiSupport.closingDialogs(() -> {
				TreeViewer tree = new Editor().open(shell, project, model);
				tree.expandAll();
				tree.setSelection(new StructuredSelection(model.getItem("libfoo.so", image.getName()))); //$NON-NLS-1$
				Menu menu = tree.getControl().getMenu();
				menu.notifyListeners(SWT.Show, new Event());
				MenuItem dietician = Arrays.stream(menu.getItems()).filter(item -> "Dietician".equals(item.getText())).findFirst().get(); //$NON-NLS-1$
				assertTrue(dietician.isEnabled());
				dietician.notifyListeners(SWT.Selection, new Event());
				return null;
			}, dialog -> {
				// the wizard's class, then the texts of its first page (checked once the dialog is closed)
				intro.add(((WizardDialog) dialog).getCurrentPage().getWizard().getClass().getName());
				for (Label label : UiSupport.find(((WizardDialog) dialog).getCurrentPage().getControl(), Label.class))
					intro.add(label.getText().trim());
			});
			assertEquals(1, closed.size());
			assertEquals(DieticianWizard.class.getName(), intro.get(0));
			assertTrue(intro.toString(), intro.contains(new File(project.getLocation().toFile(), "lib/libfoo.so").getPath())); //$NON-NLS-1$
		} finally {
			UiSupport.sync(() -> {
				shell.dispose();
				return null;
			});
		}
	}

	// "Remove unused libraries" alone, Next lists libbar.so, Finish removes it; a library
	// that is no ELF file (the SDK stand-in's libc.so) stops the analysis
	@Test
	public void optimisationRemovesUnusedLibraries() throws Exception {
		for (boolean unreadable : new boolean[] { true, false }) {
			if (!unreadable)
				model.deleteItem(model.getItem("libc.so", image.getName())); //$NON-NLS-1$
			boolean finished = inDialog(new SystemOptimizationWizard(project, model), dialog -> {
				// all three modes start checked (no saved options): only the first is kept
				List<Button> modes = UiSupport.find(dialog.getCurrentPage().getControl(), Button.class);
				for (Button mode : modes.subList(1, 3)) {
					mode.setSelection(false);
					mode.notifyListeners(SWT.Selection, new Event());
				}
				next(dialog);
				assertEquals(!unreadable, dialog.getCurrentPage().getWizard().canFinish());
				return !unreadable && dialog.getCurrentPage().getWizard().performFinish();
			});
			assertEquals(!unreadable, finished);
			assertEquals(unreadable, model.getItem("libbar.so", image.getName()) != null); //$NON-NLS-1$
		}
		assertTrue(model.getItem("libfoo.so", image.getName()) != null); //$NON-NLS-1$
		// the choice is kept for the next run
		assertEquals("[true, false]", Arrays.toString(new Boolean[] { //$NON-NLS-1$
				new BuilderProperties(project.getLocation().toString()).getOptimizationOptions().hasValue("remove_unused"), //$NON-NLS-1$
				new BuilderProperties(project.getLocation().toString()).getOptimizationOptions().hasValue("system_diet") })); //$NON-NLS-1$
	}

	// an analysis stopped by the unreadable libc.so, then rerun without it on the same page, lets
	// the wizard finish
	@Test
	public void optimisationRerunAfterAStoppedAnalysisFinishes() throws Exception {
		assertTrue(inDialog(new SystemOptimizationWizard(project, model), dialog -> {
			for (Button mode : UiSupport.find(dialog.getCurrentPage().getControl(), Button.class).subList(1, 3)) {
				mode.setSelection(false);
				mode.notifyListeners(SWT.Selection, new Event());
			}
			next(dialog);
			assertFalse(dialog.getCurrentPage().getWizard().canFinish());
			dialog.showPage(dialog.getCurrentPage().getPreviousPage());
			model.deleteItem(model.getItem("libc.so", image.getName())); //$NON-NLS-1$
			next(dialog);
			return dialog.getCurrentPage().getWizard().canFinish();
		}));
	}

	// "Duplicate Selected Image" proposes <name>-1 and adds it with the items; a name in use is refused
	@Test
	public void newImageWizardDuplicatesTheImage() throws Exception {
		inDialog(new NewImageWizard(model, image.getName()), dialog -> {
			assertFalse(dialog.getCurrentPage().getWizard().canFinish());
			next(dialog);
			assertTrue(dialog.getCurrentPage().getWizard().canFinish());
			// a name the model has already is refused
			org.eclipse.swt.widgets.Text name = UiSupport.find(dialog.getCurrentPage().getControl(), org.eclipse.swt.widgets.Text.class).get(0);
			String proposed = name.getText();
			name.setText(image.getName());
			assertEquals("Image with this name already exists in the project", dialog.getCurrentPage().getErrorMessage()); //$NON-NLS-1$
			assertFalse(dialog.getCurrentPage().getWizard().canFinish());
			name.setText(proposed);
			return dialog.getCurrentPage().getWizard().performFinish();
		});
		String copy = image.getName() + "-1"; //$NON-NLS-1$
		assertEquals(2, model.getImages().length);
		assertTrue(model.getItem("libfoo.so", copy) != null); //$NON-NLS-1$
	}
}
