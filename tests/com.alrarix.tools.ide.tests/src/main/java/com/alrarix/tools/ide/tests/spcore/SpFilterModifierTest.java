package com.alrarix.tools.ide.tests.spcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoIPCCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.filter.CPUUsageFilter;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.filter.IPCActivityFilter;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.ModifyFilterAction;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * On a trace with a message between two processes: the IPC cache pairs the send
 * with its receipt; the CPU Usage filter modifier keeps only the threads that ran, or rejects them;
 * the IPC Activity modifier works on the active System Profiler editor's pane, which the licence
 * check keeps from opening, and so changes nothing.
 */
public class SpFilterModifierTest {

	private static IProject project;
	private static ITraceEventProvider provider;
	private static AbstractEventAccessor accessor;

	@BeforeClass
	public static void loadTrace() throws Exception {
		project = UiSupport.project("spfilters"); //$NON-NLS-1$
		provider = SpIpcTrace.load(project.getFile("ipc.kev")); //$NON-NLS-1$
		accessor = AbstractEventAccessor.getEventAccessor("Neutrino"); //$NON-NLS-1$
		accessor.initialize(provider);
	}

	@AfterClass
	public static void dropTrace() throws Exception {
		project.delete(true, true, null);
	}

	// The message from app's thread to srv's is cached under both
	@Test
	public void ipcCachePairsTheSendWithItsReceipt() {
		NeutrinoIPCCacheProvider ipc = accessor.getEventCache(NeutrinoIPCCacheProvider.class, Long.valueOf(1), null, null);
		ITraceElement main = SpTraces.element(provider, "app - Thread 1"), server = SpTraces.element(provider, "srv - Thread 1"); //$NON-NLS-1$ //$NON-NLS-2$
		List<?> sent = ipc.getElementCacheItem(main).list;
		assertEquals(1, sent.size());
		NeutrinoIPCCacheProvider.msg_cache msg = (NeutrinoIPCCacheProvider.msg_cache) sent.get(0);
		assertEquals(1030, msg.cycle);
		assertSame(main, msg.getSourceOwner());
		assertSame(server, msg.getRecipientOwner());
		assertSame(msg, ipc.getElementCacheItem(server).list.get(0));
		assertNull(ipc.getElementCacheItem(SpTraces.element(provider, "app - Thread 2"))); //$NON-NLS-1$
	}

	@Test
	public void cpuUsageKeepsOrRejectsTheThreadsThatRan() throws Exception {
		ITraceElement main = SpTraces.element(provider, "app - Thread 1"), server = SpTraces.element(provider, "srv - Thread 1"), idle = SpTraces.element(provider, "app - Thread 2"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		ITraceFilterManager.TraceFilterDefinition only = new ITraceFilterManager.TraceFilterDefinition("only"); //$NON-NLS-1$
		new CPUUsageFilter().modifyFilter(only, ModifyFilterAction.FILTER_ACTION_EXCLUSIVE, accessor, StructuredSelection.EMPTY);
		assertTrue(only.getFilter().select(main));
		assertTrue(only.getFilter().select(server));
		assertFalse(only.getFilter().select(idle));
		ITraceFilterManager.TraceFilterDefinition without = new ITraceFilterManager.TraceFilterDefinition("without"); //$NON-NLS-1$
		new CPUUsageFilter().modifyFilter(without, ModifyFilterAction.FILTER_ACTION_REMOVE, accessor, StructuredSelection.EMPTY);
		assertFalse(without.getFilter().select(main));
		assertTrue(without.getFilter().select(idle));
		// no profiler editor with panes: the IPC modifier leaves the filter as it was
		ITraceFilterManager.TraceFilterDefinition ipc = new ITraceFilterManager.TraceFilterDefinition("ipc"); //$NON-NLS-1$
		UiSupport.sync(() -> {
			new IPCActivityFilter().modifyFilter(ipc, ModifyFilterAction.FILTER_ACTION_EXCLUSIVE, accessor, StructuredSelection.EMPTY);
			return null;
		});
		assertTrue(ipc.getFilter().select(idle));
	}
}
