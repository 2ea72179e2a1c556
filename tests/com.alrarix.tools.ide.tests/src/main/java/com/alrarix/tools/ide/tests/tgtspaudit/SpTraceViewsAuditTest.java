package com.alrarix.tools.ide.tests.tgtspaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.SystemProfiler.callstack.core.CallStackExtractor;
import com.alrarix.tools.ide.SystemProfiler.callstack.views.CallStackTreeContentProvider;
import com.alrarix.tools.ide.SystemProfiler.callstack.views.CallStackTreeLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipantRegistry;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoCPUUsageCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoUsageCache;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser.NTOTraceEventElementAssigner;
import com.alrarix.tools.ide.SystemProfiler.statestack.core.StateQueue;
import com.alrarix.tools.ide.SystemProfiler.statestack.core.ThreadStateGatherer;
import com.alrarix.tools.ide.SystemProfiler.whybutton.RunningBacktracer;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.trace.statistics.GeneralStatisticsCountLabelProvider;
import com.alrarix.tools.ide.trace.statistics.GeneralStatisticsGatherer;
import com.alrarix.tools.ide.trace.statistics.TraceEventCountStatisticContentProvider;
import com.alrarix.tools.ide.trace.statistics.TraceStatsReportGenerator;
import com.alrarix.tools.utils.nto.QNXProcessThread;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The trace views open from the running IDE and, with no trace editor (the System
 * Profiler editor's licence check refuses), those that act on one ask for it; behind them, the
 * code they would call on the editor's trace: a trace of two CPUs where app's thread calls two
 * functions, waits for srv's reply and then runs on the other CPU.
 */
public class SpTraceViewsAuditTest {

	private static IProject project;
	private static ITraceEventProvider provider;

	@BeforeClass
	public static void loadTrace() throws Exception {
		project = UiSupport.project("spviewsaudit"); //$NON-NLS-1$
		IFile kev = project.getFile("views.kev"); //$NON-NLS-1$
		provider = SpAuditTrace.load(kev);
	}

	@AfterClass
	public static void dropTrace() throws Exception {
		project.delete(true, true, null);
	}

	/** Shows the view, runs its toolbar action of the label and closes it; the titles of the dialogs the action opened. */
	private static List<String> runAction(String viewId, String label) throws Exception {
		IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
		IViewPart[] view = new IViewPart[1];
		try {
			return UiSupport.closingDialogs(() -> {
				view[0] = page.showView(viewId);
				if (label != null) {
					List<IContributionItem> items = new ArrayList<>(Arrays.asList(view[0].getViewSite().getActionBars().getToolBarManager().getItems()));
					items.addAll(Arrays.asList(view[0].getViewSite().getActionBars().getMenuManager().getItems()));
					List<String> texts = new ArrayList<>();
					for (IContributionItem item : items)
						if (item instanceof ActionContributionItem) {
							texts.add(((ActionContributionItem) item).getAction().getText());
							if (label.equals(((ActionContributionItem) item).getAction().getText())) {
								((ActionContributionItem) item).getAction().run();
								return null;
							}
						}
					throw new AssertionError(texts.toString());
				}
				return null;
			});
		} finally {
			UiSupport.sync(() -> {
				if (view[0] != null)
					page.hideView(view[0]);
				return null;
			});
		}
	}

	// Each view opens; Get Thread State and the statistics report need the trace editor
	@Test
	public void viewsOpenAndAskForATraceEditor() throws Exception {
		assertEquals(Arrays.asList("Missing editor selection"), //$NON-NLS-1$
				runAction("com.alrarix.tools.ide.SystemProfiler.statestack.views.ThreadStateView", "Get Thread State")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Arrays.asList("Missing editor selection"), //$NON-NLS-1$
				runAction("com.alrarix.tools.ide.trace.statistics.views.GeneralStatsView", "Generate a CSV report")); //$NON-NLS-1$ //$NON-NLS-2$
		for (String view : new String[] { "com.alrarix.tools.ide.SystemProfiler.callstack.views.CallStackView", //$NON-NLS-1$
				"com.alrarix.tools.ide.SystemProfiler.views.overview", "com.alrarix.tools.ide.SystemProfiler.whybutton.WhyBacktraceView" }) //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(view, Arrays.asList(), runAction(view, null));
	}

	private static void texts(TreeItem item, List<String> texts) {
		item.setExpanded(true);
		texts.add(item.getText());
		for (TreeItem child : item.getItems())
			texts(child, texts);
	}

	// The Call Stack view's tree at a cycle, from the call-stack extractor loaded with the trace
	@Test
	public void callStackShowsTheFramesAtTheCycle() throws Exception {
		CallStackExtractor extractor = ITraceLoadParticipantRegistry.INSTANCE.getTraceLoadParticipant(CallStackExtractor.class, provider);
		UiSupport.sync(() -> {
			Shell shell = new Shell(Display.getCurrent());
			try {
				TreeViewer viewer = new TreeViewer(shell, SWT.BORDER);
				CallStackTreeLabelProvider labels = new CallStackTreeLabelProvider();
				CallStackTreeContentProvider content = new CallStackTreeContentProvider();
				viewer.setLabelProvider(labels);
				viewer.setContentProvider(content);
				viewer.setInput(extractor);
				List<String> at = new ArrayList<>();
				for (long cycle : new long[] { 1027, 1029 }) {
					// as the view follows the editor's cycle selection
					content.setPositionFocus(cycle);
					labels.setPositionFocus(cycle);
					labels.setEventProvider(provider);
					viewer.refresh();
					viewer.expandAll();
					List<String> texts = new ArrayList<>();
					for (TreeItem item : viewer.getTree().getItems())
						texts(item, texts);
					at.add(String.join(", ", texts)); //$NON-NLS-1$
				}
				assertTrue(at.get(0), at.get(0).startsWith("app, Thread 1, ") && at.get(0).contains("00002000") && at.get(0).contains("00001000")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				assertTrue(at.get(1), at.get(1).contains("00001000") && !at.get(1).contains("00002000")); //$NON-NLS-1$ //$NON-NLS-2$
			} finally {
				shell.dispose();
			}
			return null;
		});
	}

	// The Thread State view's queues at a cycle
	@Test
	public void threadStatesAtTheCycle() {
		ThreadStateGatherer gatherer = new ThreadStateGatherer(provider);
		gatherer.getStateInformation(1055, new NullProgressMonitor());
		List<String> queues = new ArrayList<>();
		for (StateQueue queue : gatherer.getStateQueues()) {
			List<String> names = new ArrayList<>();
			for (ITraceElement e : queue.getContainedElements())
				names.add(e.getFullName());
			names.sort(null);
			queues.add(queue.getStateKeyName() + " " + names); //$NON-NLS-1$
		}
		assertTrue(queues.toString(), queues.stream().anyMatch(q -> q.toUpperCase().startsWith("REPLY") && q.contains("app - Thread 1"))); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(queues.toString(), queues.stream().anyMatch(q -> q.toUpperCase().startsWith("RUNNING") && q.contains("srv - Thread 1"))); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// The Overview view's CPU lines: 100 less each CPU's idle-thread usage, in 100 slices
	@Test
	public void overviewCpuLinesShowTheBusyCpu() throws Exception {
		AbstractEventAccessor accessor = AbstractEventAccessor.getEventAccessor("Neutrino"); //$NON-NLS-1$
		accessor.initialize(provider);
		accessor.setCycles(provider.getStartCycle(), provider.getEndCycle());
		long stride = (provider.getEndCycle() - provider.getStartCycle()) / 100;
		NeutrinoCPUUsageCacheProvider usage = accessor.getEventCache(NeutrinoCPUUsageCacheProvider.class, Long.valueOf(stride), Long.valueOf(1),
				new NullProgressMonitor());
		int slice = usage.getSliceIndex(1120);
		double[] busy = new double[2];
		for (int cpu = 0; cpu < 2; cpu++) {
			ITraceElement idle = ((NTOTraceEventElementAssigner) provider.getTraceEventElementAssigner(NTOTraceEventElementAssigner.class)).getThreadElement(1, cpu + 1);
			NeutrinoUsageCache uc = (NeutrinoUsageCache) usage.getElementCacheItem(idle).list.get(slice);
			busy[cpu] = 100.0 - (uc == null ? 0. : uc.cpuUsage[cpu].usage);
		}
		// app runs on CPU 2 at 1120; CPU 1 idles
		assertTrue(busy[0] + " " + busy[1], busy[1] > 50 && busy[0] < 50); //$NON-NLS-1$
	}

	// A thread made running while an interrupt runs is not also charged the interrupt's time
	@Test
	public void usageLeavesTheInterruptTimeToTheInterrupt() throws Exception {
		int[] app = SpAuditTrace.name("app"); //$NON-NLS-1$
		ITraceEventProvider irq = SpAuditTrace.load(project.getFile("irq.kev"), 2, //$NON-NLS-1$
				new int[] { 0, 1, 1, 1000, 0, 0 },
				new int[] { 0, 4, 192, 1010, 1, 100, app[0], app[1] },
				new int[] { 0, 4, 1, 1020, 100, 1, 10, 2, 0, 0 },
				// interrupt 5 enters, app's thread is made running under it, the interrupt exits
				new int[] { 0, 3, 1, 1030, 5, 0 },
				new int[] { 0, 4, 1, 1040, 100, 1, 10, 2, 0, 0 },
				new int[] { 0, 3, 2, 1070, 5, 0 },
				new int[] { 0, 1, 1, 1100, 0, 0 });
		AbstractEventAccessor accessor = AbstractEventAccessor.getEventAccessor("Neutrino"); //$NON-NLS-1$
		accessor.initialize(irq);
		accessor.setCycles(irq.getStartCycle(), irq.getEndCycle());
		NeutrinoCPUUsageCacheProvider usage = accessor.getEventCache(NeutrinoCPUUsageCacheProvider.class,
				Long.valueOf(irq.getEndCycle() - irq.getStartCycle()), Long.valueOf(1), new NullProgressMonitor());
		long cycles = 0;
		for (NeutrinoUsageCache uc : usage.getUsageCache(SpAuditTrace.element(irq, "app - Thread 1"))) //$NON-NLS-1$
			cycles += uc.cpuUsage[0].cycles;
		// 1020..1030 and 1070..1100
		assertEquals(40, cycles);
	}

	// Why app's thread runs on CPU 2 at 1120: srv's reply
	@Test
	public void whyRunningFindsTheReply() {
		TraceEvent[] chain = new RunningBacktracer(provider).extractRunningReasonBacktrace(1120, 1, new NullProgressMonitor(), null);
		assertTrue(chain.length >= 2);
		assertEquals(1100, chain[RunningBacktracer.RUNNING_INDEX].getCycle());
		assertEquals(1080, chain[RunningBacktracer.REASON_INDEX].getCycle());
		assertEquals("srv - Thread 1", chain[RunningBacktracer.REASON_INDEX].getOwner().getFullName()); //$NON-NLS-1$
	}

	// The General Statistics view's state table and its CSV report, of the trace and of a range
	@Test
	public void statisticsReportCountsTheStates() throws Exception {
		// the state table's columns and rows, as the view makes them
		GeneralStatisticsCountLabelProvider labels = new GeneralStatisticsCountLabelProvider(new int[] { 0, 1, 3, 4, 5, 6 });
		labels.setEventProvider(provider);
		labels.setTimeDisplayFormatted(false);
		TraceEventCountStatisticContentProvider content = new TraceEventCountStatisticContentProvider(
				stats -> TraceCodes.getEventClass(stats.header) == 4 && QNXProcessThread.validState(TraceCodes.getEventCode(stats.header)));
		Path csv = Files.createTempFile("stats", ".csv"); //$NON-NLS-1$ //$NON-NLS-2$
		try {
			GeneralStatisticsGatherer gatherer = new GeneralStatisticsGatherer();
			gatherer.gatherStatistics(provider, new NullProgressMonitor());
			content.inputChanged(null, null, gatherer);
			new TraceStatsReportGenerator().generateReport(csv.toString(), false, labels.getColumnTitles(), gatherer, content, labels, new NullProgressMonitor());
			List<String> lines = Files.readAllLines(csv, StandardCharsets.UTF_8);
			assertEquals("Event,Calls,Avg Duration,Max Duration,Min Duration,Total Duration,", lines.get(0)); //$NON-NLS-1$
			// six running intervals (each thread's last one closed at the end), 448 us in all
			assertTrue(lines.toString(), lines.contains("Running,6,74000,159000,20000,448000,")); //$NON-NLS-1$
			assertTrue(lines.toString(), lines.contains("Reply,1,60000,60000,60000,60000,")); //$NON-NLS-1$
			// from 1030: app's and CPU 2's idle thread's running states, begun before, count from there
			gatherer.gatherStatistics(provider, 1030, provider.getEndCycle(), null, new NullProgressMonitor());
			content.inputChanged(null, null, gatherer);
			new TraceStatsReportGenerator().generateReport(csv.toString(), false, labels.getColumnTitles(), gatherer, content, labels, new NullProgressMonitor());
			lines = Files.readAllLines(csv, StandardCharsets.UTF_8);
			assertTrue(lines.toString(), lines.contains("Running,6,71000,159000,10000,429000,")); //$NON-NLS-1$
		} finally {
			Files.delete(csv);
		}
	}
}
