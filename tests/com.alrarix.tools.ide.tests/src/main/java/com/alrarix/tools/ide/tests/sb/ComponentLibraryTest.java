package com.alrarix.tools.ide.tests.sb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IComponentModelDocument;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.ITwoWayDocument;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.SynchronizationMode;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions.AddComponentWizardAction;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.makefile.ImageMakefileDocument;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.makefile.ImageMakefileDocumentProvider;
import com.alrarix.tools.ide.systembuilder.internal.ui.preferences.UIPreferences;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.EditorUtil;
import com.alrarix.tools.ide.systembuilder.internal.ui.wizards.BuildFileNewWizard;
import com.alrarix.tools.ide.systembuilder.model.system.ImageProcess;
import com.alrarix.tools.ide.systembuilder.model.system.Mkxfs;
import com.alrarix.tools.ide.systembuilder.model.system.ProcessPhase;
import com.alrarix.tools.ide.systembuilder.model.system.SystemFactory;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.junit.After;
import org.junit.Test;

/**
 * With the component wizard enabled, a new build file made from scratch offers the
 * core component library's components and holds the chosen ones, with no thread fault logged.
 * The serial driver's OCL condition (through the OCL stand-in) refuses a driver without a
 * name. The build-file editor's Add Component action (behind the editor's licence check:
 * run here on the editor's document, as the editor would) adds a component to a build file.
 * An image makefile's document writes a changed step and a new one after it on lines of their own.
 */
public class ComponentLibraryTest {

	private IProject project;

