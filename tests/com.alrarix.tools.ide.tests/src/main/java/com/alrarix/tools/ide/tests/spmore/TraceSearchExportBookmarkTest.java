package com.alrarix.tools.ide.tests.spmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEventProviderManager;
import com.alrarix.tools.ide.SystemProfiler.core.condition.TraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.BookmarkAction;
import com.alrarix.tools.ide.SystemProfiler.ui.export.ExportTraceEventsAsCSVFileActionDelegate;
import com.alrarix.tools.ide.SystemProfiler.ui.export.ExportTraceEventsAsCSVText;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.TimeRangeSelection;
import com.alrarix.tools.ide.SystemProfiler.ui.search.RunTraceSearchAction;
import com.alrarix.tools.ide.SystemProfiler.ui.search.TraceEventSearchResult;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Through the classes the (licence-gated) System Profiler editor hands
 * its trace to: a search for the events of a class and code finds them all, or those of a time
 * range, and lists them in the Search view; the CSV export writes a header and one row per event
 * of the trace or range; a bookmark of an event range asks for a description and marks the trace
 * file with it and the range.
 */
public class TraceSearchExportBookmarkTest {

	private static IProject project;
	private static IFile kev;
	private static ITraceEventProvider provider;

	@BeforeClass
	public static void loadTrace() throws Exception {
		project = UiSupport.project("spmore"); //$NON-NLS-1$
		kev = project.getFile("sample.kev"); //$NON-NLS-1$
		// the kernel trace of the neutrino plug-in's tests: a header and 20 event blocks
		File sample = new File(Platform.getInstallLocation().getURL().getPath(),
				"../../../plugins/com.alrarix.tools.ide.SystemProfiler.neutrino/src/test/resources/sample.kev"); //$NON-NLS-1$
		try (InputStream in = new FileInputStream(sample)) {
			kev.create(in, true, null);
		}
		provider = TraceEventProviderManager.getInstance().getTraceEventProvider(kev, new NullProgressMonitor());
		assertTrue("events: " + provider.getEventCount(), provider.getEventCount() > 10); //$NON-NLS-1$
	}

	@AfterClass
	public static void dropTrace() throws Exception {
		project.delete(true, true, null);
	}

	/** The number of events of the class and code whose cycle lies in the range. */
	private static int count(int eventClass, int code, long start, long end) {
		int n = 0;
		for (long i = 0; i < provider.getEventCount(); i++) {
			TraceEvent ev = provider.getEventByIndex(i);
			if (ev.getClassId() == eventClass && ev.getEventId() == code && ev.getCycle() >= start && ev.getCycle() <= end)
				n++;
		}
		return n;
	}

	/**
	 * Runs the search action and returns the findings of the query it ran, once they number as
	 * expected and the query (run in the background) is over.
	 */
	private static TraceEventSearchResult search(RunTraceSearchAction action, int expected) throws Exception {
		List<ISearchQuery> before = Arrays.asList(NewSearchUI.getQueries());
		UiSupport.sync(() -> {
			action.run();
			return null;
		});
		ISearchQuery query = Arrays.stream(NewSearchUI.getQueries()).filter(q -> !before.contains(q)).findFirst().get();
		TraceEventSearchResult result = (TraceEventSearchResult) query.getSearchResult();
		UiSupport.waitFor(() -> result.getSearchFindingList().size() == expected && !NewSearchUI.isQueryRunning(query), 20000);
		assertEquals(expected, result.getSearchFindingList().size());
		return result;
	}

