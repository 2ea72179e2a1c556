/*
 * One session is imported in @BeforeClass, with the gcc 3.4 factory, from a scratch project. It is
 * shared through static fields by most tests and deleted along with the project in @AfterClass.
 * The tests check the session's element tree and line summary, the sessions view and its
 * decorations, annotation lookup with two C editors open, and the report served over HTTP. Further
 * checks cover the launch tab's apply step, the import wizard, the file report's DOM, a project
 * stored in a folder of another name, session combining, and mismatch listeners. Tests that make
 * extra sessions, projects, editors or shells remove them in finally.
 */
package com.alrarix.tools.ide.tests.coverage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.coverage.core.CoverageChangeEvent;
import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.DataMismatchEvent;
import com.alrarix.tools.ide.coverage.core.ICoverageChangeListener;
import com.alrarix.tools.ide.coverage.core.ICoverageDataMismatchListener;
import com.alrarix.tools.ide.coverage.core.gcc.LocalFileCollectionSession;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageParent;
import com.alrarix.tools.ide.coverage.core.model.ICoverageProject;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSummary;
import com.alrarix.tools.ide.coverage.internal.core.model.CoverageModelManager;
import com.alrarix.tools.ide.coverage.internal.ui.CoveragePreferencePage;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.coverage.internal.ui.DOMBuilder;
import com.alrarix.tools.ide.coverage.internal.ui.editor.CoverageAnnotationManager;
import com.alrarix.tools.ide.coverage.internal.ui.editor.CoverageEditorPartListener;
import com.alrarix.tools.ide.coverage.internal.ui.gcc.CoverageImportWizard;
import com.alrarix.tools.ide.coverage.internal.ui.launch.CoverageLaunchTab;
import com.alrarix.tools.ide.coverage.internal.ui.views.CoverageView;
import com.alrarix.tools.ide.coverage.ui.CoverageUtil;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Gcov notes and data of a project imported into a coverage session (by
 * the collection session, and by the import wizard), shown in the sessions view and served as an
 * HTML report; and the launch tool's tab. The files are the hand-made gcc 3.4-layout pair of
 * coverage.core's tests (prog.c: abs_val lines 4-5, main line 10 run
 * once, unused line 15 never run).
 */
public class CoverageImportTest {

	/**
	 * Notes words for prog.gcno, written out in order as little-endian ints by words.
	 */
	private static final int[] GCNO = { 0x67636e6f, 0x3330342a, 0x12345678, 0x1000000, 9, 1, 0x1111, 2, 0x5f736261, 0x6c6176, 2,
			0x676f7270, 0x632e, 2, 0x1410000, 5, 0, 0, 0, 0, 0, 0x1430000, 3, 0, 1, 0, 0x1430000, 5, 1, 2, 0, 3, 1, 0x1430000, 3, 2, 4,
			1, 0x1430000, 3, 3, 4, 1, 0x1450000, 8, 1, 0, 2, 0x676f7270, 0x632e, 4, 0, 0, 0x1450000, 8, 2, 0, 2, 0x676f7270, 0x632e, 4,
			0, 0, 0x1450000, 8, 3, 0, 2, 0x676f7270, 0x632e, 5, 0, 0, 0x1000000, 9, 2, 0x2222, 2, 0x6e69616d, 0, 2, 0x676f7270, 0x632e,
			8, 0x1410000, 3, 0, 0, 0, 0x1430000, 3, 0, 1, 0, 0x1430000, 3, 1, 2, 1, 0x1450000, 8, 1, 0, 2, 0x676f7270, 0x632e, 10, 0, 0,
			0x1000000, 9, 3, 0x3333, 2, 0x73756e75, 0x6465, 2, 0x676f7270, 0x632e, 13, 0x1410000, 3, 0, 0, 0, 0x1430000, 3, 0, 1, 0,
			0x1430000, 3, 1, 2, 1, 0x1450000, 8, 1, 0, 2, 0x676f7270, 0x632e, 15, 0, 0 };
	/**
	 * Data words for prog.gcda, written the same way.
	 */
	private static final int[] GCDA = { 0x67636461, 0x3330342a, 0x12345678, 0x1000000, 2, 1, 0x1111, 0x1a10000, 4, 1, 0, 0, 0,
			0x1000000, 2, 2, 0x2222, 0x1a10000, 2, 1, 0, 0x1000000, 2, 3, 0x3333, 0x1a10000, 2, 0, 0 };
	/**
	 * Stored as prog.c with a newline put in front, so that file has 16 lines: abs_val's body on
	 * 4-5, main's return on 10, unused's return on 15 and the closing brace on 16. The
	 * second-editor test writes it unchanged as other.c.
	 */
	private static final String SOURCE = "int abs_val(int x)\n{\n\tif (x < 0) return -x;\n\treturn x;\n}\n\nint main(void)\n{\n" //$NON-NLS-1$
			+ "\treturn abs_val(3) - 3;\n}\n\nint unused(void)\n{\n\treturn 1;\n}\n"; //$NON-NLS-1$

