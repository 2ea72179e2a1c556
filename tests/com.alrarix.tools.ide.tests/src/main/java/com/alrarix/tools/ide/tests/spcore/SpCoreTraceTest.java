package com.alrarix.tools.ide.tests.spcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipantRegistry;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEventProviderManager;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.eventlabels.EventLabelCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.core.eventlabels.EventLabelManager;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceEventExporter;
import com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.QNXEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoRunningCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoStatisticsCache;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoStatisticsCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.processor.ActiveElementsProcessor;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * On the neutrino sample trace: the load hooks see every event, the
 * "Neutrino" accessor hands out caches over its range and the thread states at its start, and a
 * trace or a range of it exports to a .kev that loads again.
 */
public class SpCoreTraceTest {

	private static IProject project;
	private static ITraceEventProvider provider;

	@BeforeClass
	public static void loadTrace() throws Exception {
		project = UiSupport.project("spcore"); //$NON-NLS-1$
		provider = SpTraces.load(project.getFile("sample.kev")); //$NON-NLS-1$
	}

	@AfterClass
	public static void dropTrace() throws Exception {
		project.delete(true, true, null);
	}

	// The load participants and the processors contributed for kernel traces
	@Test
	public void loadHooksSeeTheEvents() {
		UniqueEventProcessor unique = ITraceLoadParticipantRegistry.INSTANCE.getTraceLoadParticipant(UniqueEventProcessor.class, provider);
		int[] headers = unique.getUniqueHeaders();
		for (long i = 0; i < provider.getEventCount(); i++) {
			TraceEvent ev = provider.getEventByIndex(i);
			assertTrue(Arrays.binarySearch(headers, TraceCodes.makeEventHeader(ev.getClassId(), ev.getEventId())) >= 0);
		}
		// process 100, thread 2 and its interrupt ... every owner of a state or an interrupt event
		assertNull(provider.getTraceEventProcessorManager().isProcessorLoaded(ActiveElementsProcessor.class));
		ActiveElementsProcessor active = provider.getTraceEventProcessorManager().getDataProcessorByClass(ActiveElementsProcessor.class,
				new NullProgressMonitor());
		assertSame(active, provider.getTraceEventProcessorManager().isProcessorLoaded(ActiveElementsProcessor.class));
		assertEquals(Arrays.asList("app - main", "app - Thread 2", "Interrupt 0x5"), names(active.getActiveElements())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	// a stride that does not divide the range (1000..1150 by 100): thread 2 runs and gets ready in the last, partial slice
	@Test
	public void statisticsCountTheLastPartialSlice() throws Exception {
		AbstractEventAccessor accessor = AbstractEventAccessor.getEventAccessor("Neutrino"); //$NON-NLS-1$
		accessor.initialize(provider);
		NeutrinoStatisticsCacheProvider stats = accessor.getEventCache(NeutrinoStatisticsCacheProvider.class, Long.valueOf(100), null, null);
		List<?> slices = stats.getElementCacheItem(SpTraces.element(provider, "app - Thread 2")).list; //$NON-NLS-1$
		assertEquals(2, slices.size());
		assertEquals(2, ((NeutrinoStatisticsCache) slices.get(1)).stateChanges);
	}

	// a range between two events (1010 and 1020) holds none, though the event nearest its start lies after it
	@Test
	public void iteratorOverARangeWithoutEventsIsEmpty() {
		assertFalse(provider.iterator(1019, 1019).hasNext());
	}

	private static List<String> names(ITraceElement[] elements) {
		List<String> names = new ArrayList<>();
		for (ITraceElement e : elements)
			names.add(e.getFullName());
		return names;
	}

	/** The running intervals the cache holds for the element, as "start..end". */
	private static List<String> running(NeutrinoRunningCacheProvider cache, String element) {
		List<String> intervals = new ArrayList<>();
		for (Object o : cache.getElementCacheItem(SpTraces.element(provider, element)).list)
			intervals.add(((NeutrinoRunningCacheProvider.running_cache) o).start_cycle + ".." + ((NeutrinoRunningCacheProvider.running_cache) o).end_cycle); //$NON-NLS-1$
		return intervals;
	}

	// The accessor registered as "Neutrino", its caches and the thread states at its start
	// The label mapping set in EventLabelManager labels the thread-name event
	@Test
	public void accessorCachesItsRange() throws Exception {
		AbstractEventAccessor accessor = AbstractEventAccessor.getEventAccessor("Neutrino"); //$NON-NLS-1$
		assertTrue(accessor instanceof QNXEventAccessor);
		accessor.initialize(provider);
		assertEquals(provider.getEventCount(), accessor.getTotalEvents());
		NeutrinoRunningCacheProvider cache = accessor.getEventCache(NeutrinoRunningCacheProvider.class, null, null, null);
		// the last event of the range (main runs again at 1150) is cached too
		assertEquals(Arrays.asList("1030..1100", "1150..1150"), running(cache, "app - main")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(Arrays.asList("1110..1140"), running(cache, "app - Thread 2")); //$NON-NLS-1$ //$NON-NLS-2$
		assertSame(cache, accessor.getEventCache(NeutrinoRunningCacheProvider.class, null, null, null));
		// a range from 1115 (its first event, thread 2 running, is at 1110): the cache is filled again
		// for it, main starts ready, thread 2 has had no state yet
		accessor.setCycles(1115, provider.getEndCycle());
		assertSame(cache, accessor.getEventCache(NeutrinoRunningCacheProvider.class, null, null, null));
		assertEquals(Arrays.asList("1110..1140"), running(cache, "app - Thread 2")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Arrays.asList("1150..1150"), running(cache, "app - main")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(2, accessor.getInitialState(SpTraces.element(provider, "app - main"))); //$NON-NLS-1$
		assertEquals(-1, accessor.getInitialState(SpTraces.element(provider, "app - Thread 2"))); //$NON-NLS-1$
		assertEquals(0, accessor.getInitialState(SpTraces.element(provider, "Interrupt 0x5"))); //$NON-NLS-1$
		// an interrupt entry and its exit find each other
		assertEquals(1070, accessor.getMatchingEvent(1060).getCycle());
		assertEquals(1060, accessor.getMatchingEvent(1070).getCycle());
		assertNull(accessor.getMatchingEvent(1030));
		// the core's label cache over the whole trace, with thread names labelled by their name
		IFile kev = project.getFile("sample.kev"); //$NON-NLS-1$
		EventLabelManager.getEventLabelManager().setUseGlobalEventLabel(kev, false);
		EventLabelManager.getEventLabelManager().setEventLabelMapping(kev,
				new EventLabelManager.EventLabelItem[] { new EventLabelManager.EventLabelItem(4, 320, new String[] { "name" }, "is ${name}") }); //$NON-NLS-1$ //$NON-NLS-2$
		accessor.setCycles(-1, -1);
		EventLabelCacheProvider labels = accessor.getEventCache(EventLabelCacheProvider.class, Long.valueOf(1), null, null);
		List<?> list = labels.getElementCacheItem(SpTraces.element(provider, "app - main")).list; //$NON-NLS-1$
		assertEquals(1, list.size());
		assertEquals("is main", ((EventLabelCacheProvider.EventLabel) list.get(0)).getLabel()); //$NON-NLS-1$
		assertEquals(1020, ((EventLabelCacheProvider.EventLabel) list.get(0)).getCycle());
	}

	// The whole trace and a range of it exported and loaded again
	// The .kev parser reads every event by index, with its owner
	@Test
	public void exportedRangeLoadsWithItsOwners() throws Exception {
		IFile all = project.getFile("all.kev"), range = project.getFile("range.kev"); //$NON-NLS-1$ //$NON-NLS-2$
		new TraceEventExporter(provider).export(all.getLocation().toOSString(), null, null);
		new TraceEventExporter(provider).export(range.getLocation().toOSString(), 1095, provider.getEndCycle(), null, null);
		project.refreshLocal(IResource.DEPTH_ONE, null);
		ITraceEventProvider whole = TraceEventProviderManager.getInstance().getTraceEventProvider(all, new NullProgressMonitor());
		assertEquals(events(provider, 0), events(whole, 0));
		assertEquals(names(provider.getTraceElementManager().getAllElements()), names(whole.getTraceElementManager().getAllElements()));
		// the range: a time event, the process and its threads (with the name known before the range), then its events
		ITraceEventProvider part = TraceEventProviderManager.getInstance().getTraceEventProvider(range, new NullProgressMonitor());
		assertEquals(Arrays.asList("1095 1/1 null", "1096 4/192 app", "1097 4/320 app - main", "1098 4/24 app - Thread 2"), //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				events(part, 0).subList(0, 4));
		assertEquals(events(provider, 10), events(part, 4));
		assertEquals(Arrays.asList("app", "app - main", "app - Thread 2"), names(part.getTraceElementManager().getAllElements())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	// a header value with a non-ASCII character is saved into the trace, and the events stay in place
	@Test
	public void savedHeaderKeepsTheEvents() throws Exception {
		IFile kev = project.getFile("noted.kev"); //$NON-NLS-1$
		ITraceEventProvider noted = SpTraces.load(kev);
		noted.setAttribute("NOTE", "caf\u00e9"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(noted.saveChanges(null).isOK());
		ITraceEventProvider read = TraceEventProviderManager.getInstance().getTraceEventProvider(kev, new NullProgressMonitor());
		assertEquals(events(provider, 0), events(read, 0));
	}

	/** The events of the trace from an index, as "cycle class/code owner". */
	private static List<String> events(ITraceEventProvider p, long from) {
		List<String> events = new ArrayList<>();
		for (long i = from; i < p.getEventCount(); i++) {
			TraceEvent ev = p.getEventByIndex(i);
			events.add(ev.getCycle() + " " + ev.getClassId() + "/" + ev.getEventId() + " " + (ev.getOwner() == null ? null : ev.getOwner().getFullName())); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return events;
	}
}
