/*
 * Drives the system builder's image build through four tests: a direct BuildImages run over the
 * document a connected document provider hands out, the build-file editor's BuildAction observed
 * through the job it schedules, the brace colouring of a configured source viewer, and the
 * copy-before-build radio of the editors preference page. Tests that need a workspace project keep
 * it in the project field so tearDown deletes it even when an assertion fails. Tests that change
 * UI preferences read them first and write them back in a finally block, so later tests see the
 * same settings.
 */
package com.alrarix.tools.ide.tests.sb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.systembuilder.core.build.BuildImages;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.IComponentModelDocument;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.actions.BuildAction;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.BuildFileSourceConfiguration;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.BuildFileSourcePartitionScanner;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.BuildFileStyles;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.ColorManager;
import com.alrarix.tools.ide.systembuilder.internal.ui.preferences.EditorsPreferencePage;
import com.alrarix.tools.ide.systembuilder.internal.ui.preferences.PromptPreferenceKind;
import com.alrarix.tools.ide.systembuilder.internal.ui.preferences.UIPreferences;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.EditorUtil;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.emf.common.util.Diagnostic;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.junit.After;
import org.junit.Test;

/**
 * Build Image of a build file (the build-file editor's action, behind its licence check)
 * runs the SDK's mkifs with the default search paths, ${QNX_TARGET}/${PROCESSOR}/..., in which it
 * finds the SDK's x86 boot files, programs and libraries; a file on no search path is reported as
 * a problem of the build.
 */
public class BuildImageTest {

	/**
	 * Stays null in the tests that make no project, so tearDown then has nothing to delete.
	 */
	private IProject project;

	@After
	public void tearDown() throws Exception {
		if (project != null)
			project.delete(true, true, null);
	}

	/** Builds the image of the build file as the editor's Build Image action does; returns its problems. */
	private static Diagnostic buildImage(IFile file) throws Exception {
		return UiSupport.sync(() -> {
			FileEditorInput input = new FileEditorInput(file);
			IDocumentProvider provider = EditorUtil.getComponentModelDocumentProvider(input);
			// The provider hands out a document only while the input is connected, so the
			// disconnect sits in a finally block and runs even when the build throws.
			provider.connect(input);
			try {
				IComponentModelDocument document = (IComponentModelDocument) provider.getDocument(input);
				BuildImages build = new BuildImages(document.getComponentModel().getImage(), file);
				build.setBuildForced(true);
				try {
					build.build(new NullProgressMonitor(), true);
					return build.getProblems();
				} finally {
					// The build is disposed before the outer finally disconnects the input,
					// keeping the document alive for as long as the build holds it.
					build.dispose();
				}
			} finally {
				provider.disconnect(input);
			}
		});
	}

