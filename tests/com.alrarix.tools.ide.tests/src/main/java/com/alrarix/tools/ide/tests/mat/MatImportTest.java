package com.alrarix.tools.ide.tests.mat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.IMemoryErrorEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.collection.impl.sql.SQLDataCollector;
import com.alrarix.tools.ide.mat.core.export.XmlExporter;
import com.alrarix.tools.ide.mat.core.importd.CreateSessionAction;
import com.alrarix.tools.ide.mat.core.importd.LibmallocImporter;
import com.alrarix.tools.ide.mat.core.importd.XmlImporter;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.internal.core.model.MModelManager;
import com.alrarix.tools.ide.mat.internal.core.model.MResource;
import com.alrarix.tools.ide.mat.internal.ui.dialogs.MatFilterFilesGroup;
import com.alrarix.tools.ide.mat.internal.ui.editor.DialogFilter;
import com.alrarix.tools.ide.mat.internal.ui.editor.MATEditor;
import com.alrarix.tools.ide.mat.internal.ui.editor.MATEditorInput;
import com.alrarix.tools.ide.mat.internal.ui.editor.MemoryEventComparator;
import com.alrarix.tools.ide.mat.internal.ui.editor.TracesPage;
import com.alrarix.tools.ide.mat.ui.SpinnerImpl;
import com.alrarix.tools.ide.mat.ui.importWizards.ImportWizard;
import com.alrarix.tools.ide.mat.ui.importWizards.ImportWizardBinaryLookupPage;
import com.alrarix.tools.ide.mat.ui.importWizards.ImportWizardMainPage;
import com.alrarix.tools.ide.mat.ui.importWizards.ImportWork;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A memory trace log (the text format the target's debug malloc library
 * writes) imported into a new Derby-backed session the way the import wizard does it, then shown in
 * the sessions view, the memory analysis editor and the Memory Events / Memory Problems views; its
 * XML export imports back as a new session.
 */
public class MatImportTest {

	private static final String TRACE = "= START 1.2 500\n" //$NON-NLS-1$
			+ "+ 0x8000 16 24 500 1 0 100\n" //$NON-NLS-1$
			+ "+ 0x9000 32 40 500 1 0 110\n" //$NON-NLS-1$
			+ "- 0x8000 16 24 500 1 0 120\n" //$NON-NLS-1$
			+ "BINS:[16:2:1][32:1:0]:500:130\n" //$NON-NLS-1$
			+ "BANDS:[8:10:4][16:6:6]:500:130\n" //$NON-NLS-1$
			+ "USAGE:100:64:36:500:140\n" //$NON-NLS-1$
			+ "LEAK:malloc:0:0x9000:M:32:0:0:500:1:150:[0x8100]:A:memory leak\n" //$NON-NLS-1$
			+ "FINI\n"; //$NON-NLS-1$

	private static IMSession session;
	private static File trace, binary;

	@BeforeClass
	public static void importTrace() throws Exception {
		File dir = Files.createTempDirectory("mat").toFile(); //$NON-NLS-1$
		trace = new File(dir, "memtrace.rmat"); //$NON-NLS-1$
		Files.write(trace.toPath(), TRACE.getBytes(StandardCharsets.US_ASCII));
		binary = new File(dir, "a.out"); //$NON-NLS-1$
		binary.createNewFile();
		CreateSessionAction create = new CreateSessionAction("imported", null); //$NON-NLS-1$
		create.run(new NullProgressMonitor());
		session = create.getSession();
		assertNotNull(session);
		new ImportWork(new LibmallocImporter(session, trace.getPath(), binary, Collections.emptyList(), Collections.emptyList()))
				.run(new NullProgressMonitor());
	}

	@AfterClass
	public static void closeAll() throws Exception {
		UiSupport.sync(() -> {
			org.eclipse.ui.IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			for (org.eclipse.ui.IEditorReference editor : page.getEditorReferences())
				if (editor.getId().startsWith("com.alrarix.tools.ide.mat")) //$NON-NLS-1$
					page.closeEditors(new org.eclipse.ui.IEditorReference[] { editor }, false);
			return null;
		});
	}

