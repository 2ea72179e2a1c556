/*
 * Reconstructs each element's state and CPU as of a start cycle, rather than caching events across
 * a range. fillElementCache seeds the map with InitialState values from the nearest seek block's
 * saved assigner state. It then replays the events after that block and before the start cycle
 * through cacheEvent, which updates the state and CPU for each owner.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor.InitialState;
import com.alrarix.tools.ide.SystemProfiler.core.parser.ElementState;
import com.alrarix.tools.ide.SystemProfiler.core.parser.NTOTraceEventElementAssigner;
import com.alrarix.tools.ide.SystemProfiler.core.parser.SeekBlock;
import com.alrarix.tools.utils.nto.QNXProcessThread;

import java.util.HashMap;

public class NeutrinoInitialStateCacheProvider extends NeutrinoAbstractCacheProvider {


	public NeutrinoInitialStateCacheProvider() {
	}

	public boolean autoReloadSupported() {
		return false;
	}

	protected void initializeCachedElements(long startCycle) {
		SeekBlock		sb = fEventAccessor.getEventProvider().getNearestSeekBlock(startCycle);

		// Need to get the NTOTraceEventElementAssigner information
		HashMap map = (HashMap)sb.getStateObject(NTOTraceEventElementAssigner.class);
		// Initialize for all trace elements.
		ITraceElement[] elements = fEventAccessor.getEventProvider().getTraceElementManager().getAllElements();
		int				initialCPU = -1;
		for (int i = 0; i < elements.length; i++) {
			Object obj = map.get(elements[i]);
			initialCPU = 0;		// Default the initial cpu number to zero
			if (obj != null) {
				if (obj instanceof ElementState) {
					ElementState	elementState = (ElementState)obj;
					// For a running element, the CPU is the one whose running slot in the seek
					// block holds it; otherwise, or if no slot does, it stays 0. Example: with 2
					// CPUs and getRunning(1) equal to the element, the CPU is 1.
					if (elementState.state == 1) {
						for (int j = 0; j < fEventAccessor.getEventProvider().getCPUCount(); j++) {
							// Find the CPU this element was running on
							if (sb.getRunning(j) != null && sb.getRunning(j).equals(elements[i])) {
								initialCPU = j;
								break;
							}
						}
					}
					InitialState initialState = new InitialState(elementState.state, initialCPU, elementState.extra);
					fCachedElements.put(elements[i], initialState);
				}
			}
		}

	}
	protected void fillElementCache(long startCycle, long endCycle) {
		SeekBlock		sb = fEventAccessor.getEventProvider().getNearestSeekBlock(startCycle);

		startCaching(startCycle, endCycle);
		initializeCachedElements(startCycle);
		TraceEvent ev = fEventAccessor.getEventProvider().getEventByIndex(sb.event_index+1);
		// Events are fetched by provider index starting just after the seek block, and an event at
		// exactly startCycle is not applied.
		while ((ev != null) && (ev.cycle < startCycle)) {
			cacheEvent(ev);
			ev = fEventAccessor.getEventProvider().getEventByIndex(ev.event_index+1);
		}
		stopCaching();
	}

	public void cacheEvent(TraceEvent event) {

		switch (event.getEventClass()) {
		case 3:
			int			value;
			int			event_code;


			event_code = event.getEventCode();
			// Codes 1 and 3 map to state 1 and codes 2 and 4 to state 0; other codes leave the
			// state unchanged.
			switch (event_code) {
			case 1:
			case 3:
				value = 1;
				break;
			case 2:
			case 4:
				value = 0;
				break;
			default:
				return;
			}
			InitialState state = getElementInitialState(event.owner);

			if (state == null ) {
				fCachedElements.put(event.owner, new InitialState(value, event.getCPU(), -1));
			}
			else {
				state.state = value;
				state.cpu = event.getCPU();
			}
			break;
		case 4:
			// Class 4 stores the event code itself as the state, for codes that validState
			// accepts.
			if (QNXProcessThread.validState(event.getEventCode())) {
				state = getElementInitialState(event.owner);
				if (state == null ) {
					fCachedElements.put(event.owner, new InitialState(event.getEventCode(), event.getCPU(), -1));
				}
				else {
					state.state = event.getEventCode();
					state.cpu = event.getCPU();
				}
			}
			break;
		}
	}
	/**
	 * Returns null for an element with no recorded state.
	 */
	public InitialState getElementInitialState(ITraceElement element) {
		return (InitialState)fCachedElements.get(element);
	}
}