	/**
	 * Set by importData and read by most tests, so a failure in importData affects every test that
	 * uses it.
	 */
	private static IProject project;
	/**
	 * Stays null if importData stopped before getCoverageSession, which is why deleteSession
	 * checks it.
	 */
	private static ICoverageSession session;

	@BeforeClass
	public static void importData() throws Exception {
		project = UiSupport.project("coverageImport"); //$NON-NLS-1$
		project.getFile("prog.c").create(new ByteArrayInputStream(("\n" + SOURCE).getBytes(StandardCharsets.US_ASCII)), true, null); //$NON-NLS-1$ //$NON-NLS-2$
		project.getFile("prog.gcno").create(words(GCNO), true, null); //$NON-NLS-1$
		project.getFile("prog.gcda").create(words(GCDA), true, null); //$NON-NLS-1$
		LocalFileCollectionSession collection = new LocalFileCollectionSession("com.alrarix.tools.ide.coverage.core.gcc.34", //$NON-NLS-1$
				project.getLocationURI(), "imported", "x86", null); //$NON-NLS-1$ //$NON-NLS-2$
		collection.addProjectRoot(project);
		collection.start(new NullProgressMonitor());
		assertTrue(collection.getStatus().toString(), collection.getStatus().isOK());
		// prog.c is the only notes and data pair in the project, so exactly one file is collected.
		assertEquals(1, collection.getNumFiles());
		session = collection.getCoverageSession();
	}

	@AfterClass
	public static void deleteSession() throws Exception {
		if (session != null)
			session.delete(null);
		project.delete(true, true, null);
	}

	/**
	 * Four bytes per int, little-endian, returned as a fresh stream each call so that each create
	 * gets its own.
	 */
	private static InputStream words(int[] words) {
		ByteBuffer b = ByteBuffer.allocate(words.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int w : words)
			b.putInt(w);
		return new ByteArrayInputStream(b.array());
	}

	/**
	 * Pre-order list of the element and all its descendants. Functions are not descended into even
	 * when they are parents, so the list stops at function level.
	 */
	private static List<ICoverageElement> all(ICoverageElement e) throws Exception {
		List<ICoverageElement> list = new ArrayList<>(List.of(e));
		if (e instanceof ICoverageParent && !(e instanceof ICoverageFunction))
			for (ICoverageElement child : ((ICoverageParent) e).getChildren())
				list.addAll(all(child));
		return list;
	}