	@Test
	public void searchFindsTheEventsOfTheConditionInTheRange() throws Exception {
		// the events of the most frequent class and code
		Map<Long, Integer> kinds = new HashMap<>();
		for (long i = 0; i < provider.getEventCount(); i++)
			kinds.merge(((long) provider.getEventByIndex(i).getClassId() << 32) | provider.getEventByIndex(i).getEventId(), 1, Integer::sum);
		long frequent = Collections.max(kinds.entrySet(), Map.Entry.comparingByValue()).getKey();
		int eventClass = (int) (frequent >> 32), code = (int) frequent;
		TraceEventCondition condition = new TraceEventCondition("frequent kind", eventClass, code); //$NON-NLS-1$
		try {
			int expected = count(eventClass, code, provider.getStartCycle(), provider.getEndCycle());
			TraceEventSearchResult all = search(new RunTraceSearchAction(condition, provider), expected);
			assertEquals("\"frequent kind\" - " + expected + " Occurrences in sample.kev", all.getQuery().getLabel()); //$NON-NLS-1$ //$NON-NLS-2$
			// the findings are listed in the Search view
			assertTrue(UiSupport.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.findView(NewSearchUI.SEARCH_VIEW_ID) != null));
			// a time range over the middle half of the trace
			long start = provider.getEventByIndex(provider.getEventCount() / 4).getCycle(), end = provider.getEventByIndex(provider.getEventCount() * 3 / 4).getCycle();
			TraceEventSearchResult range = search(new RunTraceSearchAction(condition, provider, new TimeRangeSelection(provider, start, end)),
					count(eventClass, code, start, end));
			for (int i = 0; i < range.getSearchFindingList().size(); i++) {
				long cycle = range.getSearchFindingList().get(i).getTraceEvents()[0].getCycle();
				assertTrue(cycle >= start && cycle <= end);
			}
		} finally {
			UiSupport.sync(() -> {
				for (ISearchQuery query : NewSearchUI.getQueries())
					NewSearchUI.removeQuery(query);
				IViewPart view = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(NewSearchUI.SEARCH_VIEW_ID);
				if (view != null)
					view.getSite().getPage().hideView(view);
				return null;
			});
		}
	}

	@Test
	public void csvHasAHeaderAndARowPerEventOfTheRange() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new ExportTraceEventsAsCSVText(provider).export(out, null, null, null);
		String[] lines = out.toString(StandardCharsets.UTF_8).split("\r\n", -1); //$NON-NLS-1$
		// a leading empty line, the header, a row per event and the end of the last row
		assertEquals("", lines[0]); //$NON-NLS-1$
		assertEquals(provider.getEventCount() + 3, lines.length);
		int columns = lines[1].split(", ").length; //$NON-NLS-1$
		assertEquals(8, columns);
		assertTrue(lines[2].split(", ").length >= columns); //$NON-NLS-1$
		long start = provider.getEventByIndex(provider.getEventCount() / 4).getCycle(), end = provider.getEventByIndex(provider.getEventCount() * 3 / 4).getCycle();
		int inRange = 0;
		for (long i = 0; i < provider.getEventCount(); i++)
			if (provider.getEventByIndex(i).getCycle() >= start && provider.getEventByIndex(i).getCycle() <= end)
				inRange++;
		out.reset();
		new ExportTraceEventsAsCSVText(provider).export(out, new TimeRangeSelection(provider, start, end), null, null);
		assertEquals(inRange + 3, out.toString(StandardCharsets.UTF_8).split("\r\n", -1).length); //$NON-NLS-1$
		// the popup action on something that is no file tells so and writes nothing
		ExportTraceEventsAsCSVFileActionDelegate delegate = new ExportTraceEventsAsCSVFileActionDelegate();
		delegate.selectionChanged(null, new StructuredSelection(project));
		assertEquals(Arrays.asList("No file selected"), UiSupport.closingDialogs(() -> { //$NON-NLS-1$
			delegate.run(new Action() {
			});
			return null;
		}));
	}

	@Test
	public void csvExportReportsAFailedWrite() throws Exception {
		// a stream that takes nothing, as a full disk does
		OutputStream full = new OutputStream() {
			@Override
			public void write(int b) throws IOException {
				throw new IOException("No space left on device"); //$NON-NLS-1$
			}
		};
		try {
			new ExportTraceEventsAsCSVText(provider).export(full, null, null, null);
			fail("the export went on past a failed write"); //$NON-NLS-1$
		} catch (RuntimeException e) {
			assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IOException);
		}
	}

	@Test
	public void bookmarkMarksTheTraceWithTheRange() throws Exception {
		TraceEvent start = provider.getEventByIndex(3), end = provider.getEventByIndex(9);
		try {
			// cancelled, nothing is marked
			UiSupport.closingDialogs(() -> {
				new BookmarkAction(kev, start, end).run();
				return null;
			}, dialog -> UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().equals("Cancel")).findFirst().get() //$NON-NLS-1$
					.notifyListeners(SWT.Selection, null));
			assertEquals(0, kev.findMarkers("com.alrarix.tools.ide.SystemProfiler.ui.rangeMarkers", false, IResource.DEPTH_ZERO).length); //$NON-NLS-1$
			UiSupport.closingDialogs(() -> {
				new BookmarkAction(kev, start, end).run();
				return null;
			}, dialog -> {
				UiSupport.find(dialog.getShell(), Text.class).get(0).setText("boot"); //$NON-NLS-1$
				UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().equals("OK")).findFirst().get() //$NON-NLS-1$
						.notifyListeners(SWT.Selection, null);
			});
			IMarker[] markers = kev.findMarkers("com.alrarix.tools.ide.SystemProfiler.ui.rangeMarkers", false, IResource.DEPTH_ZERO); //$NON-NLS-1$
			assertEquals(1, markers.length);
			assertTrue(markers[0].getAttribute(IMarker.MESSAGE, "").matches("boot @ .+ to .+")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(Long.toHexString(start.getCycle()), markers[0].getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.startcycle", "")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(Long.toHexString(end.getCycle()), markers[0].getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.endcycle", "")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("3", markers[0].getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.eventindex", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			String digits = "0".repeat(Long.toString(provider.getEventCount()).length() - 1); //$NON-NLS-1$
			assertEquals("Event ID: " + digits + "3", markers[0].getAttribute(IMarker.LOCATION, "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} finally {
			kev.deleteMarkers("com.alrarix.tools.ide.SystemProfiler.ui.rangeMarkers", false, IResource.DEPTH_ZERO); //$NON-NLS-1$
		}
	}
}
