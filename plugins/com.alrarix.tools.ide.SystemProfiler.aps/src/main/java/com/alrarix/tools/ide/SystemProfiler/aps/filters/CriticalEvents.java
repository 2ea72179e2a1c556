/*
 * Narrows a trace's event filter to two events, the ones built as apsBankruptcy (class 5, event 5)
 * and running (class 4, event 1). It pairs that with a nested filter that hides running events
 * unless a flag bit is set. modifyFilter turns both events into persist records, optionally
 * applies every unique event of the trace first, and applies the two records. It then reuses or
 * installs RunningCriticalEventFilter, or switches it off. The nested filter and modifyFilter
 * share state only through the two data keys declared below.
 */
package com.alrarix.tools.ide.SystemProfiler.aps.filters;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipantRegistry;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.EventFilterPersistenceParticipant;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterApplier;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterWithData;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilterWithData;
import com.alrarix.tools.ide.SystemProfiler.core.filters.modifiers.IFilterModifier;
import com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.ModifyFilterAction;
import com.alrarix.tools.utils.nto.QNXProcessThread;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

public class CriticalEvents implements IFilterModifier {

	static final String	FILTER_NAME = "Critical Events";
	static final String FILTER_ID = "com.alrarix.tools.ide.SystemProfiler.aps.filter.criticalevents";
	
	/**
	 * Keys understood by RunningCriticalEventFilter: the first returns the filter object so its
	 * presence can be tested, the second reads or sets its active flag.
	 */
	static final String RUNNING_CRITICAL_FILTER_KEY = "runningCriticalFilter";
	static final String RUNNING_CRITICAL_FILTER_ACTIVE_KEY = "runningCriticalFilterActive";
	
	public String getID() {
		return FILTER_ID;
	}

	public String getName() {
		return FILTER_NAME;
	}

	public boolean isValid(AbstractEventAccessor accessor, IStructuredSelection selection) {
		return true;
	}

	public void modifyFilter(ITraceFilterManager.TraceFilterDefinition filterDefinition, int dataAdjustment, AbstractEventAccessor accessor, IStructuredSelection selection) {
		ITraceFilterWithData filter = filterDefinition.getFilter();
		// The interpreter turns numeric class and event codes into display strings, so every
		// record below is built from strings rather than codes.
		ITraceEventNameInterpreter nameInterpreter = accessor.getEventProvider().createTraceEventNameInterpreter(accessor.getEventProvider().getEventPropertiesContainer());
		
		// build a set of event objects for the filter management classes
		EventFilterPersistenceParticipant.EventFilterPersistData apsBankruptcy = new EventFilterPersistenceParticipant.EventFilterPersistData(
				nameInterpreter.getEventString(5, 5),
				nameInterpreter.getClassString(5));
		
		EventFilterPersistenceParticipant.EventFilterPersistData running = new EventFilterPersistenceParticipant.EventFilterPersistData(
				nameInterpreter.getEventString(4, 1),
				nameInterpreter.getClassString(4));
		
		// exclusive: first apply all known events, then add the critical ones
		if (dataAdjustment == ModifyFilterAction.FILTER_ACTION_EXCLUSIVE) {
			filter.adjustFilterData(getAllEvents(accessor.getEventProvider(), nameInterpreter),
					"event", 1, 2);
			// Switching to the add value also sends the exclusive case down the add branch below,
			// so an exclusive request ends with the running critical filter active.
			dataAdjustment = ModifyFilterAction.FILTER_ACTION_ADD;
		}
	
		// add apsBankruptcy and running events to event filter
		filter.adjustFilterData(new Object[] {apsBankruptcy, running},
				"event", dataAdjustment, 2);
		
		// reset filter data if necessary
		if (dataAdjustment == ModifyFilterAction.FILTER_ACTION_ADD) {
			Object[] filterData = filter.getFilterData(RUNNING_CRITICAL_FILTER_KEY);
			if (filterData != null && filterData.length > 0) {
				// running critical filter is already present, just reactivate it
				filter.adjustFilterData(new Object[] { Boolean.TRUE }, RUNNING_CRITICAL_FILTER_ACTIVE_KEY, 4, 2);
			} else {
				// running critical filter is not present, add it
				ITraceFilterApplier filterApplier = filterDefinition.getFilterApplier();
				if (filterApplier != null) {
					// Without a filter applier no nested filter is installed and only the event
					// data changes.
					filterApplier.adjustFilter(new RunningCriticalEventFilter(), 4, 2);
				}
			}
		} else {
			// set the active flag for the running critical filter to false
			filter.adjustFilterData(new Object[] { Boolean.FALSE }, RUNNING_CRITICAL_FILTER_ACTIVE_KEY, 4, 2);
		}
	}

