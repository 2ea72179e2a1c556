package com.alrarix.tools.ide.tests.dbgmalloc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.dbgmalloc.core.MemoryAnalysisCorePlugin;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryTraceEvent;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionSession;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.events.TraceView;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.utils.target.QConnDescriptor;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.Launch;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * A collection session polls the target's memevent service (the stand-in relays what
 * the debug malloc library writes to /dev/dbgmem), adds the events to its analysis session and writes
 * them to the session's events file, also those written while it runs; the trace view lists them;
 * then the session is terminated.
 */
public class DbgmallocCollectionTest {

	@Test
	public void eventsAreCollectedFromTheTarget() throws Exception {
		StandInTarget target = StandInTarget.start();
		IProject project = UiSupport.project("dbgmalloc_collect"); //$NON-NLS-1$
		IAnalysisSession session = null;
		// A one-element array lets the lambdas and the finally block reach the view assigned
		// inside sync, which a reassigned local could not be.
		IViewPart[] view = new IViewPart[1];
		try {
			view[0] = UiSupport.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView("com.alrarix.tools.ide.dbgmalloc.ui.TraceView")); //$NON-NLS-1$
			Path dbgmem = target.root.resolve("dev/dbgmem"); //$NON-NLS-1$
			Files.createDirectories(dbgmem.getParent());
			// The two lines written before collection starts count as one event, as the first wait
			// for a length of 1 requires.
			Files.write(dbgmem, "1f:1:@:[0x8048a10]\n1f:1:+:0x804c000:32\n".getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
			ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch").newInstance(null, "dbgmallocCollect"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
			wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "bin/prog"); //$NON-NLS-1$ //$NON-NLS-2$
			// The 31 passed here is the pid that the first event must report below.
			IAnalysisCollectionSession collection = MemoryAnalysisCorePlugin.getServiceManager().createCollectionSession("collect", //$NON-NLS-1$
					MemoryAnalysisCorePlugin.getServiceManager().createCollectionOptions(wc), new Launch(wc, "run", null), //$NON-NLS-1$
					new QConnDescriptor(target.host, target.host, target.port, false), 31);
			// Assigning session lets the finally block delete it, while analysis is the
			// effectively final copy the lambdas use.
			IAnalysisSession analysis = session = collection.getSession();
			collection.start();
			assertTrue(UiSupport.waitFor(() -> analysis.getEvents().length == 1, 20000));
			// written while collecting: picked up by the next poll
			Files.write(dbgmem, "1f:1:-:0x804c000:32\n".getBytes(StandardCharsets.US_ASCII), StandardOpenOption.APPEND); //$NON-NLS-1$
			assertTrue(UiSupport.waitFor(() -> analysis.getEvents().length == 2, 20000));

			IMemoryEvent[] events = analysis.getEvents();
			assertEquals(31, events[0].getPID());
			// The free event is expected as the match of the allocation event, so the order of the
			// events array matters here.
			assertEquals(events[1], ((IMemoryTraceEvent) events[0]).getAllocationMatch());
			assertEquals(project, analysis.getSessionProject());
			assertTrue(project.getFolder(".memory_analysis").getFolder(analysis.getID()).getFile("session.qma").exists()); //$NON-NLS-1$ //$NON-NLS-2$
			Path eventsFile = project.getLocation().toFile().toPath().resolve(".memory_analysis/" + analysis.getID() + "/events.qma"); //$NON-NLS-1$ //$NON-NLS-2$
			String written = new String(Files.readAllBytes(eventsFile), StandardCharsets.US_ASCII);
			// The allocation line must not open the file, the free line must follow it, and both
			// end in CRLF; the file's whole text is the failure message.
			assertTrue(written, written.indexOf("+:0x804c000:32\r\n") > 0 && written.indexOf("-:0x804c000:32\r\n") > written.indexOf("+:0x804c000:32")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			// the trace view lists the collected events
			Table table = ((TraceView) view[0]).getViewer().getTable();
			// Polls the table's row count through sync every 100 ms for up to 10 seconds. The loop
			// ends either way, so a short table fails at the next assert instead.
			for (long end = System.currentTimeMillis() + 10000; UiSupport.sync(() -> table.getItemCount()) != 2 && System.currentTimeMillis() < end;)
				Thread.sleep(100);
			// Column 1 of each row is sorted, so the check does not depend on row order.
			List<String> types = UiSupport.sync(() -> Arrays.stream(table.getItems()).map(item -> item.getText(1)).sorted().collect(Collectors.toList()));
			assertEquals(Arrays.asList("free", "malloc"), types); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("1 allocations, 1 frees", UiSupport.sync(() -> ((TraceView) view[0]).getContentDescription())); //$NON-NLS-1$

			collection.terminate();
			assertTrue(UiSupport.waitFor(collection::isTerminated, 10000));
		} finally {
			// Each cleanup step is guarded or unconditional so a failure before an assignment
			// still hides the view, deletes the session and project, and stops the target.
			if (view[0] != null)
				UiSupport.sync(() -> {
					view[0].getSite().getPage().hideView(view[0]);
					return null;
				});
			if (session != null)
				session.delete(null);
			project.delete(true, true, null);
			target.stop();
		}
	}
}
