/*
 * Adjusts an event filter definition to show critical events: class 5/code 5 and class 4/code 1
 * events. A companion filter further limits class 4/code 1 events to those whose flag word has the
 * bit masked by 1 set. modifyFilter builds the two event criteria, resets the event data to every
 * event type in the trace for exclusive requests, then applies the criteria. It then switches the
 * companion on or off through its active flag, registering a new companion through the filter
 * applier when the filter reports none. getAllEvents derives the full event list from the
 * unique-header load participant.
 */
package com.alrarix.tools.ide.SystemProfiler.aps.filters;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipantRegistry;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.TraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.EventFilterPersistenceParticipant;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterApplier;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterWithData;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilterWithData;
import com.alrarix.tools.ide.SystemProfiler.core.filters.modifiers.IFilterModifier;
import com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.ModifyFilterAction;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;

public class CriticalEvents implements IFilterModifier {
	static final String FILTER_NAME = "Critical Events";

	static final String FILTER_ID = "com.alrarix.tools.ide.SystemProfiler.aps.filter.criticalevents";

	/**
	 * The companion returns itself under this key, and modifyFilter queries it to detect whether a
	 * companion is already installed.
	 */
	static final String RUNNING_CRITICAL_FILTER_KEY = "runningCriticalFilter"; //$NON-NLS-1$

	/**
	 * The companion's active flag travels under this key as a single Boolean.
	 */
	static final String RUNNING_CRITICAL_FILTER_ACTIVE_KEY = "runningCriticalFilterActive"; //$NON-NLS-1$

	public String getID() {
		return FILTER_ID;
	}

	public String getName() {
		return FILTER_NAME;
	}

	public boolean isValid(AbstractEventAccessor accessor,
			IStructuredSelection selection) {
		return true;
	}

	public void modifyFilter(ITraceFilterManager.TraceFilterDefinition filterDefinition,
			int dataAdjustment, AbstractEventAccessor accessor,
			IStructuredSelection selection) {
		ITraceFilterWithData filter = filterDefinition
				.getFilter();
		TraceEventNameInterpreter nameInterpreter = new TraceEventNameInterpreter(
				accessor.getEventProvider().getEventPropertiesContainer());

		// Generate a list of criteria to filter against
		EventFilterPersistenceParticipant.EventFilterPersistData apsBankruptcy = new EventFilterPersistenceParticipant.EventFilterPersistData(
				nameInterpreter.getEventString(5,
						5),
				5,
				5, nameInterpreter
						.getClassString(5));
		EventFilterPersistenceParticipant.EventFilterPersistData running = new EventFilterPersistenceParticipant.EventFilterPersistData(
				nameInterpreter.getEventString(4,
						1), 4,
				1, nameInterpreter
						.getClassString(4));
		// Exclusive adjustments are handled manually by resetting the event
		// data and then adding the critical events.
		if (dataAdjustment == ModifyFilterAction.FILTER_ACTION_EXCLUSIVE) {
			// Reset the filter's event data.
			filter.adjustFilterData(getAllEvents(accessor.getEventProvider(),
					nameInterpreter), "event",
					1,
					2);
			// Rewriting the adjustment makes the exclusive request continue as an add, which also
			// makes the branch below activate the companion.
			dataAdjustment = ModifyFilterAction.FILTER_ACTION_ADD;
		}
		// Both criteria go in one call, using the caller's adjustment (possibly rewritten) and
		// scope 2.
		Object[] events = new Object[]{apsBankruptcy, running};
		filter.adjustFilterData(events, "event",
				dataAdjustment, 2);

		// The running critical filter is only activated when events are
		// added. Otherwise it is deactivated.
		if (dataAdjustment == ModifyFilterAction.FILTER_ACTION_ADD) {
			// A non-empty answer means a companion already responds to this key.
			Object[] currentRuntData = filter
					.getFilterData(RUNNING_CRITICAL_FILTER_KEY);
			// If the custom running critical filter has already been added,
			// ensure it's active.
			if (currentRuntData != null && currentRuntData.length > 0) {
				// Ensure the running filter is active
				filter.adjustFilterData(new Object[] {Boolean.TRUE},
						RUNNING_CRITICAL_FILTER_ACTIVE_KEY,
						4,
						2);
			} else {
				// Add the filter
				ITraceFilterApplier filterApplier = filterDefinition
						.getFilterApplier();
				// With no applier, no companion is added, and only the event criteria take effect.
				if (filterApplier != null) {
					filterApplier.adjustFilter(new RunningCriticalEventFilter(),
							4,
							2);
				}
			}
		} else {
			// Ensure the custom filter is inactive
			filter.adjustFilterData(new Object[] {Boolean.FALSE},
					RUNNING_CRITICAL_FILTER_ACTIVE_KEY,
					4,
					2);
		}

	}

