package com.alrarix.tools.ide.tests.sb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.systembuilder.core.util.IBinaryInspector;
import com.alrarix.tools.ide.systembuilder.internal.core.CreateImageMakefileOperation;
import com.alrarix.tools.ide.systembuilder.internal.core.services.IServiceRegistry;
import com.alrarix.tools.ide.systembuilder.internal.ui.actions.SystemBuilderActions;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.BinaryKind;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.utils.target.TargetCPU;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ISetSelectionTarget;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Optimize System... on a build file and on an image makefile adds the shared
 * libraries the system's programs need (found through the ELF NEEDED entries of programs made
 * here with gcc) and writes them to the build file. The files of the image that are not
 * ELF (the SDK's placeholder libc.so) are inspected as no binary on the way.
 */
public class OptimizeSystemTest {

	private java.nio.file.Path bin;
	private IProject project;

	@Before
	public void setUp() throws Exception {
		// prog needs liba.so.1 and libb.so.1, and liba.so.1 needs libb.so.1 too
		bin = Files.createTempDirectory("sbdiet"); //$NON-NLS-1$
		Files.writeString(bin.resolve("b.c"), "int b(void) { return 2; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.writeString(bin.resolve("a.c"), "int b(void);\nint a(void) { return b(); }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.writeString(bin.resolve("p.c"), "int a(void);\nint b(void);\nint _start(void) { return a() + b(); }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		gcc("-shared", "-fPIC", "-Wl,-soname,libb.so.1", "-o", "libb.so.1", "b.c"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		gcc("-shared", "-fPIC", "-Wl,-soname,liba.so.1", "-o", "liba.so.1", "a.c", "-Wl,--no-as-needed", "./libb.so.1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		gcc("-o", "prog", "p.c", "-Wl,--no-as-needed", "./liba.so.1", "./libb.so.1"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
		project = UiSupport.project("sbDiet"); //$NON-NLS-1$
		project.getFolder("src").create(false, true, null); //$NON-NLS-1$
		project.getFolder("images").create(false, true, null); //$NON-NLS-1$
		project.getFile("src/board.build").create(new ByteArrayInputStream(("[virtual=x86,raw] .bootstrap = {\n\tstartup-x86\n" //$NON-NLS-1$ //$NON-NLS-2$
				+ "\tPATH=/proc/boot procnto\n}\n[+script] .script = {\n\tdisplay_msg hello\n}\nlibc.so\n" //$NON-NLS-1$
				+ "[search=" + bin + "]\nprog\n").getBytes(StandardCharsets.UTF_8)), false, null); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@After
	public void tearDown() throws Exception {
		project.delete(true, true, null);
		try (var walk = Files.walk(bin)) {
			walk.sorted(java.util.Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(java.io.File::delete);
		}
	}

	private void gcc(String... args) throws Exception {
		List<String> command = new ArrayList<>(List.of("gcc", "-nostdlib")); //$NON-NLS-1$ //$NON-NLS-2$
		command.addAll(Arrays.asList(args));
		Process process = new ProcessBuilder(command).directory(bin.toFile()).redirectErrorStream(true).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals(out, 0, process.waitFor());
	}

	private static Button button(Dialog dialog, String text) {
		return UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
	}

	private static void press(Button button, boolean selection) {
		button.setSelection(selection);
		button.notifyListeners(SWT.Selection, new Event());
	}

	/**
	 * Runs Optimize System... of the file's context menu, adding the missing libraries it finds;
	 * returns the titles of the dialogs finishing the wizard opened and the errors logged.
	 */
	private List<String> addMissingLibraries(IFile file) throws Exception {
		List<String> errors = new ArrayList<>();
		// an exception of the menu action goes to the workbench's log, not to its caller
		ILogListener log = (status, plugin) -> {
			if (status.getSeverity() == IStatus.ERROR)
				errors.add(status.toString());
		};
		Platform.addLogListener(log);
		try {
			addMissingLibraries(file, errors);
		} finally {
			Platform.removeLogListener(log);
		}
		return errors;
	}

	private void addMissingLibraries(IFile file, List<String> errors) throws Exception {
		UiSupport.closingDialogs(() -> {
			IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
			((ISetSelectionTarget) window.getActivePage().showView(IPageLayout.ID_PROJECT_EXPLORER)).selectReveal(new StructuredSelection(file));
			SystemBuilderActions actions = new SystemBuilderActions();
			actions.initialize(window);
			Menu menu = new Menu(window.getShell(), SWT.POP_UP);
			try {
				actions.fill(menu, 0);
				assertEquals("Optimize System...", menu.getItem(0).getText()); //$NON-NLS-1$
				menu.getItem(0).notifyListeners(SWT.Selection, new Event());
			} finally {
				actions.dispose();
				menu.dispose();
			}
			return null;
		}, dialog -> {
			if (!(dialog instanceof WizardDialog))
				return;
			press(button(dialog, "Remove unused shared libraries"), false); //$NON-NLS-1$
			press(button(dialog, "Add missing shared libraries."), true); //$NON-NLS-1$
			press(button(dialog, "Reduce (diet) shared libraries by discarding unused content."), false); //$NON-NLS-1$
			press(button(dialog, "Preview the available optimizations (do not apply the changes)."), false); //$NON-NLS-1$
			button(dialog, "&Next >").notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
			try {
				errors.addAll(UiSupport.closingDialogs(() -> {
					button(dialog, "&Finish").notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
					return null;
				}));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	/** The lines of the file that name the library. */
	private static List<String> lines(IFile file, String library) throws Exception {
		try (InputStream in = file.getContents()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).lines().filter(line -> line.contains(library)).collect(Collectors.toList());
		}
	}

	@Test
	public void missingLibrariesAreWrittenToTheBuildFile() throws Exception {
		IFile build = project.getFile("src/board.build"); //$NON-NLS-1$
		assertEquals("[]", addMissingLibraries(build).toString()); //$NON-NLS-1$
		assertEquals(1, lines(build, "liba.so.1").size()); //$NON-NLS-1$
		assertEquals(lines(build, "libb.so.1").toString(), 1, lines(build, "libb.so.1").size()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void missingLibrariesOfAnImageMakefileAreWrittenOnce() throws Exception {
		CreateImageMakefileOperation op = new CreateImageMakefileOperation();
		CreateImageMakefileOperation.Args args = op.createArguments();
		args.setImageName("board"); //$NON-NLS-1$
		args.setCPU(TargetCPU.X86);
		args.setBuildFile(project.getFile("src/board.build").getFullPath()); //$NON-NLS-1$
		args.setContainer(project.getFolder("images")); //$NON-NLS-1$
		args.setFilename("Makefile"); //$NON-NLS-1$
		op.execute(args, null);
		IFile build = project.getFile("src/board.build"); //$NON-NLS-1$
		assertEquals("[]", addMissingLibraries(project.getFile("images/Makefile")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(1, lines(build, "liba.so.1").size()); //$NON-NLS-1$
		assertEquals(lines(build, "libb.so.1").toString(), 1, lines(build, "libb.so.1").size()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void binaryInspectorClassifiesElfFilesAndNoOthers() throws Exception {
		String sdk = System.getenv("QNX_TARGET"); //$NON-NLS-1$
		assertEquals(BinaryKind.NONE, kind(sdk + "/x86/lib/libc.so")); //$NON-NLS-1$
		assertEquals(BinaryKind.EXECUTABLE, kind(bin.resolve("prog").toString())); //$NON-NLS-1$
		assertEquals(BinaryKind.SHLIB, kind(bin.resolve("liba.so.1").toString())); //$NON-NLS-1$
		// a shared object in a folder named dll is a DLL
		Files.createDirectory(bin.resolve("dll")); //$NON-NLS-1$
		Files.copy(bin.resolve("libb.so.1"), bin.resolve("dll/libb.so.1")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(BinaryKind.DLL, kind(bin.resolve("dll/libb.so.1").toString())); //$NON-NLS-1$
	}

	/** The kind of binary the System Builder's inspector service finds the file to be. */
	private static BinaryKind kind(String file) throws IOException {
		IBinaryInspector inspector = IServiceRegistry.INSTANCE.getService(IBinaryInspector.class);
		inspector.parse(Path.newHostPath(file));
		return inspector.getKind();
	}
}
