/*
 * Loads a one-CPU trace carrying two adaptive partitions and two threads, then checks that
 * partitions are read at load. It also checks which of app's and srv's threads and events are kept
 * by filters built from the Partitions page, from a saved filter file and from the Critical
 * modifiers. keeps updates each provider-dependent filter with the trace before calling select, as
 * the editor would. Tests that change global filter state (the active filter, filter definitions,
 * the filters.xml file) restore it in finally blocks.
 */
package com.alrarix.tools.ide.tests.tgtspaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.SystemProfiler.aps.IAdaptivePartition;
import com.alrarix.tools.ide.SystemProfiler.aps.core.PartitionInformationLoadParticipant;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipantRegistry;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.filters.IProviderDependentTraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilterPersistenceManager;
import com.alrarix.tools.ide.SystemProfiler.core.filters.modifiers.FilterModifiersManager;
import com.alrarix.tools.ide.SystemProfiler.core.filters.modifiers.IFilterModifier;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.ModifyFilterAction;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.FiltersUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.IFilterUI;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManager;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * On a trace with adaptive partitions 0 "System" and 1 "mine": app's thread
 * runs in "mine", srv's thread in "System" with the critical flag. Filters are tried as the
 * (licence-gated) System Profiler editor would apply them: updated with its trace.
 */
public class SpPartitionFiltersTest {

	/**
	 * All three fields are set once in loadTrace and shared by every test; app and srv are thread
	 * elements found by full name.
	 */
	private static IProject project;
	private static ITraceEventProvider provider;
	private static ITraceElement app, srv;

	@BeforeClass
	public static void loadTrace() throws Exception {
		project = UiSupport.project("sppartitions"); //$NON-NLS-1$
		IFile kev = project.getFile("aps.kev"); //$NON-NLS-1$
		int[] system = SpAuditTrace.name("System"), mine = SpAuditTrace.name("mine"), a = SpAuditTrace.name("app"), s = SpAuditTrace.name("srv"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// In the running events below, the ninth word is the partition and the tenth the flags:
		// app's thread always runs in partition 1, while srv's first running event carries
		// partition 0 with flag 1.
		provider = SpAuditTrace.load(kev, 1,
				new int[] { 0, 1, 1, 1000, 0, 0 },
				new int[] { 0, 5, 3, 1002, 0, system[0], system[1] },
				new int[] { 0, 5, 4, 1004, 0, 70 },
				new int[] { 0, 5, 3, 1006, 1, mine[0], mine[1] },
				new int[] { 0, 5, 4, 1008, 1, 30 },
				new int[] { 0, 4, 192, 1010, 1, 100, a[0], a[1] },
				new int[] { 0, 4, 192, 1012, 1, 200, s[0], s[1] },
				// running, wide: pid, tid, priority, policy, partition, flags (1: critical)
				new int[] { 0, 4, 1, 1020, 100, 1, 10, 2, 1, 0 },
				new int[] { 0, 4, 2, 1040, 100, 1, 10, 2, 1, 0 },
				new int[] { 0, 4, 1, 1050, 200, 1, 10, 2, 0, 1 },
				new int[] { 0, 4, 2, 1090, 200, 1, 10, 2, 0, 0 },
				new int[] { 0, 4, 1, 1100, 100, 1, 10, 2, 1, 0 });
		// element returns null if no element has the name, so a renamed thread shows up here as
		// later failures.
		app = SpAuditTrace.element(provider, "app - Thread 1"); //$NON-NLS-1$
		srv = SpAuditTrace.element(provider, "srv - Thread 1"); //$NON-NLS-1$
	}

	@AfterClass
	public static void dropTrace() throws Exception {
		project.delete(true, true, null);
	}

	private static PartitionInformationLoadParticipant partitions() {
		// Gets the partition load participant that ran while this provider loaded.
		return ITraceLoadParticipantRegistry.INSTANCE.getTraceLoadParticipant(PartitionInformationLoadParticipant.class, provider);
	}

	private static Object partition(String name) {
		// get throws if no partition has the name.
		return partitions().getPartitions().stream().filter(p -> ((IAdaptivePartition) p).getName().equals(name)).findFirst().get();
	}

	/** Whether the filter, updated with the trace as the editor updates it, keeps the element. */
	private static boolean keeps(ITraceFilter filter, ITraceElement element) {
		// Only provider-dependent filters are updated, and on every call, so each check sees the
		// filter's current data against this trace.
		if (filter instanceof IProviderDependentTraceFilter)
			((IProviderDependentTraceFilter) filter).updateProvider(provider);
		return filter.select(element);
	}

	// The partitions and each thread's partition, read while the trace loads
	@Test
	public void partitionsAreReadAtLoad() {
		List<String> names = new ArrayList<>();
		for (Object p : partitions().getPartitions())
			names.add(((IAdaptivePartition) p).getName() + " " //$NON-NLS-1$
					+ ((IAdaptivePartition) p).getId());
		// String order puts uppercase before lowercase, so "System 0" sorts before "mine 1".
		names.sort(null);
		assertEquals(Arrays.asList("System 0", "mine 1"), names); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Arrays.asList(1L), new ArrayList<>(partitions().getElementPartitions(app)));
		assertEquals(Arrays.asList(0L), new ArrayList<>(partitions().getElementPartitions(srv)));
		// The event at 1100 is app's last running event, carrying partition 1.
		assertEquals(Long.valueOf(1), partitions().getEventPartition(provider.getEventByCycle(1100)));
	}