	// The Derby data collection stores the imported events
	// The trace importer reads the log
	@Test
	public void traceIsStoredInTheDatabase() {
		assertEquals(3, session.getTraceEventsCount(null));
		assertEquals(1, session.getErrorEventsCount(null));
		assertEquals(1, session.getBinsEventsCount(null));
		assertEquals(1, session.getBandEventsCount(null));
		assertEquals(1, session.getUsageEventsCount(null));
	}

	// the grouped error count keeps to the error filter
	@Test
	public void groupedErrorCountFollowsTheSeverityFilter() throws Exception {
		IMemoryEventIterator errors = session.getErrorEvents(null);
		int severity = ((IMemoryErrorEvent) errors.next()).getSeverity();
		errors.close();
		SQLDataCollector collector = (SQLDataCollector) session.getDataCollection().getDataCollector();
		assertEquals(0, collector.getMemoryGroupErrorsCount(Collections.singletonMap("error_severity", severity + 1), "error_message")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// The XML exporter writes the session, the XML importer reads it back
	@Test
	public void xmlExportImportsBackAsANewSession() throws Exception {
		File xml = File.createTempFile("mat", ".xml"); //$NON-NLS-1$ //$NON-NLS-2$
		try (OutputStream out = new FileOutputStream(xml)) {
			new XmlExporter(out, new IMSession[] { session }).run(new NullProgressMonitor());
		}
		new ImportWork(new XmlImporter(xml)).run(new NullProgressMonitor());
		IMSession copy = null;
		for (IMSession s : MATCorePlugin.getDefault().getModel().getSessions())
			if (s.getName().equals("imported:imported")) //$NON-NLS-1$
				copy = s;
		assertNotNull(copy);
		assertEquals(3, copy.getTraceEventsCount(null));
		assertEquals(1, copy.getErrorEventsCount(null));
		assertEquals(1, copy.getBinsEventsCount(null));
		assertEquals(1, copy.getBandEventsCount(null));
		assertEquals(1, copy.getUsageEventsCount(null));
	}

	// The sessions stored in mat.xml are read back, with their events, once the model
	// has no sessions cached, as after a restart
	@Test
	public void storedSessionsAreReadBack() throws Exception {
		CreateSessionAction create = new CreateSessionAction("second", null); //$NON-NLS-1$
		create.run(new NullProgressMonitor());
		new ImportWork(new LibmallocImporter(create.getSession(), trace.getPath(), binary, Collections.emptyList(), Collections.emptyList()))
				.run(new NullProgressMonitor());
		MModelManager manager = MModelManager.getModelManager();
		manager.removeInfo(manager.getModel());
		for (IMSession stored : new IMSession[] { session, create.getSession() }) {
			IMSession read = manager.getModel().getSession(stored.getID());
			assertNotNull(read);
			assertNotSame(stored, read);
			read.connect();
			assertEquals(3, read.getTraceEventsCount(null));
		}
	}

	// A further trace imported into a session read back after a restart adds its events,
	// which are still there after another read-back
	@Test
	public void furtherTraceAddsToAReadBackSession() throws Exception {
		CreateSessionAction create = new CreateSessionAction("third", null); //$NON-NLS-1$
		create.run(new NullProgressMonitor());
		new ImportWork(new LibmallocImporter(create.getSession(), trace.getPath(), binary, Collections.emptyList(), Collections.emptyList()))
				.run(new NullProgressMonitor());
		IMSession read = readBack(create.getSession());
		read.getDataCollection().getDataCollector().addMemoryEventsFormFile(trace);
		assertEquals(6, read.getTraceEventsCount(null));
		assertEquals(6, readBack(read).getTraceEventsCount(null));
	}

	private static IMSession readBack(IMSession stored) throws Exception {
		MModelManager manager = MModelManager.getModelManager();
		manager.removeInfo(manager.getModel());
		IMSession read = manager.getModel().getSession(stored.getID());
		read.connect();
		return read;
	}

	// The Binary and Source Lookup page drops its error once the typed path exists
	@Test
	public void lookupPageErrorGoesWhenThePathExists() throws Exception {
		String[] errors = UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				ImportWizardBinaryLookupPage page = new ImportWizardBinaryLookupPage("lookup") {}; //$NON-NLS-1$
				page.createControl(shell);
				Text text = UiSupport.find(shell, Text.class).get(0);
				text.setText(binary.getPath() + ".missing"); //$NON-NLS-1$
				String missing = page.getErrorMessage();
				text.setText(binary.getPath());
				return new String[] { missing, page.getErrorMessage() };
			} finally {
				shell.dispose();
			}
		});
		assertNotNull(errors[0]);
		assertNull(errors[1]);
	}

	// The import wizard with an empty file field asks for a file instead of an error
	@Test
	public void importWizardWithoutAFileAsksForOne() throws Exception {
		String[] state = UiSupport.sync(() -> {
			ImportWizard wizard = new ImportWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.create();
			try {
				ImportWizardMainPage main = (ImportWizardMainPage) wizard.getPages()[0];
				UiSupport.find(dialog.getShell(), Text.class).get(0).setText(""); //$NON-NLS-1$
				return new String[] { main.getFileName(), main.getErrorMessage() };
			} finally {
				dialog.close();
			}
		});
		assertEquals("", state[0]); //$NON-NLS-1$
		assertNull(state[1]);
	}

	// The filter dialog's source files section is built when a stored file is not in the session
	@Test
	public void fileFilterBuildsWithAFileNotInTheSession() throws Exception {
		Map<String, Object> values = new HashMap<>();
		values.put("event_resource", "gone.c"); //$NON-NLS-1$ //$NON-NLS-2$
		boolean none = UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				return new MatFilterFilesGroup(shell, SWT.NONE, values, session).getFilesUi().isEmpty();
			} finally {
				shell.dispose();
			}
		});
		assertTrue(none);
	}

	// The replay spinner reads an emptied field as its minimum and too many digits as its maximum
	@Test
	public void spinnerReadsAnEmptyOrTooLongField() throws Exception {
		int[] values = UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				SpinnerImpl spinner = new SpinnerImpl(shell, SWT.NONE);
				Text text = UiSupport.find(spinner, Text.class).get(0);
				text.setText(""); //$NON-NLS-1$
				int empty = spinner.getSelection();
				text.setText("999999999"); //$NON-NLS-1$
				text.append("9"); //$NON-NLS-1$
				return new int[] { empty, spinner.getSelection() };
			} finally {
				shell.dispose();
			}
		});
		assertEquals(0, values[0]);
		assertEquals(9, values[1]);
	}

	// The session view lists the session
	@Test
	public void sessionsViewListsTheSession() throws Exception {
		boolean listed = UiSupport.sync(() -> {
			IViewPart view = page().showView("com.alrarix.tools.ide.mat.ui.SessionView"); //$NON-NLS-1$
			for (Tree tree : UiSupport.find((Composite) view.getViewSite().getShell(), Tree.class))
				for (TreeItem item : tree.getItems())
					if (item.getText().contains("imported")) //$NON-NLS-1$
						return true;
			return false;
		});
		assertTrue(listed);
	}

	// The Memory Problems and Memory Events views show the session of the editor
	@Test
	public void eventViewsShowTheEditorSession() throws Exception {
		UiSupport.sync(() -> page().openEditor(new MATEditorInput(session), "com.alrarix.tools.ide.mat.ui.editor")); //$NON-NLS-1$
		assertTrue(UiSupport.sync(() -> page().getActiveEditor() instanceof MATEditor));
		IViewPart traces = UiSupport.sync(() -> page().showView("com.alrarix.tools.ide.mat.internal.ui.views.events.MemoryTracesView")); //$NON-NLS-1$
		IViewPart problems = UiSupport.sync(() -> page().showView("com.alrarix.tools.ide.mat.internal.ui.views.events.MemoryProblemsView")); //$NON-NLS-1$
		UiSupport.sync(() -> {
			page().activate(page().getActiveEditor());
			return null;
		});
		assertTrue("3 traces", UiSupport.waitFor(() -> rows(traces) == 3, 20000)); //$NON-NLS-1$
		assertTrue("1 problem", UiSupport.waitFor(() -> rows(problems) == 1, 20000)); //$NON-NLS-1$
	}

	// The MAT editor's bins and bands pages
	@Test
	public void binsAndBandsPagesShowTheSnapshot() throws Exception {
		MATEditor editor = UiSupport.sync(() -> (MATEditor) page().openEditor(new MATEditorInput(session), "com.alrarix.tools.ide.mat.ui.editor")); //$NON-NLS-1$
		// one snapshot row (timestamp 130) with a child row per bin or band size, on each page
		assertTrue(UiSupport.waitFor(() -> snapshotTrees(editor) == 2, 20000));
	}

	// the editor's tables sort events by timestamp also when two timestamps lie more than 2^31 apart
	@Test
	public void eventsSortByTimestampsFarApart() {
		MemoryEventComparator comparator = new MemoryEventComparator();
		comparator.setColumn(MemoryEventComparator.EVENT_TIMESTAMP);
		assertTrue(comparator.compare(event(0), event(3000000000L)) < 0);
	}

	// a pointer typed over the filter dialog's whole pointer field is taken
	@Test
	public void filterDialogTakesAPointerTypedOverTheField() throws Exception {
		long pointer = UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				DialogFilter dialog = new DialogFilter(shell, new HashMap());
				dialog.create();
				for (Text text : UiSupport.find(dialog.getShell(), Text.class))
					if ("0x0".equals(text.getText())) { //$NON-NLS-1$
						text.setText("0x10"); //$NON-NLS-1$
						break;
					}
				return dialog.getFromPointer();
			} finally {
				shell.dispose();
			}
		});
		assertEquals(16, pointer);
	}

	// the traces overview reads at most a page of points
	@Test
	public void tracesPageReadsOnePageOfPoints() {
		assertEquals(4, new Page(10).read(4).length);
	}

	// a zero upper bound in the traces filter gives way to the bound of the range shown
	@Test
	public void tracesPageKeepsTheUpperBoundOverAZeroOne() {
		Map filter = new HashMap();
		filter.put("to.event_id", 0L); //$NON-NLS-1$
		assertEquals(20L, new Page(0).bounds(filter, 10, 20).get("to.event_id")); //$NON-NLS-1$
	}

	// a child list whose first read fails is read again, not kept empty
	@Test
	public void childListIsReadAgainAfterAFailedRead() {
		final int[] reads = { 0 };
		MResource resource = new MResource("failing read", null) { //$NON-NLS-1$
			protected void generateInfos() {
				if (reads[0]++ == 0)
					throw new IllegalStateException("database busy"); //$NON-NLS-1$
				addChild(new MResource("child", this)); //$NON-NLS-1$
			}
		};
		try {
			resource.getElementInfo();
		} catch (IllegalStateException e) {
			// the first read fails
		}
		assertEquals(1, resource.getElementInfo().getChildren().length);
	}

	/** The traces page over an iterator of the given number of events. */
	private static class Page extends TracesPage {
		private final int[] left;

		Page(int events) {
			super(null);
			left = new int[] { events };
		}

		protected IMemoryEventIterator getBaseEventsIterator(Map filter) {
			return (IMemoryEventIterator) Proxy.newProxyInstance(IMemoryEventIterator.class.getClassLoader(),
					new Class<?>[] { IMemoryEventIterator.class },
					(proxy, method, args) -> method.getName().equals("next") && left[0]-- > 0 ? event(left[0]) : null); //$NON-NLS-1$
		}

		IMemoryEvent[] read(long limit) {
			return getFilteredEvents(new HashMap(), limit);
		}

		Map bounds(Map filter, long from, long to) {
			return getBoundsFilter(filter, from, to, false);
		}
	}

	private static IMemoryEvent event(long value) {
		return (IMemoryEvent) Proxy.newProxyInstance(IMemoryEvent.class.getClassLoader(), new Class<?>[] { IMemoryEvent.class },
				(proxy, method, args) -> method.getReturnType() == long.class ? (Object) value : null);
	}

	private static int snapshotTrees(MATEditor editor) {
		try {
			return UiSupport.sync(() -> {
				int trees = 0;
				Composite root = (Composite) editor.getSite().getService(MPart.class).getWidget();
				for (Tree tree : UiSupport.find(root, Tree.class))
					if (tree.getItemCount() == 1 && "130".equals(tree.getItem(0).getText(0)) && tree.getItem(0).getItemCount() == 2) //$NON-NLS-1$
						trees++;
				return trees;
			});
		} catch (Exception e) {
			return -1;
		}
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static int rows(IViewPart view) {
		try {
			return UiSupport.sync(() -> {
				int rows = 0;
				Composite root = (Composite) view.getSite().getService(MPart.class).getWidget();
				for (Table table : UiSupport.find(root, Table.class))
					rows = Math.max(rows, table.getItemCount());
				return rows;
			});
		} catch (Exception e) {
			return -1;
		}
	}
}