	/** Runs the build-file editor's Build action on the file; returns whether it ran a build, waiting for it. */
	private static boolean runBuildAction(IFile file) throws Exception {
		// The scheduled callback may run on a thread other than the test's, which reads the list
		// after the sync call returns, so the list must tolerate concurrent access.
		List<Job> jobs = new CopyOnWriteArrayList<>();
		JobChangeAdapter listener = new JobChangeAdapter() {
			@Override
			public void scheduled(IJobChangeEvent event) {
				// Jobs are matched by name alone, so any other job scheduled meanwhile is ignored.
				if ("Build Image".equals(event.getJob().getName())) //$NON-NLS-1$
					jobs.add(event.getJob());
			}
		};
		// The listener is added before the action runs, so a job scheduled during run is not
		// missed, and it is removed in a finally block even if the action throws.
		Job.getJobManager().addJobChangeListener(listener);
		try {
			UiSupport.sync(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IEditorPart editor = IDE.openEditor(page, file, "org.eclipse.ui.DefaultTextEditor"); //$NON-NLS-1$
				FileEditorInput input = new FileEditorInput(file);
				IDocumentProvider provider = EditorUtil.getComponentModelDocumentProvider(input);
				provider.connect(input);
				try {
					new BuildAction(editor.getEditorSite(), input, (IComponentModelDocument) provider.getDocument(input)).run();
				} finally {
					provider.disconnect(input);
					// The editor is closed without saving, right after the input is disconnected.
					page.closeEditor(editor, false);
				}
				return null;
			});
		} finally {
			Job.getJobManager().removeJobChangeListener(listener);
		}
		// The joins run after sync has returned, so the display thread stays free while the build
		// jobs run.
		for (Job job : jobs)
			job.join();
		// True when at least one Build Image job was scheduled, which is what the NEVER and ALWAYS
		// cases both expect.
		return !jobs.isEmpty();
	}

	@Test
	public void defaultSearchPathsFindTheSdkFiles() throws Exception {
		project = UiSupport.project("sbImage"); //$NON-NLS-1$
		IFile file = project.getFile("board.build"); //$NON-NLS-1$
		// A raw x86 bootstrap with its startup program and procnto, a script, and a library and a
		// program, so each kind of file must be found through the default search paths.
		String image = "[virtual=x86,raw] .bootstrap = {\n\tstartup-x86\n\tPATH=/proc/boot procnto\n}\n" //$NON-NLS-1$
				+ "[+script] .script = {\n\tdisplay_msg hello\n}\nlibc.so\nls\n"; //$NON-NLS-1$
		file.create(new ByteArrayInputStream(image.getBytes(StandardCharsets.UTF_8)), false, null);
		Diagnostic problems = buildImage(file);
		// OK severity means no diagnostic at all; on failure the message prints the problems.
		assertEquals(problems.toString(), Diagnostic.OK, problems.getSeverity());
		// The built image is expected in an Images folder under the project, named after the build
		// file with the extension ifs.
		java.io.File ifs = project.getLocation().append("Images/board.ifs").toFile(); //$NON-NLS-1$
		assertTrue(ifs.isFile());

		// a harmless mistake: a program that no search path holds
		file.setContents(new ByteArrayInputStream((image + "nosuchprogram\n").getBytes(StandardCharsets.UTF_8)), false, false, null); //$NON-NLS-1$
		problems = buildImage(file);
		// Only WARNING or worse is required, so the missing program may be reported at either
		// severity.
		assertTrue(problems.toString(), problems.getSeverity() >= Diagnostic.WARNING);
		assertTrue(problems.toString(), problems.toString().contains("nosuchprogram")); //$NON-NLS-1$
	}

	// a makefile in another folder takes the build file: a remembered No to copying it there
	// builds without copying, a remembered Yes copies it, then builds
	@Test
	public void rememberedCopyChoiceBuilds() throws Exception {
		project = UiSupport.project("sbMake"); //$NON-NLS-1$
		IFile file = project.getFile("board.build"); //$NON-NLS-1$
		String image = "[virtual=x86] .bootstrap = {\n\tprocnto\n}\n"; //$NON-NLS-1$
		file.create(new ByteArrayInputStream(image.getBytes(StandardCharsets.UTF_8)), false, null);
		project.getFolder("images").create(false, true, null); //$NON-NLS-1$
		IFile copy = project.getFile("images/board.build"); //$NON-NLS-1$
		// The copy starts as "old", so the test can tell whether a build replaced it.
		copy.create(new ByteArrayInputStream("old\n".getBytes(StandardCharsets.UTF_8)), false, null); //$NON-NLS-1$
		project.getFile("images/Makefile").create(new ByteArrayInputStream( //$NON-NLS-1$
				"board.ifs: board.build\n\tmkifs board.build board.ifs\n".getBytes(StandardCharsets.UTF_8)), false, null); //$NON-NLS-1$
		// The current choice is read first and restored in the finally block, since the test
		// overwrites it twice.
		PromptPreferenceKind choice = UIPreferences.getCopyBuildfileBeforeBuild();
		try {
			UIPreferences.setCopyBuildfileBeforeBuild(PromptPreferenceKind.NEVER);
			// With NEVER the build still runs, and the copy must keep its old text.
			assertTrue(runBuildAction(file));
			assertEquals("old\n", new String(copy.getContents().readAllBytes(), StandardCharsets.UTF_8)); //$NON-NLS-1$
			// With ALWAYS the copy must end up byte for byte equal to the build file before the
			// build runs.
			UIPreferences.setCopyBuildfileBeforeBuild(PromptPreferenceKind.ALWAYS);
			assertTrue(runBuildAction(file));
			assertEquals(image, new String(copy.getContents().readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			UIPreferences.setCopyBuildfileBeforeBuild(choice);
		}
	}

	@Test
	public void bracesOfTheDefaultPartitionAreHighlighted() throws Exception {
		UiSupport.sync(() -> {
			Shell shell = new Shell();
			ColorManager colors = new ColorManager();
			try {
				SourceViewer viewer = new SourceViewer(shell, null, SWT.NONE);
				viewer.configure(new BuildFileSourceConfiguration(colors));
				// a brace pair on one line stays in the default partition
				IDocument document = new Document("hello.txt = {hi}\n"); //$NON-NLS-1$
				// Only these four content types get partitions; all other text, the brace pair
				// here included, falls in the default content type.
				FastPartitioner partitioner = new FastPartitioner(new BuildFileSourcePartitionScanner(), new String[] {
						BuildFileSourcePartitionScanner.ATTRIBUTES, BuildFileSourcePartitionScanner.COMMENT,
						BuildFileSourcePartitionScanner.SCRIPT, BuildFileSourcePartitionScanner.INLINE_FILE });
				// The partitioner is connected and set before the viewer takes the document, so
				// the viewer's colouring reads the partitions from the start.
				partitioner.connect(document);
				document.setDocumentPartitioner(partitioner);
				viewer.setDocument(document);
				// In "hello.txt = {hi}" the brace sits at offset 12, after the nine-character
				// name, a space, the equals sign and another space.
				int brace = document.get().indexOf('{');
				assertEquals(IDocument.DEFAULT_CONTENT_TYPE, document.getContentType(brace));
				StyleRange style = viewer.getTextWidget().getStyleRangeAtOffset(brace);
				assertNotNull(style);
				// The brace's colour must come from the BRACE style class; a null style would mean
				// the default partition is left uncoloured.
				assertEquals(BuildFileStyles.getRGB(BuildFileStyles.StyleClass.BRACE), style.foreground.getRGB());
			} finally {
				shell.dispose();
				// The colour manager is disposed after the shell, once no widget can still use its
				// colours.
				colors.dispose();
			}
			return null;
		});
	}

	@Test
	public void editorsPageStoresTheCopyBuildFileChoice() throws Exception {
		PromptPreferenceKind copy = UIPreferences.getCopyBuildfileBeforeBuild();
		// The project-nature setting is read too, so the test can check afterwards that the page
		// left it alone.
		PromptPreferenceKind nature = UIPreferences.getAddProjectNature();
		// the build action switches on both settings: until one is chosen they read as Prompt
		assertEquals(PromptPreferenceKind.PROMPT, UIPreferences.getSaveBeforeBuild());
		assertEquals(PromptPreferenceKind.PROMPT, copy);
		try {
			UiSupport.sync(() -> {
				Shell shell = new Shell();
				try {
					EditorsPreferencePage page = new EditorsPreferencePage();
					page.createControl(shell);
					// the radios of the save, then the copy, section
					List<Button> always = UiSupport.find(shell, Button.class).stream()
							.filter(button -> "Always".equals(button.getText())).collect(Collectors.toList()); //$NON-NLS-1$
					// The save section's radio comes first and the copy section's second, so index
					// 1 is the copy choice.
					assertEquals(2, always.size());
					always.get(1).setSelection(true);
					// setSelection sends no event, so a Selection event is fired by hand for the
					// page to record the choice the way a click would.
					always.get(1).notifyListeners(SWT.Selection, null);
					// performOk is what writes the page's choices to the preferences.
					page.performOk();
				} finally {
					shell.dispose();
				}
				return null;
			});
			assertEquals(PromptPreferenceKind.ALWAYS, UIPreferences.getCopyBuildfileBeforeBuild());
			// Only the copy setting may change; the nature setting must read as it did before the
			// page ran.
			assertEquals(nature, UIPreferences.getAddProjectNature());
		} finally {
			UIPreferences.setCopyBuildfileBeforeBuild(copy);
			UIPreferences.setAddProjectNature(nature);
		}
	}
}