	/**
	 * Yields one persistable criterion per unique event header, in the processor's order. The
	 * result is empty when the provider has no such processor.
	 */
	private Object[] getAllEvents(ITraceEventProvider provider, TraceEventNameInterpreter nameInterpreter) {
		// Create the list of all unique events
		List result = new ArrayList();
		UniqueEventProcessor uniqueEventProcessor = (UniqueEventProcessor) ITraceLoadParticipantRegistry.INSTANCE.getTraceLoadParticipant(UniqueEventProcessor.class, provider);
		if(uniqueEventProcessor == null) {
		    return result.toArray();
		}
		// Each header packs a class and a code, which TraceCodes splits apart; the name
		// interpreter supplies their display names.
		int[] cachedHeaders = uniqueEventProcessor.getUniqueHeaders();
		for (int i = 0; i < cachedHeaders.length; i++) {
			int classId = TraceCodes.getEventClass(cachedHeaders[i]);
			int eventId = TraceCodes.getEventCode(cachedHeaders[i]);

			// Create the persistable object to represent the event.
			Object resource = new EventFilterPersistenceParticipant.EventFilterPersistData(nameInterpreter.getEventString(classId, eventId), classId, eventId,
					nameInterpreter.getClassString(classId));
			result.add(resource);
		}
		return result.toArray();
	}

	/**
	 * While active, lets every event through except class 4/code 1 events without the flag bit.
	 * Its only state is the active flag, which starts true.
	 */
	private class RunningCriticalEventFilter extends TraceFilterWithData {
		boolean active = true;

		RunningCriticalEventFilter() {
		}

		/**
		 * Unknown keys get an empty array rather than null, and modifyFilter reads that as no
		 * companion present.
		 */
		public Object[] getFilterData(String key) {
			if (RUNNING_CRITICAL_FILTER_KEY.equals(key)) {
				return new Object[] {this};
			} else if (RUNNING_CRITICAL_FILTER_ACTIVE_KEY.equals(key)) {
				return new Object[] {new Boolean(active)};
			}
			return new Object[] {};
		}

		/**
		 * An active-key update with one Boolean sets the flag. A type-1 "event" update that lists
		 * class 4/code 1 turns the companion off.
		 */
		public void adjustFilterData(Object[] newData, String key,
				int adjustmentType, int adjustmentScope) {
			if (RUNNING_CRITICAL_FILTER_ACTIVE_KEY.equals(key)
					&& newData.length == 1 && newData[0] instanceof Boolean) {
				active = ((Boolean) newData[0]).booleanValue();
			}
			if (active && "event".equals(key)
					&& adjustmentType == 1) {
				for (int i = 0; i < newData.length; i++) {
					if (newData[i] instanceof EventFilterPersistenceParticipant.EventFilterPersistData) {
						EventFilterPersistenceParticipant.EventFilterPersistData evntData = (EventFilterPersistenceParticipant.EventFilterPersistData) newData[i];
						if (evntData.getEventClass() == 4
								&& evntData.getEventCode() == 1) {
							// Running events are already selected by the
							// event filter
							active = false;
							break;
						}
					}
				}
			}
		}

		/**
		 * Class 4/code 1 events shorter than 24 bytes lack the flag int at offset 20 and are
		 * rejected. Example: flags 0x5 pass and flags 0x4 fail.
		 */
		public boolean select(TraceEvent ev) {
			if (active && ev.getClassId() == 4
					&& ev.getEventId() == 1) {
				if (ev.getDataLength() >= 24) {
					int flags = ev.getDataInt(20);
					if ((flags & 1) != 0) {
						return true;
					}
				}
				return false;
			}
			return true;
		}

		/**
		 * Copies the active flag, which is the companion's only state.
		 */
		@Override
		public Object clone() {
			RunningCriticalEventFilter result = new RunningCriticalEventFilter();
			result.active = active;
			return result;
		}

		public void combine(ITraceFilterWithData filter) {
			// Combining is not supported for this filter.
		}

	}

}