	// Unchecking a partition on the Filters view's Partitions page filters its threads out
	@Test
	public void partitionsPageFiltersThePartitionOut() throws Exception {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
		// The name of the active filter is kept so it can be restored in the finally block.
		String active = ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(window).getName();
		// A new filter definition is made active, so the Partitions page edits it rather than the
		// user's filter.
		TraceFilterManager.getInstance().addFilter("audit partitions"); //$NON-NLS-1$
		ITraceFilterUIManager.INSTANCE.setActive("audit partitions", window); //$NON-NLS-1$
		try {
			UiSupport.sync(() -> {
				Shell shell = new Shell(Display.getCurrent());
				shell.setLayout(new FillLayout());
				try {
					// The Partitions UI is found by its contributed name; it gets its composite,
					// then the trace.
					IFilterUI ui = Arrays.stream(FiltersUIManager.getInstance().getContributedFilterUIs()).filter(d -> d.getName().equals("Partitions")) //$NON-NLS-1$
							.findFirst().get().createFilterUI();
					ui.createComposite(shell, window);
					ui.setTraceEventProvider(provider);
					shell.setSize(300, 300);
					shell.open();
					assertTrue(ui.isVisible());
					Table table = UiSupport.find(shell, Table.class).get(0);
					List<String> rows = new ArrayList<>();
					for (TableItem item : table.getItems())
						rows.add(item.getText() + (item.getChecked() ? " +" : " -")); //$NON-NLS-1$ //$NON-NLS-2$
					// The table lists "mine" before "System", unlike the sorted names above, and
					// both partitions start checked.
					assertEquals(Arrays.asList("mine +", "System +"), rows); //$NON-NLS-1$ //$NON-NLS-2$
					check(table, "mine", false); //$NON-NLS-1$
					// The active filter is fetched after the uncheck, and keeps updates it with
					// the trace.
					ITraceFilter filter = ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(window).getFilter();
					assertFalse(keeps(filter, app));
					assertTrue(keeps(filter, srv));
					// Rechecking is applied to the same filter object, which must keep app again.
					check(table, "mine", true); //$NON-NLS-1$
					assertTrue(keeps(filter, app));
				} finally {
					shell.dispose();
				}
				return null;
			});
		} finally {
			// The old filter is made active again before the audit filter is removed.
			ITraceFilterUIManager.INSTANCE.setActive(active, window);
			TraceFilterManager.getInstance().removeFilter("audit partitions"); //$NON-NLS-1$
		}
	}

