/*
 * Imports profiling data the way the import wizard does and checks what lands in the profiler
 * database, the saved session and the views. A @BeforeClass step decodes PROG into a temporary
 * folder, writes a glibc-format gmon.out beside it and imports the pair into one shared session,
 * which most tests read and @AfterClass deletes. Other tests import a BSD gmon.out and a function
 * trace into sessions of their own, and check an unreadable kernel-trace folder, the wizard's
 * remembered settings and a duplicate Execution Time view. The expected counts follow from the
 * addresses in the class comment and the bin layout of the gmon data.
 */
package com.alrarix.tools.ide.tests.profiler2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.QSessionsManager;
import com.alrarix.tools.ide.profiler2.core.db.AggrRecord;
import com.alrarix.tools.ide.profiler2.core.db.CallPair;
import com.alrarix.tools.ide.profiler2.core.db.ProfDb;
import com.alrarix.tools.ide.profiler2.core.db.Sample;
import com.alrarix.tools.ide.profiler2.core.input.ProfilerImportHandler;
import com.alrarix.tools.ide.profiler2.core.input.fitrace.DbImporter;
import com.alrarix.tools.ide.profiler2.core.input.kev.KevTraceSource;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;
import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.ide.profiler2.ui.importWizards.ImportWizard;
import com.alrarix.tools.ide.profiler2.ui.views.ExecutionTimeView;
import com.alrarix.tools.ide.profiler2.ui.views.ct.CallTreeViewer;
import com.alrarix.tools.ide.profiler2.ui.views.sessions.AppProfilerSessionView;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A function instrumentation trace (.ptrace) and a gmon.out of the 32-bit layout the parser reads imported the way the import wizard
 * does it (ProfilerImportHandler), its data saved with the session, the session listed by the
 * sessions view, and its functions shown by the Execution Time view. PROG is a 32-bit
 * little-endian executable without libc built from: work() (0x08048074) summing squares,
 * helper() (0x080480a4) calling work, _start (0x080480b7) calling helper.
 * ProfDb and DataManager hold the data. The Execution Time view shows the call tree.
 * The sessions view lists the session and feeds the Execution Time view.
 */
public class ProfilerImportTest {

	/**
	 * Base64 of the executable; importGmon and kernelTraceFolderThatCannotBeReadIsAnError decode
	 * it to disk, and every address in the gmon and trace data below refers to functions of this
	 * binary.
	 */
	private static final String PROG = "f0VMRgEBAQAAAAAAAAAAAAIAAwABAAAAt4AECDQAAACgAQAAAAAAADQAIAACACgABQAEAAEAAAB0AAAAdIAECHSABAhbAAAAWwAAAAUAAAABAAAAUeV0ZAAAAAAAAAAAAAAAAAAAAAAAAAAABgAAABAAAABVieWD7BDHRfwAAAAAx0X4AAAAAOsNi0X4D6/AAUX8g0X4AYtF+DtFCHzri0X8ycNVieX/dQjoxf///4PEBIPAAcnDVYnlg+wQaKCGAQDo3f///4PEBIlF/Ov+AAAAAAAAAAAAAAAAAAAAAAABAAAAAAAAAAAAAAAEAPH/CAAAAKSABAgTAAAAEgABABQAAAC3gAQIGAAAABIAAQAPAAAAz5AECAAAAAAQAAEAGwAAAM+QBAgAAAAAEAABACIAAADQkAQIAAAAABAAAQAnAAAAdIAECDAAAAASAAEAAHByb2cuYwBoZWxwZXIAX19ic3Nfc3RhcnQAX2VkYXRhAF9lbmQAd29yawAALnN5bXRhYgAuc3RydGFiAC5zaHN0cnRhYgAudGV4dAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAGwAAAAEAAAAGAAAAdIAECHQAAABbAAAAAAAAAAAAAAABAAAAAAAAAAEAAAACAAAAAAAAAAAAAADQAAAAgAAAAAMAAAACAAAABAAAABAAAAAJAAAAAwAAAAAAAAAAAAAAUAEAACwAAAAAAAAAAAAAAAEAAAAAAAAAEQAAAAMAAAAAAAAAAAAAAHwBAAAhAAAAAAAAAAAAAAABAAAAAAAAAA=="; //$NON-NLS-1$

