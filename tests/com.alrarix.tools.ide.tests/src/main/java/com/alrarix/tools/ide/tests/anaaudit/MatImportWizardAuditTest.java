package com.alrarix.tools.ide.tests.anaaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.DataCollectionEvent;
import com.alrarix.tools.ide.mat.core.collection.IBacktraceStatistics;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.importd.CreateSessionAction;
import com.alrarix.tools.ide.mat.core.model.IMElementChangedListener;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.core.model.MElementChangedEvent;
import com.alrarix.tools.ide.mat.internal.ui.action.TraceEventsImportWizard;
import com.alrarix.tools.ide.mat.ui.importWizards.ImportWizard;
import com.alrarix.tools.ide.mat.ui.importWizards.Messages;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ContentViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The memory analysis Import wizard, opened on a session, loads a memory trace log (the
 * text the target's debug malloc library writes) into that session; so does the trace events wizard
 * of the same category into the session checked on its page, a second trace too, which adds to the
 * first one's data, with nothing logged by the closed wizard.
 */
public class MatImportWizardAuditTest {

	@Test
	public void wizardLoadsTheTraceIntoTheSelectedSession() throws Exception {
		File trace = File.createTempFile("wizard", ".rmat"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.write(trace.toPath(), ("= START 1.2 600\n+ 0x8000 16 24 600 1 0 100\n+ 0x9000 32 40 600 1 0 110\n" //$NON-NLS-1$
				+ "- 0x8000 16 24 600 1 0 120\nUSAGE:100:64:36:600:140\nFINI\n").getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
		CreateSessionAction create = new CreateSessionAction("wizardImport", null); //$NON-NLS-1$
		create.run(new NullProgressMonitor());
		IMSession session = create.getSession();
		AtomicInteger indexed = indexingStops(session);
		try {
			ImportWizard wizard = new ImportWizard();
			WizardDialog dialog = UiSupport.sync(() -> {
				wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(session));
				WizardDialog d = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				d.setBlockOnOpen(false);
				d.open();
				MudflapImportAuditTest.fieldAfter(d.getShell(), Messages.ImportWizardMainPage_InputFilePrompt).setText(trace.getPath());
				MudflapImportAuditTest.fieldAfter(d.getShell(), "Select executable file").setText(""); //$NON-NLS-1$ //$NON-NLS-2$
				return d;
			});
			try {
				assertTrue(UiSupport.sync(wizard::canFinish));
				assertEquals("[]", UiSupport.closingDialogs(wizard::performFinish).toString()); //$NON-NLS-1$
			} finally {
				UiSupport.sync(dialog::close);
			}
			assertTrue("trace not imported", UiSupport.waitFor(() -> session.getTraceEventsCount(null) == 3 && indexed.get() == 2, 20000)); //$NON-NLS-1$
			assertEquals(1, session.getUsageEventsCount(null));
		} finally {
			session.delete(null);
			trace.delete();
		}
	}

	@Test
	public void traceEventsWizardLoadsTheTraceIntoTheCheckedSession() throws Exception {
		File trace = File.createTempFile("events", ".rmat"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.write(trace.toPath(), ("= START 1.2 700\n+ 0xa000 48 56 700 1 0 200\n+ 0xb000 8 16 700 1 0 210\n" //$NON-NLS-1$
				+ "- 0xb000 8 16 700 1 0 220\nFINI\n").getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
		File second = File.createTempFile("events", ".rmat"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.write(second.toPath(), "= START 1.2 700\n+ 0xc000 24 32 700 1 0 300\nFINI\n".getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
		CreateSessionAction create = new CreateSessionAction("eventsImport", null); //$NON-NLS-1$
		create.run(new NullProgressMonitor());
		IMSession session = create.getSession();
		AtomicInteger indexed = indexingStops(session);
		PrintStream err = System.err;
		try {
			// a file that is not there: Finish closes the wizard and imports nothing
			assertTrue(finishTraceEventsWizard(session, trace.getPath() + ".missing")); //$NON-NLS-1$
			assertEquals(0, session.getTraceEventsCount(null));
			assertTrue(finishTraceEventsWizard(session, trace.getPath()));
			// all three events, the last one too once the file has ended
			assertTrue("trace not imported", UiSupport.waitFor(() -> session.getTraceEventsCount(null) == 3 && indexed.get() == 2, 20000)); //$NON-NLS-1$
			// a second trace into the same session, with no database error printed by its epilogue
			ByteArrayOutputStream printed = new ByteArrayOutputStream();
			System.setErr(new PrintStream(new OutputStream() {
				@Override
				public synchronized void write(int b) {
					printed.write(b);
					err.write(b);
				}
			}, true));
			// and nothing logged by the wizard's session list: Finish runs the import, the wizard
			// closes while the import's first notice of the model is on its way (held here until then),
			// and that notice, handed to the closed wizard's list, does nothing whatever the timing
			List<String> logged = new CopyOnWriteArrayList<>();
			ILogListener log = (status, plugin) -> {
				if (status.getSeverity() == IStatus.ERROR)
					logged.add(status + " " + status.getException()); //$NON-NLS-1$
			};
			CountDownLatch closed = new CountDownLatch(1);
			AtomicReference<MElementChangedEvent> notified = new AtomicReference<>();
			IMElementChangedListener hold = event -> {
				if (Display.getCurrent() == null && notified.compareAndSet(null, event)) {
					try {
						closed.await(20, TimeUnit.SECONDS);
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			};
			MATCorePlugin.getDefault().getModel().addMElementChangedListener(hold);
			Platform.addLogListener(log);
			try {
				WizardDialog dialog = UiSupport.sync(() -> openTraceEventsWizard(session, second.getPath()));
				assertTrue(UiSupport.sync(() -> dialog.getCurrentPage().getWizard().performFinish()));
				assertTrue(UiSupport.waitFor(() -> notified.get() != null, 20000));
				Object page = field(dialog.getCurrentPage().getWizard(), "fPage"); //$NON-NLS-1$
				IMElementChangedListener list = (IMElementChangedListener) ((ContentViewer) field(page, "fCheckTable")).getContentProvider(); //$NON-NLS-1$
				UiSupport.sync(dialog::close);
				closed.countDown();
				list.elementChanged(notified.get());
				assertTrue("second trace not imported", UiSupport.waitFor(() -> indexed.get() == 4, 20000)); //$NON-NLS-1$
			} finally {
				closed.countDown();
				Platform.removeLogListener(log);
				MATCorePlugin.getDefault().getModel().removeMElementChangedListener(hold);
			}
			assertEquals("[]", logged.toString()); //$NON-NLS-1$
			System.setErr(err);
			assertFalse(printed.toString(), printed.toString().contains("SQL")); //$NON-NLS-1$
			assertEquals(4, session.getTraceEventsCount(null));
			// the outstanding allocations of both traces: 48 bytes at 0xa000 and 24 at 0xc000
			IBacktraceStatistics outstanding = session.getOutstandingTraceBacktraceStatistics(null);
			int count = 0;
			int total = 0;
			try {
				IMemoryEventIterator sets = outstanding.getBacktraceSets();
				for (IMemoryEvent set = sets.next(); set != null; set = sets.next()) {
					count += ((IBacktraceStatistics.IBacktraceSet) set).getCount();
					total += ((IBacktraceStatistics.IBacktraceSet) set).getTotalMemory();
				}
			} finally {
				outstanding.close();
			}
			assertEquals(2, count);
			assertEquals(72, total);
		} finally {
			System.setErr(err);
			session.delete(null);
			trace.delete();
			second.delete();
		}
	}

	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Counts the session's ends of indexing: the epilogue that ends each import ends it twice. */
	private static AtomicInteger indexingStops(IMSession session) {
		AtomicInteger stops = new AtomicInteger();
		session.getDataCollection().addDataCollectionListener(event -> {
			if (event.getType() == DataCollectionEvent.INDEXING_STOP)
				stops.incrementAndGet();
		});
		return stops;
	}

	/** Opens File > Import > Memory Trace Events, enters the file and checks the session (on the display thread). */
	private static WizardDialog openTraceEventsWizard(IMSession session, String file) {
		TraceEventsImportWizard wizard = new TraceEventsImportWizard();
		wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
		WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		MudflapImportAuditTest.fieldAfter(dialog.getShell(), "File events:").setText(file); //$NON-NLS-1$
		for (TableItem item : UiSupport.find(dialog.getShell(), Table.class).get(0).getItems())
			item.setChecked(item.getData() == session);
		return dialog;
	}

	/** Opens File > Import > Memory Trace Events, enters the file, checks the session and presses Finish; true once the wizard has closed. */
	private static boolean finishTraceEventsWizard(IMSession session, String file) throws Exception {
		return UiSupport.sync(() -> {
			WizardDialog dialog = openTraceEventsWizard(session, file);
			for (Button button : UiSupport.find(dialog.getShell(), Button.class))
				if (Integer.valueOf(IDialogConstants.FINISH_ID).equals(button.getData()))
					button.notifyListeners(SWT.Selection, new Event());
			return dialog.getShell() == null;
		});
	}
}
