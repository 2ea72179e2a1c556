/*
 * Event accessor that answers per-element initial-state queries and finds the partner of a paired
 * trace event. The initial state, CPU and extra value all come from a
 * NeutrinoInitialStateCacheProvider fetched through getEventCache, and each getter substitutes a
 * fixed fallback when no state is found. getMatchingEvent fetches the event at a cycle, then walks
 * the event provider's index forward or backward to the nearest event of the paired code.
 * Interrupt pairs must share an owner, and communication pairs must share their first two data
 * values.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor.InitialState;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoInitialStateCacheProvider;

public class QNXEventAccessor extends AbstractEventAccessor {
	/**
	 * Key passed to getEventCache when the initial-state cache provider is fetched.
	 */
	protected Integer ONE = new Integer(1);
	NeutrinoInitialStateCacheProvider initialStateCacheProvider;
	/**
	 * Static, so the provider Class resolved by name is shared by all instances and looked up at
	 * most once after success.
	 */
	static java.lang.Class cacheProviderClass;

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor#getInitialState(com.alrarix.tools.ide.SystemProfiler.core.ITraceElement)
	 */
	public long getInitialState(ITraceElement element) {
		// From NeutrinoInitialStateCacheProvider 
		InitialState state = getInitialExtendedState(element);
		// -1 signals that no initial state is known for the element.
		if(state!=null)
			return state.state;
		return -1;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor#getInitialCPU(com.alrarix.tools.ide.SystemProfiler.core.ITraceElement)
	 */
	public int getInitialCPU(ITraceElement element) {
		InitialState state = getInitialExtendedState(element);
		if(state!=null)
			return state.cpu;
		// CPU falls back to 0 rather than -1 when no state is found.
		return 0;
	}

	protected InitialState getInitialExtendedState(ITraceElement element) {
	//Returns InitialState, which was found specific for given element.

		Class providerClass = cacheProviderClass;
		// Class.forName runs only while the static field is still null; a missing class is
		// rethrown as NoClassDefFoundError, which callers don't have to declare.
		if(providerClass == null)
			try {
				providerClass = Class
						.forName("com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoInitialStateCacheProvider");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}	
		// Storing the resolved class lets later calls skip the name lookup.
		cacheProviderClass = providerClass;
		//Getting EventCache - NeutrinoInitialStateCacheProvider
		initialStateCacheProvider = (NeutrinoInitialStateCacheProvider) getEventCache(
                providerClass, ONE, null, null);
		// The result can be null, which is why every public getter checks it before reading a
		// field.
		InitialState state = initialStateCacheProvider.getElementInitialState(element);
		return state;
	}
	
	/* (non-Javadoc)
     * @see com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor#getInitialExtra(com.alrarix.tools.ide.SystemProfiler.core.ITraceElement)
     */
    public int getInitialExtra(ITraceElement element) {
		// Like getInitialState, a missing state yields -1.
		InitialState state = getInitialExtendedState(element);
		if(state!=null)
			return state.extra;
		return -1;
	}

	/**
	 * Returns the partner event for an interrupt or communication event, or null if its class or
	 * code isn't handled or no partner is found. Each scan starts at the start event's own index,
	 * which never matches because its code differs from the target, and returns the first hit,
	 * meaning the nearest partner in that direction.
	 */
	public TraceEvent getMatchingEvent(long startCycle){
		TraceEvent start_event = getEventProvider().getEventByCycle(startCycle);
		TraceEvent current_event = null;
		switch(start_event.getEventClass()){
		// Odd codes scan forward to the next even code and even codes scan backward, so 1 pairs
		// with 2 and 3 with 4; interrupt codes other than 1 to 4 fall through to null.
		case 3: //Interrupts: pairs 1/2 and 3/4, matched by owner
			switch(start_event.getEventCode()){
			case 1:
				//Search forward for code 2
				for(int i=(int)start_event.event_index; i<getEventProvider().getEventCount(); i++){
					current_event = getEventProvider().getEventByIndex(i);
					if(current_event.getEventClass()==3 &&
					   current_event.getEventCode()==2 &&
					   start_event.getOwner().equals(current_event.getOwner()))	//Owner(Process/Thread) 
						return current_event;
				}
				break;
			case 2:
				//Search backward for code 1
				for(int i=(int)start_event.event_index; i>=0; i--){
					current_event = getEventProvider().getEventByIndex(i);
					if(current_event.getEventClass()==3 &&
					   current_event.getEventCode()==1 &&
					   start_event.getOwner().equals(current_event.getOwner()))	//Owner(Process/Thread)
						return current_event;
				}
				break;
			case 3:
				//Search forward for code 4
				for(int i=(int)start_event.event_index; i<getEventProvider().getEventCount(); i++){
					current_event = getEventProvider().getEventByIndex(i);
					if(current_event.getEventClass()==3 &&
					   current_event.getEventCode()==4 &&
					   start_event.getOwner().equals(current_event.getOwner()))	//Owner(Process/Thread)
						return current_event;
				}
				break;
			case 4:
				//Search backward for code 3
				for(int i=(int)start_event.event_index; i>=0; i--){
					current_event = getEventProvider().getEventByIndex(i);
					if(current_event.getEventClass()==3 &&
					   current_event.getEventCode()==3 &&
					   start_event.getOwner().equals(current_event.getOwner()))	//Owner(Process/Thread)
						return current_event;
				}
				break;
			default:
				break;
			}
			break;
		// Code 0 pairs with 2, and codes 1 and 4 to 8 all pair with code 3; scanning back from a
		// code 3 therefore stops at whichever of those six codes comes first.
		case 7: //Communication: matched by the first two data values
			switch(start_event.getEventCode()){
			case 0:
				//Search forward for code 2
				for(int i=(int)start_event.event_index; i<getEventProvider().getEventCount(); i++){
					current_event = getEventProvider().getEventByIndex(i);
					if(current_event.getEventClass() == 7 &&
					   current_event.getEventCode() == 2 &&
					   start_event.getData(0) == current_event.getData(0) &&
					   start_event.getData(1) == current_event.getData(1))
						return current_event;
				}
				break;
			case 1:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				//Search forward for code 3
				for(int i=(int)start_event.event_index; i<getEventProvider().getEventCount(); i++){
					current_event = getEventProvider().getEventByIndex(i);
					if(current_event.getEventClass() == 7 &&
					   current_event.getEventCode() == 3 &&
					   start_event.getData(0) == current_event.getData(0) &&
					   start_event.getData(1) == current_event.getData(1))
						return current_event;
				}
				break;
			case 2:
				//Search backward for code 0
				for(int i=(int)start_event.event_index; i>=0; i--){
					current_event = getEventProvider().getEventByIndex(i);
					if(current_event.getEventClass() == 7 &&
					   current_event.getEventCode() == 0 &&
					   start_event.getData(0) == current_event.getData(0) &&
					   start_event.getData(1) == current_event.getData(1))
						return current_event;
				}
				break;
			case 3:
				//Search backward for any of codes 1, 4, 5, 6, 7, 8
				for(int i=(int)start_event.event_index; i>=0; i--){
					current_event = getEventProvider().getEventByIndex(i);
					// Any of the six opening codes is accepted as long as its first two data
					// values equal the start event's.
					if( (current_event.getEventClass() == 7 && current_event.getEventCode() == 1 ||
					     current_event.getEventClass() == 7 && current_event.getEventCode() == 4 ||
					     current_event.getEventClass() == 7 && current_event.getEventCode() == 7 ||
					     current_event.getEventClass() == 7 && current_event.getEventCode() == 6 ||
					     current_event.getEventClass() == 7 && current_event.getEventCode() == 5 ||
					     current_event.getEventClass() == 7 && current_event.getEventCode() == 8) &&
					    start_event.getData(0) == current_event.getData(0) &&
					    start_event.getData(1) == current_event.getData(1))
						return current_event;
				}
				break;
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Reached for unhandled classes or codes and when a scan runs off either end of the event
		// list.
		return null;
	}
}