	/** Checks or unchecks the row as a click on its box does. */
	private static void check(Table table, String row, boolean checked) {
		// The row is found by exact text; a Selection event whose detail is CHECK is what SWT
		// sends for a click on the box, so the table's listeners treat it as a toggle.
		TableItem item = Arrays.stream(table.getItems()).filter(i -> i.getText().equals(row)).findFirst().get();
		item.setChecked(checked);
		Event e = new Event();
		e.item = item;
		e.detail = SWT.CHECK;
		table.notifyListeners(SWT.Selection, e);
	}

	// The saved filters, read back as at the next start, keep their partition data
	@Test
	public void savedFilterReadsBackWithItsPartitions() throws Exception {
		ITraceFilterManager manager = TraceFilterManager.getInstance();
		// existed records whether the file was already there, so cleanup deletes the file only if
		// this test created it.
		File file = SystemProfilerCorePlugin.getDefault().getStateLocation().append("filters.xml").toFile(); //$NON-NLS-1$
		boolean existed = file.exists();
		ITraceFilterManager.TraceFilterDefinition saved = manager.addFilter("audit saved"); //$NON-NLS-1$
		try {
			saved.getFilterApplier().adjustFilterData(new Object[] { partition("mine") }, "partition", 1, 3); //$NON-NLS-1$ //$NON-NLS-2$
			// Saving writes every definition, and importFilters reads them back as new
			// definitions, as at the next start.
			manager.saveFilters();
			Collection<?> read = TraceFilterPersistenceManager.getInstance().importFilters(file);
			ITraceFilterManager.TraceFilterDefinition back = (ITraceFilterManager.TraceFilterDefinition) read.stream()
					.filter(d -> ((ITraceFilterManager.TraceFilterDefinition) d).getName().equals("audit saved")).findFirst().get(); //$NON-NLS-1$
			// The read-back filter still drops app, which runs in "mine", and keeps srv.
			assertFalse(keeps(back.getFilter(), app));
			assertTrue(keeps(back.getFilter(), srv));
		} finally {
			// Removing and then saving again leaves the file without the audit definition.
			manager.removeFilter("audit saved"); //$NON-NLS-1$
			manager.saveFilters();
			if (!existed)
				file.delete();
		}
	}

	// The Critical Threads and Critical Events modifiers keep only srv's critical thread and running
	@Test
	public void criticalModifiersKeepTheCriticalThreadAndEvents() throws Exception {
		AbstractEventAccessor accessor = AbstractEventAccessor.getEventAccessor("Neutrino"); //$NON-NLS-1$
		// The accessor is initialised with the trace before it is handed to the modifiers.
		accessor.initialize(provider);
		ITraceFilterManager.TraceFilterDefinition threads = new ITraceFilterManager.TraceFilterDefinition("threads"); //$NON-NLS-1$
		// An exclusive action with an empty selection leaves only threads with the critical flag;
		// only srv's running event at 1050 carries it.
		modifier("Critical Threads").modifyFilter(threads, ModifyFilterAction.FILTER_ACTION_EXCLUSIVE, accessor, StructuredSelection.EMPTY); //$NON-NLS-1$
		assertTrue(threads.getFilter().select(srv));
		assertFalse(threads.getFilter().select(app));
		ITraceFilterManager.TraceFilterDefinition events = new ITraceFilterManager.TraceFilterDefinition("events"); //$NON-NLS-1$
		// as the editor's filter, which it updates with its trace
		((IProviderDependentTraceFilter) events.getFilter()).updateProvider(provider);
		modifier("Critical Events").modifyFilter(events, ModifyFilterAction.FILTER_ACTION_EXCLUSIVE, accessor, StructuredSelection.EMPTY); //$NON-NLS-1$
		// 1050 is srv's running event with the critical flag; 1020 and 1040 are app's running and
		// next state events, both without it.
		assertTrue(events.getFilter().select(provider.getEventByCycle(1050)));
		assertFalse(events.getFilter().select(provider.getEventByCycle(1020)));
		assertFalse(events.getFilter().select(provider.getEventByCycle(1040)));
	}

	private static IFilterModifier modifier(String name) {
		// get throws if no modifier has the name; getFilter yields the modifier itself.
		return Arrays.stream(FilterModifiersManager.getInstance().getFilterModifiers()).filter(m -> m.getFilterModifierName().equals(name))
				.findFirst().get().getFilter();
	}
}