	/**
	 * Set once by importGmon and shared; closedSessionReopensFromDisk closes it but reopens it
	 * before returning, so the other tests find it open.
	 */
	private static IQSession session;
	/**
	 * Temporary folder holding prog, gmon.out and the other inputs the tests write.
	 */
	private static File dir;

	/** glibc tagged gmon.out: header, one histogram record (24 bins of 4 bytes from 0x08048074), two arcs. */
	private static byte[] gmon() {
		// Sizes: the 20-byte file header, 1 tag byte, the 32-byte histogram header, 48 bytes for
		// 24 two-byte bins, and two arc records of 13 bytes each (tag plus three ints).
		ByteBuffer b = ByteBuffer.allocate(20 + 1 + 32 + 48 + 2 * 13).order(ByteOrder.LITTLE_ENDIAN);
		// Magic "gmon", version 1 and 12 reserved bytes.
		b.put("gmon".getBytes()).putInt(1).put(new byte[12]); //$NON-NLS-1$
		// Tag 0 opens a histogram record: low pc, high pc, bin count 24, rate 100, a 15-byte
		// dimension ("seconds" plus 8 zeros) and its one-letter abbreviation. 0x080480d4 -
		// 0x08048074 = 96 bytes, so each of the 24 bins covers 4 bytes.
		b.put((byte) 0).putInt(0x08048074).putInt(0x080480d4).putInt(24).putInt(100).put("seconds".getBytes()).put(new byte[8]).put((byte) 's'); //$NON-NLS-1$
		// Bins 2..9 start at 0x0804807c..0x08048098, inside work (from 0x08048074 up to helper at
		// 0x080480a4), giving 8 x 10 = 80; bin 13 starts at 0x080480a8, inside helper, giving 4.
		for (int i = 0; i < 24; i++)
			b.putShort((short) (i >= 2 && i < 10 ? 10 : i == 13 ? 4 : 0)); // work: 8 x 10, helper: 4
		// Tag 1 is an arc record: call site, callee, count; 0x080480af lies in helper, between
		// 0x080480a4 and _start at 0x080480b7.
		b.put((byte) 1).putInt(0x080480af).putInt(0x08048074).putInt(1); // helper calls work
		// 0x080480c7 lies past _start's address 0x080480b7.
		b.put((byte) 1).putInt(0x080480c7).putInt(0x080480a4).putInt(1); // _start calls helper
		return b.array();
	}

	@BeforeClass
	public static void importGmon() throws Exception {
		dir = Files.createTempDirectory("profiler2").toFile(); //$NON-NLS-1$
		File prog = new File(dir, "prog"); //$NON-NLS-1$
		Files.write(prog.toPath(), Base64.getDecoder().decode(PROG));
		File gmon = new File(dir, "gmon.out"); //$NON-NLS-1$
		Files.write(gmon.toPath(), gmon());
		// A null session here, against an active one in gmonImportLeavesActiveSessionActive.
		ProfilerImportHandler handler = new ProfilerImportHandler(gmon.getPath(), new Path(prog.getPath()), Collections.EMPTY_LIST,
				null, new HashMap());
		// Runs the import on this thread, so the session can be read right after.
		handler.run(new NullProgressMonitor());
		session = handler.getSession();
	}

	@AfterClass
	public static void deleteSession() throws Exception {
		// session is still null when importGmon failed before assigning it.
		if (session != null)
			QSessionsManager.getInstance().delete(session, new NullProgressMonitor());
	}

