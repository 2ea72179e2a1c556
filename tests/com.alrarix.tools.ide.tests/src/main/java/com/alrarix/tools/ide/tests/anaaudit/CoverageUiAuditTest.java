/*
 * Tests the coverage UI around a session imported once for the class. It checks the Code Coverage
 * perspective and the session's property source. It opens prog.c from the sessions view and reads
 * the coverage annotations in its editor, and it checks the preference page's report option, Save
 * Report's output, and a session coming back after its project is reopened. importInto builds a
 * session from source text and two word tables, and CoverageMarkerToggleTest uses it too.
 * deleteAll closes only the editors the tests opened, then deletes the session and the project.
 */
package com.alrarix.tools.ide.tests.anaaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.gcc.LocalFileCollectionSession;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.ui.CoveragePreferencePage;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.coverage.internal.ui.actions.SaveReport;
import com.alrarix.tools.ide.coverage.internal.ui.properties.ICoveragePropertyConstants;
import com.alrarix.tools.ide.coverage.internal.ui.views.CoverageView;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.properties.IPropertySource;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The coverage UI around an imported session (the hand-made gcc 3.4-layout notes and data of
 * coverage.core's tests: prog.c, abs_val lines 4-5, main line 10 run once, unused line 15 never run).
 */
public class CoverageUiAuditTest {

	/**
	 * The contents of prog.gcno; words() writes each int as one 32-bit little-endian word.
	 */
	private static final int[] GCNO = { 0x67636e6f, 0x3330342a, 0x12345678, 0x1000000, 9, 1, 0x1111, 2, 0x5f736261, 0x6c6176, 2,
			0x676f7270, 0x632e, 2, 0x1410000, 5, 0, 0, 0, 0, 0, 0x1430000, 3, 0, 1, 0, 0x1430000, 5, 1, 2, 0, 3, 1, 0x1430000, 3, 2, 4,
			1, 0x1430000, 3, 3, 4, 1, 0x1450000, 8, 1, 0, 2, 0x676f7270, 0x632e, 4, 0, 0, 0x1450000, 8, 2, 0, 2, 0x676f7270, 0x632e, 4,
			0, 0, 0x1450000, 8, 3, 0, 2, 0x676f7270, 0x632e, 5, 0, 0, 0x1000000, 9, 2, 0x2222, 2, 0x6e69616d, 0, 2, 0x676f7270, 0x632e,
			8, 0x1410000, 3, 0, 0, 0, 0x1430000, 3, 0, 1, 0, 0x1430000, 3, 1, 2, 1, 0x1450000, 8, 1, 0, 2, 0x676f7270, 0x632e, 10, 0, 0,
			0x1000000, 9, 3, 0x3333, 2, 0x73756e75, 0x6465, 2, 0x676f7270, 0x632e, 13, 0x1410000, 3, 0, 0, 0, 0x1430000, 3, 0, 1, 0,
			0x1430000, 3, 1, 2, 1, 0x1450000, 8, 1, 0, 2, 0x676f7270, 0x632e, 15, 0, 0 };
	/**
	 * The contents of prog.gcda, written the same way.
	 */
	private static final int[] GCDA = { 0x67636461, 0x3330342a, 0x12345678, 0x1000000, 2, 1, 0x1111, 0x1a10000, 4, 1, 0, 0, 0,
			0x1000000, 2, 2, 0x2222, 0x1a10000, 2, 1, 0, 0x1000000, 2, 3, 0x3333, 0x1a10000, 2, 0, 0 };
	private static final String SOURCE = "\nint abs_val(int x)\n{\n\tif (x < 0) return -x;\n\treturn x;\n}\n\nint main(void)\n{\n" //$NON-NLS-1$
			+ "\treturn abs_val(3) - 3;\n}\n\nint unused(void)\n{\n\treturn 1;\n}\n"; //$NON-NLS-1$

	private static IProject project;
	private static ICoverageSession session;
	/**
	 * Editors already open before the class starts, which deleteAll leaves open.
	 */
	private static List<IEditorReference> editors;

	@BeforeClass
	public static void importData() throws Exception {
		editors = UiSupport.sync(() -> Arrays.asList(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences()));
		project = UiSupport.project("coverageAudit"); //$NON-NLS-1$
		session = importInto(project, "audited"); //$NON-NLS-1$
	}

	@AfterClass
	public static void deleteAll() throws Exception {
		UiSupport.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			for (IEditorReference ref : page.getEditorReferences())
				if (!editors.contains(ref))
					page.closeEditors(new IEditorReference[] { ref }, false);
			return null;
		});
		session.delete(null);
		project.delete(true, true, null);
	}

	/**
	 * Creates prog.c, prog.gcno and prog.gcda in the project, then runs a local file collection
	 * over the project's location under the given session name. It fails unless the collection's
	 * status is OK, and returns the session that was collected.
	 */
	static ICoverageSession importInto(IProject project, String name) throws Exception {
		project.getFile("prog.c").create(new ByteArrayInputStream(SOURCE.getBytes(StandardCharsets.US_ASCII)), true, null); //$NON-NLS-1$
		project.getFile("prog.gcno").create(words(GCNO), true, null); //$NON-NLS-1$
		project.getFile("prog.gcda").create(words(GCDA), true, null); //$NON-NLS-1$
		LocalFileCollectionSession collection = new LocalFileCollectionSession("com.alrarix.tools.ide.coverage.core.gcc.34", //$NON-NLS-1$
				project.getLocationURI(), name, "x86", null); //$NON-NLS-1$
		collection.addProjectRoot(project);
		collection.start(new NullProgressMonitor());
		assertTrue(collection.getStatus().toString(), collection.getStatus().isOK());
		// the collection's closing event, which writes the session's duration into its file, comes
		// later through the debug plug-in's queue: it must not meet a close or delete of the session
		java.util.concurrent.CountDownLatch delivered = new java.util.concurrent.CountDownLatch(1);
		// The debug plug-in's queue runs this count-down after the closing event queued before it,
		// so the await returns only once that event has been handled, failing after 60 s.
		DebugPlugin.getDefault().asyncExec(delivered::countDown);
		assertTrue(delivered.await(60, java.util.concurrent.TimeUnit.SECONDS));
		return collection.getCoverageSession();
	}

	/**
	 * Each int becomes four little-endian bytes, so a table of n words gives 4n bytes.
	 */
	private static ByteArrayInputStream words(int[] words) {
		ByteBuffer b = ByteBuffer.allocate(words.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int w : words)
			b.putInt(w);
		return new ByteArrayInputStream(b.array());
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	// The Code Coverage perspective lays out the sessions and Properties views,
	// and the properties the Properties view shows for a session come from its adapter.
	@Test
	public void perspectiveAndSessionProperties() throws Exception {
		UiSupport.sync(() -> {
			IWorkbenchPage page = page();
			// Saved so the perspective that was active before can be restored afterwards.
			org.eclipse.ui.IPerspectiveDescriptor before = page.getPerspective();
			page.setPerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId("com.alrarix.tools.ide.coverage.ui.perspective")); //$NON-NLS-1$
			assertEquals("com.alrarix.tools.ide.coverage.ui.perspective", page.getPerspective().getId()); //$NON-NLS-1$
			assertNotNull(page.findView("com.alrarix.tools.ide.coverage.ui.CoverageView")); //$NON-NLS-1$
			assertNotNull(page.findView("org.eclipse.ui.views.PropertySheet")); //$NON-NLS-1$
			// Closes the coverage perspective without saving its parts and keeps the page open for
			// setPerspective(before).
			page.closePerspective(page.getPerspective(), false, false);
			page.setPerspective(before);
			return null;
		});
		// Looked up on the test thread through the platform's adapter manager; a null result fails
		// the assertion below.
		IPropertySource properties = Platform.getAdapterManager().getAdapter(session, IPropertySource.class);
		assertNotNull(properties);
		assertTrue(properties.getPropertyDescriptors().length > 0);
		// The name property is the session name that importInto was given.
		assertEquals("audited", properties.getPropertyValue(ICoveragePropertyConstants.P_COVERAGE_NAME)); //$NON-NLS-1$
	}

	// A file opened from the sessions view is marked line by line in the C/C++ editor
	@Test
	public void fileOpenedFromTheViewShowsLineAnnotations() throws Exception {
		Map<Integer, String> lines = UiSupport.sync(() -> {
			CoverageView view = (CoverageView) page().showView("com.alrarix.tools.ide.coverage.ui.CoverageView"); //$NON-NLS-1$
			assertTrue(UiSupport.waitFor(() -> item(view.getViewer().getTree().getItems(), "prog.c", view) != null, 5000)); //$NON-NLS-1$
			TreeItem file = item(view.getViewer().getTree().getItems(), "prog.c", view); //$NON-NLS-1$
			view.getViewer().setSelection(new StructuredSelection(file.getData()));
			// A DefaultSelection event whose item is the prog.c row acts as a double-click, which
			// opens the file in an editor.
			Event open = new Event();
			open.item = file;
			// A result of [] means opening the file brought up no dialog.
			assertEquals("[]", UiSupport.closingDialogs(() -> { //$NON-NLS-1$
				view.getViewer().getTree().notifyListeners(SWT.DefaultSelection, open);
				return null;
			}).toString());
			ITextEditor editor = (ITextEditor) page().findEditor(new FileEditorInput(project.getFile("prog.c"))); //$NON-NLS-1$
			assertNotNull("no editor on prog.c", editor); //$NON-NLS-1$
			IAnnotationModel model = editor.getDocumentProvider().getAnnotationModel(editor.getEditorInput());
			IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
			Map<Integer, String> found = new TreeMap<>();
			// Annotations can arrive after the editor opens, so this polls for up to 5 s until at
			// least four lines carry a coverage annotation.
			UiSupport.waitFor(() -> {
				for (Iterator<Annotation> it = model.getAnnotationIterator(); it.hasNext();) {
					Annotation a = it.next();
					Position p = model.getPosition(a);
					// Counts only coverage line annotations that have a position in the model.
					if (a.getType().startsWith("com.alrarix.tools.ide.coverage.ui.line.") && p != null) //$NON-NLS-1$
						try {
							// The key is the 1-based line, since getLineOfOffset counts from 0;
							// the value is the word between ".line." and the next dot of the
							// annotation type.
							found.put(document.getLineOfOffset(p.getOffset()) + 1, a.getType().replaceAll(".*\\.line\\.(\\w+)\\..*", "$1")); //$NON-NLS-1$ //$NON-NLS-2$
						} catch (Exception e) {
							// not on a line
						}
				}
				return found.size() >= 4;
			}, 5000);
			return found;
		});
		assertEquals("full", lines.get(10)); //$NON-NLS-1$
		assertEquals("no", lines.get(15)); //$NON-NLS-1$
		assertTrue(lines.toString(), lines.containsValue("partial")); //$NON-NLS-1$
	}

	private static TreeItem item(TreeItem[] items, String prefix, CoverageView view) {
		view.getViewer().expandAll();
		for (TreeItem item : items) {
			if (item.getText().startsWith(prefix))
				return item;
			TreeItem inner = item(item.getItems(), prefix, view);
			if (inner != null)
				return inner;
		}
		return null;
	}

	// The coverage preference page shows its options in their groups and writes the report
	// option the report builder reads
	@Test
	public void preferencePageSetsTheReportOption() throws Exception {
		// The option starts off; the finally block resets it to its default so later runs start
		// the same way.
		assertFalse(CoveragePreferencePage.showEmbeddedFilesInReport());
		try {
			UiSupport.sync(() -> {
				PreferenceDialog prefs = PreferencesUtil.createPreferenceDialogOn(null, "com.alrarix.tools.ide.coverage.ui.preferences", null, null); //$NON-NLS-1$
				// Without blocking on open, the same display thread can go on to drive the dialog.
				prefs.setBlockOnOpen(false);
				prefs.open();
				for (Button box : UiSupport.find(prefs.getShell(), Button.class))
					if (box.getText().startsWith("Show code coverage information from included files")) { //$NON-NLS-1$
						// shown in its group once the dialog is laid out
						assertTrue(box.getSize().toString(), UiSupport.waitFor(() -> box.getSize().y > 0, 5000));
						box.setSelection(true);
						// setSelection alone fires no event; the Selection notification lets the
						// page see the change.
						box.notifyListeners(SWT.Selection, new Event());
					}
				// JFace stores each button's id as its data, so this finds OK; pressing it saves
				// the page's values and closes the dialog.
				for (Button button : UiSupport.find(prefs.getShell(), Button.class))
					if (Integer.valueOf(IDialogConstants.OK_ID).equals(button.getData()))
						button.notifyListeners(SWT.Selection, new Event());
				return null;
			});
			assertTrue(CoveragePreferencePage.showEmbeddedFilesInReport());
		} finally {
			CoverageUIPlugin.getDefault().getPreferenceStore().setToDefault(CoveragePreferencePage.SHOW_EMBEDDED_FILES_IN_REPORT);
		}
	}

	// Save Report writes the session's report as XML with its stylesheet and files beside it
	@Test
	public void saveReportWritesTheReportAndItsStylesheet() throws Exception {
		java.io.File dir = java.nio.file.Files.createTempDirectory("covreport").toFile(); //$NON-NLS-1$
		java.io.File xml = new java.io.File(dir, "audited.xml"); //$NON-NLS-1$
		// Runs the action's save operation directly on the chosen file, with a monitor that does
		// nothing.
		new SaveReport().new SaveOperation(xml, session).run(new NullProgressMonitor());
		String report = java.nio.file.Files.readString(xml.toPath());
		// The report must refer to the cov-html.xsl stylesheet and list prog.c.
		assertTrue(report, report.contains("href=\"cov-html.xsl\"") && report.contains("prog.c")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(new java.io.File(dir, "cov-html.xsl").isFile() && new java.io.File(dir, "report.css").isFile()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// The session store writes each session to its file in the project, so a project closed
	// and opened again brings its session back
	@Test
	public void sessionComesBackFromItsFileWhenTheProjectReopens() throws Exception {
		// Uses a separate project so closing it leaves the class's shared session untouched.
		IProject other = UiSupport.project("coverageStore"); //$NON-NLS-1$
		try {
			importInto(other, "stored"); //$NON-NLS-1$
			// Checks the file system as well, in case the workspace does not yet know about the
			// folder.
			assertTrue(other.getFolder(".gcc_coverage_data").exists() || other.getLocation().append(".gcc_coverage_data").toFile().isDirectory()); //$NON-NLS-1$ //$NON-NLS-2$
			other.close(null);
			// The session must leave the model while its project is closed and come back once the
			// project is open again.
			assertFalse(names().contains("stored")); //$NON-NLS-1$
			other.open(null);
			assertTrue(names().toString(), names().contains("stored")); //$NON-NLS-1$
			// Deletes the reloaded session from the model before its project is deleted.
			for (ICoverageSession s : CoverageCorePlugin.getDefault().getCoverageModel().getCoverageSessions())
				if (s.getName().equals("stored")) //$NON-NLS-1$
					s.delete(null);
		} finally {
			other.delete(true, true, null);
		}
	}

	private static java.util.List<String> names() throws Exception {
		// The names of the sessions currently in the coverage model.
		return Arrays.stream(CoverageCorePlugin.getDefault().getCoverageModel().getCoverageSessions()).map(ICoverageSession::getName).toList();
	}
}
