/*
 * Answers Neutrino-specific questions about a trace. It gives a thread element's initial state,
 * CPU, priority and partition, each CPU's state at the start of the range, and the partner of a
 * paired event. The four initial-state getters share getInitialExtendedState, which fetches the
 * initial-state cache provider and reads the element's record. Each getter returns a fallback when
 * there is no record. getMatchingEvent scans the event provider forward or backward from the event
 * at a given cycle to find its partner.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipantRegistry;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.parser.SeekBlock;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoInitialStateCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.processor.CPUInitialStateProcessor;

public class QNXEventAccessor extends AbstractEventAccessor {
	/**
	 * Key passed to getEventCache when fetching the initial-state provider.
	 */
	protected Integer ONE = new Integer(1);
	/**
	 * Refreshed on every getInitialExtendedState call rather than fetched once.
	 */
	NeutrinoInitialStateCacheProvider initialStateCacheProvider;

	public long getInitialState(ITraceElement element) {
		InitialState state = getInitialExtendedState(element);
		if (state != null) {
			return state.state;
		}
		// -1 marks an element with no recorded initial state; the CPU, priority and partition
		// getters fall back to 0 instead.
		return -1L;
	}

	public int getInitialCPU(ITraceElement element) {
		InitialState state = getInitialExtendedState(element);
		if (state != null) {
			return state.cpu;
		}
		return 0;
	}

	public int getInitialPriority(ITraceElement element) {
		InitialState state = getInitialExtendedState(element);
		if (state != null) {
			return state.priority;
		}
		return 0;
	}

	public int getInitialPartition(ITraceElement element) {
		InitialState state = getInitialExtendedState(element);
		if (state != null) {
			return state.partition;
		}
		return 0;
	}

	protected InitialState getInitialExtendedState(ITraceElement element) {
		initialStateCacheProvider = getEventCache(NeutrinoInitialStateCacheProvider.class, ONE, null, null);
		return initialStateCacheProvider.getElementInitialState(element);
	}

	/**
	 * The state at the start of the range is the snapshot the CPU initial state processor took at
	 * the end of the seek block before the one holding the start; a range in the first block gets
	 * the default state.
	 */
	public CPUState getCPUInitialState(int cpu) {
		// Both the processor and the nearest seek block are needed; if either is missing the
		// default CPUState is returned.
		CPUInitialStateProcessor processor = ITraceLoadParticipantRegistry.INSTANCE.getTraceLoadParticipant(CPUInitialStateProcessor.class, getEventProvider());
		SeekBlock block = getEventProvider().getNearestSeekBlock(getStartCycle());
		CPUState[] states = null;
		if (processor != null && block != null) {
			states = processor.getCPUState(getEventProvider().getSeekBySeekIndex(block.getBlockIndex() - 1));
		}
		// cpu indexes straight into the snapshot array, so it must be below the number of entries
		// the processor recorded.
		return states == null ? new CPUState() : states[cpu];
	}

	// Finds the event paired with the one at the given cycle, searching forward or backward in the trace
	public TraceEvent getMatchingEvent(long cycles) {
		TraceEvent event = getEventProvider().getEventByCycle(cycles);
		TraceEvent matchingEvent = null;
		// Only classes 3 and 7 have partners; any other class, or an event id without a case,
		// returns null.
		switch(event.getClassId()) {
		case 3 : {
			switch(event.getEventId()) {
			case 1 :
				// Scans forward from the event's own index; the event itself never matches because
				// the wanted event id differs, and the first later class-3 event 2 with the same
				// owner is returned.
				for(int i = (int)event.getIndex(); i < getEventProvider().getEventCount(); i++) {
					matchingEvent = getEventProvider().getEventByIndex(i);
					if(matchingEvent.getClassId() == 3 &&
					   matchingEvent.getEventId() == 2 &&
					   event.getOwner().equals(matchingEvent.getOwner()) ) {
						return matchingEvent;
					}
				}
				break;
			case 2 :
				// Backward counterpart: from an event 2 the nearest earlier event 1 of the same
				// owner is returned.
				for(int i = (int)event.getIndex(); i >= 0; i--) {
					matchingEvent = getEventProvider().getEventByIndex(i);
					if(matchingEvent.getClassId() == 3 &&
					   matchingEvent.getEventId() == 1 &&
					   event.getOwner().equals(matchingEvent.getOwner()) ) {
						return matchingEvent;
					}
				}
				break;
			case 3 :
				for(int i = (int)event.getIndex(); i < getEventProvider().getEventCount(); i++) {
					matchingEvent = getEventProvider().getEventByIndex(i);
					if(matchingEvent.getClassId() == 3 &&
					   matchingEvent.getEventId() == 4 &&
					   event.getOwner().equals(matchingEvent.getOwner()) ) {
						return matchingEvent;
					}
				}
				break;
			case 4 :
				for(int i = (int)event.getIndex(); i >= 0; i--) {
					matchingEvent = getEventProvider().getEventByIndex(i);
					if(matchingEvent.getClassId() == 3 &&
					   matchingEvent.getEventId() == 3 &&
					   event.getOwner().equals(matchingEvent.getOwner()) ) {
						return matchingEvent;
					}
				}
				break;
			}
			break;
		}
		case 7 : {
			switch(event.getEventId()) {
			case 0 :
				for(int i = (int)event.getIndex(); i < getEventProvider().getEventCount(); i++) {
					matchingEvent = getEventProvider().getEventByIndex(i);
					// Class 7 pairs by equal data words 0 and 1 instead of by owner; a 0 event
					// looks forward for a 2.
					if(matchingEvent.getClassId() == 7 &&
					   matchingEvent.getEventId() == 2 &&
					   event.getData(0) == matchingEvent.getData(0) &&
					   event.getData(1) == matchingEvent.getData(1) ) {
						return matchingEvent;
					}
				}
				break;
			case 1 :
			case 4 :
			case 5 :
			case 6 :
			case 7 :
			case 8 :
				// Event ids 1 and 4 through 8 all share event 3 as partner, searched forward.
				for(int i = (int)event.getIndex(); i < getEventProvider().getEventCount(); i++) {
					matchingEvent = getEventProvider().getEventByIndex(i);
					if(matchingEvent.getClassId() == 7 &&
					   matchingEvent.getEventId() == 3 &&
					   event.getData(0) == matchingEvent.getData(0) &&
					   event.getData(1) == matchingEvent.getData(1) ) {
						return matchingEvent;
					}
				}
				break;
			case 2 :
				for(int i = (int)event.getIndex(); i >= 0; i--) {
					matchingEvent = getEventProvider().getEventByIndex(i);
					if(matchingEvent.getClassId() == 7 &&
					   matchingEvent.getEventId() == 0 &&
					   event.getData(0) == matchingEvent.getData(0) &&
					   event.getData(1) == matchingEvent.getData(1) ) {
						return matchingEvent;
					}
				}
				break;
			case 3 :
				// Reverse of the shared case: from an event 3 the nearest earlier event with id 1,
				// 4, 5, 6, 7 or 8 and the same two data words is returned.
				for(int i = (int)event.getIndex(); i >= 0; i--) {
					matchingEvent = getEventProvider().getEventByIndex(i);
					if(((matchingEvent.getClassId() == 7 &&
					    matchingEvent.getEventId() == 1) ||
					   (matchingEvent.getClassId() == 7 &&
					    matchingEvent.getEventId() == 4) ||
					   (matchingEvent.getClassId() == 7 &&
					    matchingEvent.getEventId() == 7) ||
					   (matchingEvent.getClassId() == 7 &&
					    matchingEvent.getEventId() == 6) ||
					   (matchingEvent.getClassId() == 7 &&
					    matchingEvent.getEventId() == 5) ||
					   (matchingEvent.getClassId() == 7 &&
					    matchingEvent.getEventId() == 8)) &&
					   event.getData(0) == matchingEvent.getData(0) &&
					   event.getData(1) == matchingEvent.getData(1)) {
						return matchingEvent;
					}
				}
				break;
			}
			break;
		}
		}
		// Reached when no partner exists in the searched direction or the class or id has no rule.
		return null;
	}
}