	@Test
	public void importedDataIsResolvedAndSaved() throws Exception {
		// The session takes the executable's file name.
		assertEquals("prog", session.getName()); //$NON-NLS-1$
		ProfDb db = ProfilerSessionManager.getInstance().getDb(session);
		// work's 80 and helper's 4 are the bin sums worked out in gmon().
		assertEquals("{helper=4, work=80}", samples(db)); //$NON-NLS-1$
		List<String> pairs = new ArrayList<>();
		// Each pair's two locations are resolved to function names as caller>callee.
		for (Iterator<?> it = db.getCallpairs().iterator(); it.hasNext();) {
			CallPair p = (CallPair) it.next();
			pairs.add(p.getFrom().getFunction().getName() + ">" + p.getTo().getFunction().getName()); //$NON-NLS-1$
		}
		// Sorted so the check does not depend on the database's iteration order.
		Collections.sort(pairs);
		assertEquals("[_start>helper, helper>work]", pairs.toString()); //$NON-NLS-1$
		// The import saves the session as prof.xml in its persistent folder;
		// closedSessionReopensFromDisk reads it back.
		File saved = ProfilerSessionManager.getInstance().getSessionPersistantFolder(session).append("prof.xml").toFile(); //$NON-NLS-1$
		assertTrue(saved.isFile());
	}

	private static String samples(ProfDb db) {
		// TreeMap keeps names sorted so toString is stable, and merge adds up several samples of
		// one function, e.g. work's eight bins of 10 give 80.
		Map<String, Long> counts = new TreeMap<>();
		for (Iterator<?> it = db.getSamples().iterator(); it.hasNext();) {
			Sample s = (Sample) it.next();
			counts.merge(s.getLoc().getFunction().getName(), s.getCount(), Long::sum);
		}
		return counts.toString();
	}

	@Test
	public void closedSessionReopensFromDisk() throws Exception {
		ProfilerSessionManager manager = ProfilerSessionManager.getInstance();
		// Closing drops the in-memory database, so getDb returns null until the session is opened
		// again.
		manager.closeSession(session);
		assertFalse(session.isOpen());
		assertNull(manager.getDb(session));
		// Reopening must read the saved data back with no error message and the same counts.
		manager.openSession(session);
		assertTrue(session.isOpen());
		assertNull(session.getErrorMessage());
		assertEquals("{helper=4, work=80}", samples(manager.getDb(session))); //$NON-NLS-1$
	}

	@Test
	public void importsBsdGmon() throws Exception {
		// BSD gmon.out: 32-byte header (low pc, high pc, byte count, version, rate, spare), the same 24 bins, one arc
		ByteBuffer b = ByteBuffer.allocate(32 + 48 + 12).order(ByteOrder.LITTLE_ENDIAN);
		// The same range and rate as the glibc file; byte count 80 is the 32-byte header plus 48
		// bytes of bins.
		b.putInt(0x08048074).putInt(0x080480d4).putInt(32 + 48).putInt(0x51879).putInt(100).put(new byte[12]);
		for (int i = 0; i < 24; i++)
			b.putShort((short) (i >= 2 && i < 10 ? 10 : i == 13 ? 4 : 0));
		// The arc has no tag byte in this layout: call site, callee, count.
		b.putInt(0x080480af).putInt(0x08048074).putInt(1);
		File gmon = new File(dir, "bsd.gmon.out"); //$NON-NLS-1$
		Files.write(gmon.toPath(), b.array());
		ProfilerImportHandler handler = new ProfilerImportHandler(gmon.getPath(), new Path(new File(dir, "prog").getPath()), //$NON-NLS-1$
				Collections.EMPTY_LIST, null, new HashMap());
		handler.run(new NullProgressMonitor());
		try {
			// Both formats must resolve to the same per-function sums.
			assertEquals("{helper=4, work=80}", samples(ProfilerSessionManager.getInstance().getDb(handler.getSession()))); //$NON-NLS-1$
		} finally {
			// The session is deleted even when the check fails.
			QSessionsManager.getInstance().delete(handler.getSession(), new NullProgressMonitor());
		}
	}