	// The gcc 3.4 factory of the coverageFactories extension point reads the notes and data
	// The local collection session imports the project's .gcno/.gcda
	@Test
	public void importedSessionHoldsTheLineCountsAndIsListedByTheModel() throws Exception {
		assertTrue(Arrays.asList(CoverageCorePlugin.getDefault().getCoverageModel().getCoverageSessions()).contains(session));
		// The first ICoverageFile in pre-order is prog.c, the only file in the session.
		ICoverageFile file = (ICoverageFile) all(session).stream().filter(e -> e instanceof ICoverageFile).findFirst().orElse(null);
		assertNotNull("no file in the session", file); //$NON-NLS-1$
		assertEquals("prog.c", file.getName()); //$NON-NLS-1$
		ICoverageFunction[] functions = file.getFunctions();
		assertEquals("[abs_val, main, unused]", Arrays.toString(Arrays.stream(functions).map(ICoverageFunction::getName).sorted().toArray())); //$NON-NLS-1$
		ICoverageSummary summary = file.getCoverageSummary(new NullProgressMonitor());
		// Of prog.c's 4 source lines, 2 run fully and 1 runs in part, so 3 of 4 run at all. That
		// is the 75% the sessions view test expects.
		assertEquals(4, summary.getSourceLines());
		assertEquals(2, summary.getSourceLinesExecuted());
		assertEquals(1, summary.getSourceLinesPartial());
	}