	/**
	 * Builds one persist record per unique event header seen in the trace, splitting each header
	 * into class and event code with TraceCodes. With no UniqueEventProcessor registered for the
	 * provider it returns an empty array, so the exclusive pass applies nothing.
	 */
	private Object[] getAllEvents(ITraceEventProvider provider, ITraceEventNameInterpreter nameInterpreter) {
		List eventData = new ArrayList();
		UniqueEventProcessor processor = ITraceLoadParticipantRegistry.INSTANCE.getTraceLoadParticipant(UniqueEventProcessor.class, provider);
		
		if (processor == null) {
			return eventData.toArray();
		}
		
		int[] cachedHeaders = processor.getUniqueHeaders();
		
		for (int i = 0; i < cachedHeaders.length; i++) {
			int classId = TraceCodes.getEventClass(cachedHeaders[i]);
			int eventId = TraceCodes.getEventCode(cachedHeaders[i]);
						
			eventData.add(new EventFilterPersistenceParticipant.EventFilterPersistData(
							nameInterpreter.getEventString(classId, eventId),
							nameInterpreter.getClassString(classId)));			
		}
		
		return eventData.toArray();
	}
	
	/**
	 * While its active flag is true, passes every event except running events (class 4, event 1)
	 * that lack the critical bit; it starts active.
	 */
	private class RunningCriticalEventFilter extends TraceFilterWithData {
		
		boolean active = true;
		
		RunningCriticalEventFilter() {
			
		}
		
		/**
		 * Returns the filter itself for the presence key and a one-element Boolean array for the
		 * active key; any other key gets an empty array, not null.
		 */
		public Object[] getFilterData(String key) {
			if (RUNNING_CRITICAL_FILTER_KEY.equals(key)) {
				return new Object[] { this };
			}
			if (RUNNING_CRITICAL_FILTER_ACTIVE_KEY.equals(key)) {
				return new Object[] { new Boolean(active) };
			}
			return new Object[0];
		}
		
		/**
		 * The active key is applied before the inactive check, so TRUE revives the filter in the
		 * same call, while a disabled filter ignores event adjustments until reactivated.
		 */
		public void adjustFilterData(Object[] newData, String key, int adjustmentType, int adjustmentScope) {
			if (RUNNING_CRITICAL_FILTER_ACTIVE_KEY.equals(key)) {
				if (newData.length == 1 && newData[0] instanceof Boolean) {
					active = ((Boolean)newData[0]).booleanValue();
				}
			}
			
			if (!active) {
				return;
			}
			
			// Only type 1 adjustments on the event key are inspected; other types leave the flag
			// unchanged.
			if ("event".equals(key) && adjustmentType == 1) {
				for (int i = 0; i < newData.length; i++) {
					if (newData[i] instanceof EventFilterPersistenceParticipant.EventFilterPersistData) {
						EventFilterPersistenceParticipant.EventFilterPersistData data = (EventFilterPersistenceParticipant.EventFilterPersistData)newData[i];
						
						// Matching is by display strings: the parent name must equal this literal
						// and the name must equal the string QNXProcessThread gives for code 1.
						if (data.getParentName().equals("Process and Thread") &&
								data.getName().equals(QNXProcessThread.toString(1))) {
							// user has added a filter for running -- this immediately disables the filter
							active = false;
							return;
						}
					}
				}
			}
		}
		
		/**
		 * Example: a class 4, event 1 event with data length 24 and flags 0x3 has bit 0 set and
		 * passes; with flags 0x2, or a data length of 16, it is hidden.
		 */
		public boolean select(TraceEvent ev) {
			if (!active) {
				return true;
			}
			if (ev.getClassId() == 4 && ev.getEventId() == 1) {
				// The length guard keeps the int read at offset 20 inside the event data; shorter
				// events count as not critical.
				if (ev.getDataLength() >= 24) {
					int flags = ev.getDataInt(20);
					if ((flags & 1) != 0) { // check to see if the "critical" bit is set
						return true;
					}
				}
				return false;
			}
			return true;
		}

		/**
		 * Copies only the active flag; the copy is bound to the same enclosing CriticalEvents.
		 */
		public Object clone() {
			RunningCriticalEventFilter result = new RunningCriticalEventFilter();
			result.active = this.active;
			return result;
		}

		public void combine(ITraceFilterWithData filter) {
			// nothing to do
		}
	}
}