	@Test
	public void gmonImportLeavesActiveSessionActive() throws Exception {
		// A separate session, made open and active before the import.
		IQSession active = QSessionsManager.getInstance().createSession("active", new NullProgressMonitor()); //$NON-NLS-1$
		try {
			active.setOpen(true);
			active.setActive(true);
			new ProfilerImportHandler(new File(dir, "gmon.out").getPath(), new Path(new File(dir, "prog").getPath()), //$NON-NLS-1$ //$NON-NLS-2$
					Collections.EMPTY_LIST, active, new HashMap()).run(new NullProgressMonitor());
			// Importing into it must not clear its active flag.
			assertTrue(active.isActive());
		} finally {
			// Deactivated before it is deleted so no active session is left behind.
			active.setActive(false);
			QSessionsManager.getInstance().delete(active, new NullProgressMonitor());
		}
	}

	@Test
	public void importsFunctionTrace() throws Exception {
		// function instrumentation trace: entries and exits with target, caller, tid and time (hex)
		File trace = new File(dir, "prof.ptrace"); //$NON-NLS-1$
		// Times are hex: _start runs from 0x100 to 0x210 = 272, helper from 0x110 to 0x200 = 240,
		// work from 0x120 to 0x1e0 = 192. The entries nest _start > helper > work on thread 1, and
		// the caller addresses match the arc sites of the gmon data.
		Files.writeString(trace.toPath(), "init 3b9aca00 0\n" //$NON-NLS-1$
				+ "enter 80480b7 0 1 100\nenter 80480a4 80480c7 1 110\nenter 8048074 80480af 1 120\n" //$NON-NLS-1$
				+ "exit 8048074 80480af 1 1e0\nexit 80480a4 80480c7 1 200\nexit 80480b7 0 1 210\n"); //$NON-NLS-1$
		ProfilerImportHandler handler = new ProfilerImportHandler(trace.getPath(), new Path(new File(dir, "prog").getPath()), //$NON-NLS-1$
				Collections.EMPTY_LIST, null, new HashMap());
		handler.run(new NullProgressMonitor());
		try {
			Map<String, Long> durations = new TreeMap<>();
			for (Iterator<?> it = ProfilerSessionManager.getInstance().getDb(handler.getSession()).getRecords().iterator(); it.hasNext();) {
				AggrRecord record = (AggrRecord) it.next();
				// Durations are summed per callee, so each function's enter-to-exit span is its
				// total.
				durations.merge(record.getTo().getFunction().getName(), record.getDuration(), Long::sum);
			}
			assertEquals("{_start=272, helper=240, work=192}", durations.toString()); //$NON-NLS-1$
		} finally {
			QSessionsManager.getInstance().delete(handler.getSession(), new NullProgressMonitor());
		}
	}

	@Test
	public void kernelTraceFolderThatCannotBeReadIsAnError() throws Exception {
		IProject project = UiSupport.project("kevsource"); //$NON-NLS-1$
		try {
			IFile prog = project.getFile("prog"); //$NON-NLS-1$
			prog.create(new ByteArrayInputStream(Base64.getDecoder().decode(PROG)), true, null);
			// the kernel trace configuration names a folder of a project that is gone
			KevTraceSource source = new KevTraceSource("${workspace_loc:kevsource-gone}", prog, Collections.EMPTY_LIST, 1000); //$NON-NLS-1$
			// The workspace_loc variable names a project that does not exist, so the folder cannot
			// be read; with a fresh ProfDb the update must report ERROR.
			IStatus status = source.update(DbImporter.createDbImporter(new ProfDb(), null), new NullProgressMonitor());
			assertEquals(IStatus.ERROR, status.getSeverity());
		} finally {
			project.delete(true, true, null);
		}
	}