	// The Code Coverage Sessions view lists the session
	// The decorator marks the share of lines run
	@Test
	public void sessionsViewShowsTheSession() throws Exception {
		// View work runs on the display thread through UiSupport.sync. The waits poll with a 5000
		// argument because the tree can be filled after showView returns.
		UiSupport.sync(() -> {
			CoverageView view = (CoverageView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("com.alrarix.tools.ide.coverage.ui.CoverageView"); //$NON-NLS-1$
			assertTrue(UiSupport.waitFor(() -> Arrays.stream(view.getViewer().getTree().getItems()).map(TreeItem::getText)
					.anyMatch(t -> t.contains("imported")), 5000)); //$NON-NLS-1$
			// the decorator adds the share of lines run at all: 3 of the file's 4 lines, none of unused()
			view.getViewer().expandAll();
			// The list is cleared on every poll, so the failure message shows the labels of the
			// last attempt only.
			List<String> labels = new ArrayList<>();
			boolean decorated = UiSupport.waitFor(() -> {
				labels.clear();
				collect(view.getViewer().getTree().getItems(), labels);
				// The decorated label is the name, two spaces, then the share in brackets. unused
				// shows 0% because its line never ran.
				return labels.containsAll(List.of("prog.c  [ 75% ]", "unused  [ 0% ]")); //$NON-NLS-1$ //$NON-NLS-2$
			}, 5000);
			assertTrue(labels.toString(), decorated);
			return null;
		});
	}

	/**
	 * Adds each item's text and then its children's, depth first. Only items the tree has created
	 * are seen, which is why expandAll runs first.
	 */
	private static void collect(TreeItem[] items, List<String> labels) {
		for (TreeItem item : items) {
			labels.add(item.getText());
			collect(item.getItems(), labels);
		}
	}

	// A second C editor on the page gets its own listener, so the file's annotations are looked up
	// in the editor that shows the file
	@Test
	public void secondEditorOnThePageKeepsItsOwnCoverageFile() throws Exception {
		// The shared session's prog.c element supplies the annotations below.
		ICoverageFile file = (ICoverageFile) all(session).stream().filter(e -> e instanceof ICoverageFile).findFirst().orElse(null);
		// other.c stays in the shared project and goes when deleteSession deletes the project.
		project.getFile("other.c").create(new ByteArrayInputStream(SOURCE.getBytes(StandardCharsets.US_ASCII)), true, null); //$NON-NLS-1$
		UiSupport.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// other.c is opened first and prog.c second, both in the C editor, so two editors
			// exist when the lookup runs.
			ITextEditor first = (ITextEditor) IDE.openEditor(page, project.getFile("other.c"), "org.eclipse.cdt.ui.editor.CEditor"); //$NON-NLS-1$ //$NON-NLS-2$
			ITextEditor second = (ITextEditor) IDE.openEditor(page, project.getFile("prog.c"), "org.eclipse.cdt.ui.editor.CEditor"); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				// Registering a listener for the first editor before annotating the second is the
				// case under test. The lookup for prog.c's element must still return the second
				// editor's annotation model.
				CoverageEditorPartListener.getEditorPartListener(first, null);
				CoverageAnnotationManager.getDefault().addAnnotation(second, file);
				assertSame(second.getDocumentProvider().getAnnotationModel(second.getEditorInput()), CoverageEditorPartListener.getAnnotationModel(file));
			} finally {
				// Closed in reverse order of opening, discarding any changes without a prompt.
				page.closeEditor(second, false);
				page.closeEditor(first, false);
			}
			return null;
		});
	}

	// The report servlet serves the session's HTML report
	@Test
	public void reportServerServesTheSessionReport() throws Exception {
		// The web application has to be running before the report URL can answer.
		CoverageUIPlugin.getDefault().ensureWebAppStarted();
		String html = null;
		// the first answers are progress pages while the report is built
		for (int i = 0; i < 50; i++) {
			// Up to 50 tries 200 ms apart, about 10 seconds of waiting, until an answer names
			// prog.c. Earlier answers are progress pages.
			try (InputStream in = CoverageUtil.encodeToURL(session).openStream()) {
				html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			if (html.contains("prog.c")) //$NON-NLS-1$
				break;
			Thread.sleep(200);
		}
		// html holds the last answer, which becomes the failure message. It must name both the
		// file and the session "imported".
		assertTrue(html, html.contains("prog.c") && html.contains("imported")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void launchTabKeepsTheUsersSettings() throws Exception {
		// A new working copy of the first registered launch configuration type with no container.
		// It is never saved.
		ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationTypes()[0]
				.newInstance(null, "coverageTab"); //$NON-NLS-1$
		UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				CoverageLaunchTab tab = new CoverageLaunchTab();
				tab.createControl(shell);
				// setDefaults fills the config first. The two attributes set next then override
				// it, and initializeFrom loads the result into the tab's controls.
				tab.setDefaults(config);
				config.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.SCAN_RATE", 9); //$NON-NLS-1$
				config.setAttribute("com.alrarix.tools.ide.coverage.ui.launch.GCC_DATA_FORMAT", "3.4"); //$NON-NLS-1$ //$NON-NLS-2$
				tab.initializeFrom(config);
				// Applying to a copy leaves config as the reference to compare against.
				ILaunchConfigurationWorkingCopy applied = config.copy("applied"); //$NON-NLS-1$
				tab.performApply(applied);
				// The scan rate of 9 survives the load and apply round trip unchanged.
				assertEquals(9, applied.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.SCAN_RATE", 0)); //$NON-NLS-1$
				// no compiler of the SDK writes the 3.4 format: the tab falls back to the one its gcc writes
				assertEquals("4.7", applied.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.GCC_DATA_FORMAT", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// The target folders must come back as the defaults wrote them, with an empty list
				// when the attribute is absent.
				assertEquals(config.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.TARGET_DIRECTORIES", List.of()), //$NON-NLS-1$
						applied.getAttribute("com.alrarix.tools.ide.coverage.ui.launch.TARGET_DIRECTORIES", List.of())); //$NON-NLS-1$
			} finally {
				shell.dispose();
			}
			return null;
		});
	}

	// The import wizard makes a session of the project's gcov data
	@Test
	public void importWizardMakesASessionFromTheProjectsData() throws Exception {
		IProject other = UiSupport.project("coverageWizard"); //$NON-NLS-1$
		// The sessions present before the wizard runs, so that the new one can be found by
		// difference afterwards.
		List<ICoverageSession> before = Arrays.asList(CoverageCorePlugin.getDefault().getCoverageModel().getCoverageSessions());
		try {
			other.getFile("prog.c").create(new ByteArrayInputStream(("\n" + SOURCE).getBytes(StandardCharsets.US_ASCII)), true, null); //$NON-NLS-1$ //$NON-NLS-2$
			other.getFile("prog.gcno").create(words(GCNO), true, null); //$NON-NLS-1$
			other.getFile("prog.gcda").create(words(GCDA), true, null); //$NON-NLS-1$
			CoverageImportWizard wizard = new CoverageImportWizard();
			// The wizard is initialised with the project as selection, and the dialog is opened
			// without blocking, so this thread can go on to drive the wizard.
			WizardDialog dialog = UiSupport.sync(() -> {
				wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(other));
				WizardDialog d = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				d.setBlockOnOpen(false);
				d.open();
				return d;
			});
			try {
				assertTrue(UiSupport.sync(wizard::canFinish));
				// no message ("no coverage file found", or an import error) comes up
				assertEquals("[]", UiSupport.closingDialogs(wizard::performFinish).toString()); //$NON-NLS-1$
			} finally {
				UiSupport.sync(dialog::close);
			}
			// Removing the earlier sessions must leave exactly one, the wizard's. It holds the
			// same 2 executed lines as the collected import and is deleted afterwards.
			List<ICoverageSession> after = new ArrayList<>(Arrays.asList(CoverageCorePlugin.getDefault().getCoverageModel().getCoverageSessions()));
			after.removeAll(before);
			assertEquals(1, after.size());
			ICoverageFile file = (ICoverageFile) all(after.get(0)).stream().filter(e -> e instanceof ICoverageFile).findFirst().orElse(null);
			assertEquals(2, file.getCoverageSummary(new NullProgressMonitor()).getSourceLinesExecuted());
			after.get(0).delete(null);
		} finally {
			other.delete(true, true, null);
		}
	}

	// the file report lists the lines after the last covered one under their own numbers
	@Test
	public void fileReportNumbersTheLinesAfterTheLastFunction() throws Exception {
		ICoverageFile file = (ICoverageFile) all(session).stream().filter(e -> e instanceof ICoverageFile).findFirst().orElse(null);
		// Builds the file report's document with null for the three remaining arguments.
		Document doc = DOMBuilder.produceFileSourceDOM(file, null, null, null);
		NodeList lines = doc.getElementsByTagName("line"); //$NON-NLS-1$
		Element last = (Element) lines.item(lines.getLength() - 1);
		assertEquals("}", last.getTextContent()); //$NON-NLS-1$
		assertEquals("16", last.getAttribute("lineno")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// a project whose folder on disk has another name gets its coverage data under its own name
	@Test
	public void projectInAFolderOfAnotherNameKeepsItsName() throws Exception {
		// The project is named coverageMoved, but its folder is a new temporary directory's
		// "elsewhere" subfolder, so folder and project names differ.
		IProject moved = ResourcesPlugin.getWorkspace().getRoot().getProject("coverageMoved"); //$NON-NLS-1$
		IProjectDescription description = ResourcesPlugin.getWorkspace().newProjectDescription(moved.getName());
		description.setLocation(new Path(Files.createTempDirectory("coverage").resolve("elsewhere").toString())); //$NON-NLS-1$ //$NON-NLS-2$
		moved.create(description, null);
		moved.open(null);
		ICoverageSession other = null;
		try {
			moved.getFile("prog.c").create(new ByteArrayInputStream(("\n" + SOURCE).getBytes(StandardCharsets.US_ASCII)), true, null); //$NON-NLS-1$ //$NON-NLS-2$
			moved.getFile("prog.gcno").create(words(GCNO), true, null); //$NON-NLS-1$
			moved.getFile("prog.gcda").create(words(GCDA), true, null); //$NON-NLS-1$
			LocalFileCollectionSession collection = new LocalFileCollectionSession("com.alrarix.tools.ide.coverage.core.gcc.34", //$NON-NLS-1$
					moved.getLocationURI(), "moved", "x86", null); //$NON-NLS-1$ //$NON-NLS-2$
			collection.addProjectRoot(moved);
			collection.start(new NullProgressMonitor());
			other = collection.getCoverageSession();
			ICoverageProject[] projects = other.getCoverageProjects();
			assertEquals(1, projects.length);
			// The coverage project's root must be the project's real location on disk, and it must
			// still contain a file element.
			assertEquals(moved.getLocation(), projects[0].getProjectRootPath());
			assertTrue(all(projects[0]).stream().anyMatch(e -> e instanceof ICoverageFile));
		} finally {
			if (other != null)
				other.delete(null);
			moved.delete(true, true, null);
		}
	}

	// a combined session starts when the earliest of its sessions started
	@Test
	public void combinedSessionStartsWithTheEarliestSession() throws Exception {
		// The 20 ms pauses put later's start after the shared session's, and combine's own time
		// after both. The combined session must still report the shared session's earlier start.
		Thread.sleep(20);
		LocalFileCollectionSession collection = new LocalFileCollectionSession("com.alrarix.tools.ide.coverage.core.gcc.34", //$NON-NLS-1$
				project.getLocationURI(), "later", "x86", null); //$NON-NLS-1$ //$NON-NLS-2$
		collection.addProjectRoot(project);
		collection.start(new NullProgressMonitor());
		ICoverageSession later = collection.getCoverageSession();
		ICoverageSession combined = null;
		try {
			Thread.sleep(20);
			combined = CoverageCorePlugin.getDefault().getCoverageModel().combine("combined", //$NON-NLS-1$
					new ICoverageSession[] { later, session }, new NullProgressMonitor());
			assertEquals(session.getStartTime(), combined.getStartTime());
		} finally {
			if (combined != null)
				combined.delete(null);
			later.delete(null);
		}
	}

	// a data/notes mismatch reaches the listeners that take it, past those that only follow changes
	@Test
	public void mismatchReachesItsListenersPastPlainChangeListeners() throws Exception {
		// Counted down once when the mismatch listener is told; the test waits at most 5 seconds
		// for it.
		CountDownLatch told = new CountDownLatch(1);
		class MismatchListener implements ICoverageChangeListener, ICoverageDataMismatchListener {
			public void coverageChanged(CoverageChangeEvent event) {
			}

			public void mismatchOccurred(DataMismatchEvent event) {
				told.countDown();
			}
		}
		// plain follows changes only and is registered before the mismatch listener, so the event
		// has to pass it to reach the second one.
		ICoverageChangeListener plain = event -> { };
		ICoverageChangeListener mismatch = new MismatchListener();
		// The preference is saved and the error dialog turned off, so the fired mismatch does not
		// open a modal dialog. The saved value is restored at the end of finally.
		boolean showDialog = CoveragePreferencePage.showMismatchErrorDialog();
		CoveragePreferencePage.setShowMismatchErrorDialog(false);
		CoverageCorePlugin.getDefault().getCoverageModel().addCoverageChangeListener(plain);
		CoverageCorePlugin.getDefault().getCoverageModel().addCoverageChangeListener(mismatch);
		try {
			// The mismatch carries CANCEL_STATUS as its status.
			CoverageModelManager.getDefault().fireDataMismatchEvent(new DataMismatchEvent(this, Status.CANCEL_STATUS));
			assertTrue(told.await(5, TimeUnit.SECONDS));
		} finally {
			CoverageCorePlugin.getDefault().getCoverageModel().removeCoverageChangeListener(plain);
			CoverageCorePlugin.getDefault().getCoverageModel().removeCoverageChangeListener(mismatch);
			// The pause and an empty sync give work queued on the display thread by the event a
			// chance to run before the dialog preference is put back.
			Thread.sleep(200);
			UiSupport.sync(() -> null);
			CoveragePreferencePage.setShowMismatchErrorDialog(showDialog);
		}
	}
}