	@After
	public void tearDown() throws Exception {
		UIPreferences.setComponentWizardEnabled(false);
		UiSupport.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			List<IEditorReference> mine = new ArrayList<>();
			for (IEditorReference ref : page.getEditorReferences())
				if (ref.getEditorInput() instanceof IFileEditorInput && ((IFileEditorInput) ref.getEditorInput()).getFile().getProject().equals(project))
					mine.add(ref);
			return page.closeEditors(mine.toArray(new IEditorReference[0]), false);
		});
		if (project != null)
			project.delete(true, true, null);
	}

	/** Ticks the library's component of that name in the wizard's components tree. */
	private static void tick(Control page, String component) {
		Tree tree = UiSupport.find(page, Tree.class).get(0);
		TreeItem library = tree.getItem(0);
		Event expand = new Event();
		expand.item = library;
		tree.notifyListeners(SWT.Expand, expand);
		library.setExpanded(true);
		for (TreeItem item : library.getItems()) {
			if (item.getText().equals(component)) {
				item.setChecked(true);
				Event check = new Event();
				check.item = item;
				check.detail = SWT.CHECK;
				tree.notifyListeners(SWT.Selection, check);
				return;
			}
		}
		throw new AssertionError(component + " not offered"); //$NON-NLS-1$
	}

	private static String contents(IFile file) throws Exception {
		try (InputStream in = file.getContents()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The text box of the property of that name on the page. */
	private static Text property(Control page, String name) {
		for (Label label : UiSupport.find(page, Label.class)) {
			if (label.getText().equals(name)) {
				List<Control> siblings = Arrays.asList(label.getParent().getChildren());
				return (Text) siblings.get(siblings.indexOf(label) + 1);
			}
		}
		return null;
	}

	/**
	 * Makes a build file from scratch with New Build File, ticking the components given and, when
	 * not null, entering the serial driver's name; returns the file's text.
	 */
	private String newBuildFile(String driver, String... components) throws Exception {
		project = UiSupport.project("sbComponents"); //$NON-NLS-1$
		UIPreferences.setComponentWizardEnabled(true);
		List<String> dialogs = new ArrayList<>();
		// the components are generated on the wizard's own thread: nothing may touch its tree from
		// there (the editor's refused licence is logged as the part's own error)
		List<String> logged = new CopyOnWriteArrayList<>();
		ILogListener log = (status, plugin) -> {
			if (status.getException() instanceof SWTException)
				logged.add(status + " " + status.getException()); //$NON-NLS-1$
		};
		Platform.addLogListener(log);
		try {
			newBuildFile(driver, dialogs, components);
		} finally {
			Platform.removeLogListener(log);
		}
		assertFalse(dialogs.toString(), dialogs.contains("Error")); //$NON-NLS-1$
		assertEquals("[]", logged.toString()); //$NON-NLS-1$
		return contents(project.getFile("new_image.build")); //$NON-NLS-1$
	}

	/** Goes through the wizard's pages and finishes it; the titles of the dialogs Finish opens go to dialogs. */
	private void newBuildFile(String driver, List<String> dialogs, String... components) throws Exception {
		UiSupport.sync(() -> {
			BuildFileNewWizard wizard = new BuildFileNewWizard();
			wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				IWizardPage page = wizard.getNextPage(dialog.getCurrentPage());
				dialog.showPage(page);
				for (Button radio : UiSupport.find(page.getControl(), Button.class)) {
					if ((radio.getStyle() & SWT.RADIO) != 0) {
						radio.setSelection(radio.getText().equals("Create build file from &scratch")); //$NON-NLS-1$
						if (radio.getSelection())
							radio.notifyListeners(SWT.Selection, new Event());
					}
				}
				page = wizard.getNextPage(page);
				dialog.showPage(page);
				for (String next : components)
					tick(page.getControl(), next);
				page = wizard.getNextPage(page);
				dialog.showPage(page);
				if (driver != null) {
					Control properties = page.getControl();
					Tree tree = UiSupport.find(properties, Tree.class).get(0);
					assertTrue(UiSupport.waitFor(() -> tree.getItemCount() > 0, 10000));
					for (TreeItem item : tree.getItems()) {
						if (item.getText().startsWith("Serial Driver")) { //$NON-NLS-1$
							tree.setSelection(item);
							Event select = new Event();
							select.item = item;
							tree.notifyListeners(SWT.Selection, select);
						}
					}
					assertTrue(UiSupport.waitFor(() -> property(properties, "Driver") != null, 10000)); //$NON-NLS-1$
					property(properties, "Driver").setText(driver); //$NON-NLS-1$
				}
				assertTrue(wizard.canFinish());
				// the file opens in the build-file editor (posted to the event loop), which asks for
				// a licence (refused)
				dialogs.addAll(UiSupport.closingDialogs(() -> {
					wizard.performFinish();
					UiSupport.processEvents();
					return null;
				}));
			} finally {
				dialog.close();
			}
			return null;
		});
	}

	@Test
	public void newBuildFileHoldsTheChosenComponents() throws Exception {
		String build = newBuildFile(null, "Boot Image", "Serial Driver"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(build, build.startsWith("[virtual=x86,bios] .bootstrap = {")); //$NON-NLS-1$
		assertTrue(build, build.contains("\ndevc-ser8250\n")); //$NON-NLS-1$
		assertFalse(build, build.contains("ksh")); //$NON-NLS-1$
	}

	@Test
	public void serialDriverWithoutANameIsRefused() throws Exception {
		// a harmless mistake: the driver's name left out fails its condition, self.driver.isDefined()
		String build = newBuildFile("", "Shell", "Serial Driver"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("[/bin/sh = ksh]", build.lines().collect(Collectors.toList()).toString()); //$NON-NLS-1$
	}

	@Test
	public void addComponentAddsToABuildFile() throws Exception {
		project = UiSupport.project("sbAddComponent"); //$NON-NLS-1$
		IFile file = project.getFile("board.build"); //$NON-NLS-1$
		file.create(new ByteArrayInputStream("[virtual=x86,bios] .bootstrap = {\n\tstartup-bios\n\tprocnto\n}\n".getBytes(StandardCharsets.UTF_8)), false, null); //$NON-NLS-1$
		boolean[] finish = { false };
		List<String> dialogs = UiSupport.closingDialogs(() -> {
			FileEditorInput input = new FileEditorInput(file);
			IDocumentProvider provider = EditorUtil.getComponentModelDocumentProvider(input);
			provider.connect(input);
			try {
				// the editor makes its form actions with its site, input and document; on its form
				// page, the document writes the model's changes to the text, and the text is
				// brought up to date and saved with the file's markers connected to it
				ITwoWayDocument document = (ITwoWayDocument) provider.getDocument(input);
				document.setSynchronizationMode(SynchronizationMode.AST_TO_CST);
				IWorkbenchPartSite site = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(IPageLayout.ID_PROJECT_EXPLORER).getSite();
				new AddComponentWizardAction(site, input, (IComponentModelDocument) document).run();
				document.synchronize();
				provider.getAnnotationModel(input).connect(provider.getDocument(input));
				provider.saveDocument(null, input, provider.getDocument(input), true);
				provider.getAnnotationModel(input).disconnect(provider.getDocument(input));
			} finally {
				provider.disconnect(input);
			}
			return null;
		}, dialog -> {
			WizardDialog wizard = (WizardDialog) dialog;
			tick(wizard.getCurrentPage().getControl(), "Shell"); //$NON-NLS-1$
			Button button = UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().equals("&Finish")).findFirst().get(); //$NON-NLS-1$
			finish[0] = button.isEnabled();
			button.notifyListeners(SWT.Selection, new Event());
		});
		assertTrue(finish[0]);
		// no "Add Components" dialog telling of a failed generation
		assertFalse(dialogs.toString(), dialogs.contains("Add Components")); //$NON-NLS-1$
		String build = contents(file);
		assertTrue(build, build.startsWith("[virtual=x86,bios] .bootstrap = {")); //$NON-NLS-1$
		assertTrue(build, build.contains("\n/bin/sh = ksh\n")); //$NON-NLS-1$
	}

	@Test
	public void imageMakefileStepsAreWrittenOnTheirOwnLines() throws Exception {
		project = UiSupport.project("sbMakefileSteps"); //$NON-NLS-1$
		IFile file = project.getFile("Makefile"); //$NON-NLS-1$
		file.create(new ByteArrayInputStream("HOST_MKIFS := mkifs\n\nall: board.ifs\n\nboard.ifs: board.build\n\t$(HOST_MKIFS) -v board.build $@\n".getBytes(StandardCharsets.UTF_8)), false, null); //$NON-NLS-1$
		FileEditorInput input = new FileEditorInput(file);
		ImageMakefileDocumentProvider provider = new ImageMakefileDocumentProvider();
		String text = UiSupport.sync(() -> {
			provider.connect(input);
			try {
				// the makefile editor's component page: a step changed, then one added after it
				ImageMakefileDocument document = (ImageMakefileDocument) provider.getDocument(input);
				ImageProcess process = (ImageProcess) document.getComponentModel().getElement().stream().filter(ImageProcess.class::isInstance).findFirst().get();
				document.setSynchronizationMode(SynchronizationMode.AST_TO_CST);
				ProcessPhase phase = process.getPhase().get(0);
				((Mkxfs) phase.getStep().get(0)).setVerbosity(2);
				phase.getStep().add(SystemFactory.eINSTANCE.createCleanup());
				document.synchronize();
				return document.get();
			} finally {
				provider.disconnect(input);
			}
		});
		assertTrue(text, text.contains("\n\t$(HOST_MKIFS) -vv board.build $@\n\t$(RM_HOST)\n")); //$NON-NLS-1$
	}
}