	@Test
	public void xmlImportIgnoresTheRememberedExecutable() throws Exception {
		// an XML import takes no executable; one remembered from an earlier import may be gone
		File xml = new File(dir, "saved.xml"); //$NON-NLS-1$
		Files.writeString(xml.toPath(), "<sessions/>"); //$NON-NLS-1$
		IDialogSettings settings = Activator.getDefault().getDialogSettings();
		// Previous values are saved here and put back in finally, so later imports see the
		// settings they had.
		String file = settings.get("import.inputFile"), binary = settings.get("import.binaryFile"); //$NON-NLS-1$ //$NON-NLS-2$
		settings.put("import.inputFile", xml.getPath()); //$NON-NLS-1$
		// Points the remembered executable at a file that is never created.
		settings.put("import.binaryFile", new File(dir, "gone").getPath()); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			UiSupport.sync(() -> {
				IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
				ImportWizard wizard = new ImportWizard();
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
				try {
					dialog.create();
					// With an XML input the starting page must count as complete although the
					// remembered executable is absent.
					assertTrue(wizard.getStartingPage().isPageComplete());
				} finally {
					dialog.close();
				}
				return null;
			});
		} finally {
			// This may put null back when the key had no value before.
			settings.put("import.inputFile", file); //$NON-NLS-1$
			settings.put("import.binaryFile", binary); //$NON-NLS-1$
		}
	}

	@Test
	public void duplicateViewTogglesAutomaticRefresh() throws Exception {
		UiSupport.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			// a duplicate Execution Time view has no updater of its own
			ExecutionTimeView copy = (ExecutionTimeView) page.showView(ExecutionTimeView.ID, "9", IWorkbenchPage.VIEW_ACTIVATE); //$NON-NLS-1$
			try {
				// Called twice to turn scroll lock on and off again; the test passes when neither
				// call throws.
				copy.scrollLock();
				copy.scrollLock();
			} finally {
				// Hiding the copy keeps it out of later tests.
				page.hideView(copy);
			}
			return null;
		});
	}

	@Test
	public void viewsShowTheSessionAndItsFunctions() throws Exception {
		UiSupport.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			ExecutionTimeView times = (ExecutionTimeView) page.showView(ExecutionTimeView.ID);
			AppProfilerSessionView sessions = (AppProfilerSessionView) page.showView(AppProfilerSessionView.ID);
			// Waits up to 5 seconds for the imported session's row, labelled with its name, "#"
			// and its id.
			assertTrue(UiSupport.waitFor(() -> List.of(sessions.getViewer().getTree().getItems()).stream()
					.anyMatch(i -> i.getText().startsWith("prog #" + session.getId())), 5000)); //$NON-NLS-1$
			// selecting the session in the sessions view loads its data into the Execution Time view
			sessions.getViewer().setSelection(new StructuredSelection(session), true);
			// Polls up to 15 seconds, since the view may not yet show the call tree mode or its
			// rows after the selection.
			boolean shown = UiSupport.waitFor(() -> {
				if (!(times.getCurrentModeViewer() instanceof CallTreeViewer))
					return false;
				// Six levels are expanded on each poll, enough to reach work in the path _start >
				// _start->helper > helper > helper->work > work.
				TreeViewer viewer = ((CallTreeViewer) times.getCurrentModeViewer()).getTreeViewer();
				// the call tree of thread 1: _start > _start->helper > helper > helper->work > work
				viewer.expandToLevel(6);
				return contains(viewer.getTree().getItems(), "work"); //$NON-NLS-1$
			}, 15000);
			// On failure the message lists the texts of the tree as far as it is expanded.
			assertTrue("work not shown: " + describe(times.getCurrentModeViewer().getViewer().getControl()), shown); //$NON-NLS-1$
			return null;
		});
	}

	/**
	 * Only a Tree is walked; any other control gives an empty list.
	 */
	private static String describe(Control control) {
		List<String> texts = new ArrayList<>();
		if (control instanceof Tree)
			for (TreeItem item : ((Tree) control).getItems())
				describe(item, texts);
		return texts.toString();
	}

	private static void describe(TreeItem item, List<String> texts) {
		// "{" marks an expanded item, whose children follow it in the list.
		texts.add(item.getText() + (item.getExpanded() ? "{" : "")); //$NON-NLS-1$ //$NON-NLS-2$
		if (item.getExpanded())
			for (TreeItem child : item.getItems())
				describe(child, texts);
	}

	private static boolean contains(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			// A tree without columns reports 0 columns yet has text at index 0, so at least one
			// column is checked.
			for (int c = 0; c < Math.max(1, item.getParent().getColumnCount()); c++)
				if (item.getText(c).contains(text))
					return true;
			// Only expanded items are searched, matching what expandToLevel opened.
			if (item.getExpanded() && contains(item.getItems(), text))
				return true;
		}
		return false;
	}
}
