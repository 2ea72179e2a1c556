/*
 * Both tests work against a sample trace loaded into a throwaway project that is deleted at the
 * end. The first test goes through the core plug-in's shared condition manager: it listens to it,
 * adds one condition twice, reads the condition back through a separate ConditionManager, uses it
 * to pick events, then removes it. Its finally block removes whatever is still registered, so the
 * shared manager ends as it began. The second test reads and sets the presets kept on a trace file
 * and asks them for drawers by class name.
 */
package com.alrarix.tools.ide.tests.spcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerPresets;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.condition.ConditionManager;
import com.alrarix.tools.ide.SystemProfiler.core.condition.IConditionChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.condition.IConditionManager;
import com.alrarix.tools.ide.SystemProfiler.core.condition.ITraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.core.condition.TraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.neutrino.Timeline.IPCDrawer;
import com.alrarix.tools.ide.SystemProfiler.neutrino.Timeline.TimelineDrawer;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.NeutrinoPresets;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.junit.Test;

/**
 * Named event conditions are kept in the core plug-in's state location and
 * select the events they name when read back; a trace file keeps the presets it is registered
 * with, and the presets hand out the drawers registered under their name.
 */
public class SpConditionPresetsTest {

	@Test
	public void conditionIsSavedAndSelectsItsEventsWhenReadBack() throws Exception {
		IProject project = UiSupport.project("spconditions"); //$NON-NLS-1$
		IConditionManager manager = SystemProfilerCorePlugin.getDefault().getConditionManager();
		List<String> heard = new ArrayList<>();
		IConditionChangeListener listener = new IConditionChangeListener() {
			public void add(ITraceEventCondition c) {
				heard.add("add " + c.getConditionName()); //$NON-NLS-1$
			}

			public void remove(ITraceEventCondition c) {
				heard.add("remove " + c.getConditionName()); //$NON-NLS-1$
			}

			public void changed(ITraceEventCondition c, String what) {
				heard.add("changed " + c.getConditionName()); //$NON-NLS-1$
			}
		};
		// Stays non-null only while the condition is registered, so the finally block knows
		// whether a removal is still due.
		TraceEventCondition condition = null;
		manager.addConditionListener(listener);
		try {
			ITraceEventProvider provider = SpTraces.load(project.getFile("sample.kev")); //$NON-NLS-1$
			Properties pid = new Properties();
			// The pid is written in hex: 0x64 is 100, the process the sample's thread "main"
			// belongs to.
			pid.setProperty("pid", "0x64"); //$NON-NLS-1$ //$NON-NLS-2$
			// the thread states of process 100's thread "main"
			condition = new TraceEventCondition("main runs", new String[] { SpTraces.element(provider, "app - main").getStringID() }, 4, 1, pid); //$NON-NLS-1$ //$NON-NLS-2$
			manager.addCondition(condition);
			// Adding the same condition again must not register a duplicate; the expected listener
			// log below records it as one "changed".
			manager.addCondition(condition);
			// A new manager, not the shared one, so finding the condition here shows it was stored
			// and read back.
			TraceEventCondition read = (TraceEventCondition) Arrays.stream(new ConditionManager().getConditions())
					.filter(c -> c.getConditionName().equals("main runs")).findFirst().get(); //$NON-NLS-1$
			assertEquals(4, read.getTraceEventClass());
			assertEquals(1, read.getTraceEventCode());
			assertEquals(pid, read.getConditionProperties());
			assertArrayEquals(condition.getTraceElementIDs(), read.getTraceElementIDs());
			List<Long> selected = new ArrayList<>();
			for (long i = 0; i < provider.getEventCount(); i++) {
				TraceEvent ev = provider.getEventByIndex(i);
				// Each call gets its own empty map.
				if (read.select(provider, ev, new HashMap()))
					selected.add(ev.getCycle());
			}
			// These are the two events at which "main" starts running in the sample.
			assertEquals(Arrays.asList(1030L, 1150L), selected);
			pid.setProperty("pid", "101"); //$NON-NLS-1$ //$NON-NLS-2$
			// With no element IDs, only class, code and pid decide; pid 101 matches neither of the
			// selected events, so both are rejected.
			assertTrue(selected.stream().noneMatch(c -> new TraceEventCondition("x", (String[]) null, 4, 1, pid).select(provider, provider.getEventByCycle(c), new HashMap()))); //$NON-NLS-1$
			manager.removeCondition(condition);
			// Cleared so the finally block does not remove it a second time.
			condition = null;
			assertTrue(Arrays.stream(new ConditionManager().getConditions()).noneMatch(c -> c.getConditionName().equals("main runs"))); //$NON-NLS-1$
			// One add, one change from the second add, one remove, in that order.
			assertEquals(Arrays.asList("add main runs", "changed main runs", "remove main runs"), heard); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} finally {
			if (condition != null)
				manager.removeCondition(condition);
			// The listener is dropped only after any pending removal, so that removal is still
			// heard.
			manager.removeConditionListener(listener);
			project.delete(true, true, null);
		}
	}

	// The drawers registered under the presets' name
	@Test
	public void traceKeepsItsPresetsWhichHandOutTheDrawers() throws Exception {
		IProject project = UiSupport.project("sppresets"); //$NON-NLS-1$
		try {
			IFile kev = project.getFile("sample.kev"); //$NON-NLS-1$
			SpTraces.load(kev);
			// none set: the first registered
			SystemProfilerPresets presets = SystemProfilerPresets.getPresets(kev);
			assertTrue(presets instanceof NeutrinoPresets);
			// Setting the presets that are already in use still reports success, and reading them
			// back gives the same name.
			assertTrue(SystemProfilerPresets.setPresets(kev, presets));
			assertEquals("Neutrino", SystemProfilerPresets.getPresets(kev).getName()); //$NON-NLS-1$
			assertTrue(presets.getInstance("com.alrarix.tools.ide.SystemProfiler.Timeline.TimelineDrawer") instanceof TimelineDrawer); //$NON-NLS-1$
			assertTrue(presets.getInstance("com.alrarix.tools.ide.SystemProfiler.Timeline.IPCDrawer") instanceof IPCDrawer); //$NON-NLS-1$
			// An unknown name gives null rather than a default.
			assertNull(SystemProfilerPresets.getPresetsByName("Other")); //$NON-NLS-1$
		} finally {
			project.delete(true, true, null);
		}
	}
}
