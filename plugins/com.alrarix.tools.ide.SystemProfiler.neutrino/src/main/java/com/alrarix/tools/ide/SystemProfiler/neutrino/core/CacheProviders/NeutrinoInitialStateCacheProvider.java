package com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.parser.ElementState;
import com.alrarix.tools.ide.SystemProfiler.core.parser.SeekBlock;
import com.alrarix.tools.utils.nto.QNXProcessThread;

/**
 * The InitialState cache provider caches the state of each element at the start of the cached area.
 * To know the actual start states of the elements, the provider takes the states stored in the nearest
 * seek block and then updates them with the events between the seek block and the start of the
 * cached area.
 *
 */

public class NeutrinoInitialStateCacheProvider extends NeutrinoAbstractCacheProvider {

	/**
	 * the caching is done after the seek block has been parsed. Before that we need to initialize the 
	 * cache for each thread contained in the seek block.
	 */
	protected void initializeCachedElements(long cycle) {
		// The seek block's state object is read as an array indexed like getAllElements().
		SeekBlock seekBlock = fEventAccessor.getEventProvider().getNearestSeekBlock(cycle);

		ElementState[] states_list = seekBlock.getStateObject();
		ITraceElement[] elements = fEventAccessor.getEventProvider().getTraceElementManager().getAllElements();
		
		// take the minimum (just to make sure)
		int len = Math.min(elements.length, states_list.length);
		
		// States and elements are paired by index. Using the smaller count keeps either array from
		// being overrun.
		for (int i = 0; i < len; i++){
			ElementState element_state = states_list[i];
			// CPU 0 is used for elements that are not running, and for running ones found on no
			// CPU.
			int cpu = 0;
			
			if (element_state == null || !(element_state instanceof ElementState)) continue;

			// in case we have a running element figure out the cpu
			if (element_state.getState()==1){
				// loop all cpus
				for (int j = 0; j < fEventAccessor.getEventProvider().getCPUCount(); j++){
					if (seekBlock.getRunning(j) != null && seekBlock.getRunning(j).equals(elements[i])){
						// yes this cpu is executing the element
						cpu=j;
						break;
					}
				}
			}
			
			// add it into the cache however we make sure that the element is really initialized
			AbstractEventAccessor.InitialState initial_state = new AbstractEventAccessor.InitialState(element_state.getState(), cpu, element_state.getPriority(), element_state.getPartition());
			// A later event for the same element in cacheEvent updates this entry.
			fCachedElements.put(elements[i], initial_state);
		}
	}

	/**
	 * The difference to the standard fillElementCache is that the seek block is added as pre-cache step
	 * and only the events up to the start cycle are cached. 
	 */
	protected void fillElementCache(long startCycle, long endCycle){
		// Events are replayed from the one after this seek block, the same block
		// initializeCachedElements reads.
		SeekBlock seekBlock = fEventAccessor.getEventProvider().getNearestSeekBlock(startCycle);
		
		// prepare the caching
		startCaching(startCycle, endCycle);

		// initialize the list of cached elements with the information from the seek block
		initializeCachedElements(startCycle);
		
		// loop over the events from the seek block on
		TraceEvent traceEvent = fEventAccessor.getEventProvider().getEventByIndex(seekBlock.event_index+1);
		// Events at or after startCycle are excluded, so the cache holds each element's state at
		// the start of the area.
		while (traceEvent != null && traceEvent.getCycle() < startCycle){
			cacheEvent(traceEvent);
			traceEvent =  fEventAccessor.getEventProvider().getEventByIndex(traceEvent.getIndex()+1);
		}
		
		// finish the caching
		stopCaching();
	}
	
	/**
	 * the state cache provider has to handle only the running and thread state events in order to 
	 * provide information about in which states the threads were, when Timing started. 
	 */
	public void cacheEvent(TraceEvent traceEvent){
		int event_class_id = traceEvent.getClassId();

		switch(event_class_id){
			// Class 3 ids 1 and 3 mean running (state 1) and ids 2 and 4 mean state 0. Other ids
			// are ignored.
			case 3:
				int state; 
				AbstractEventAccessor.InitialState initial_state=null;
				switch (traceEvent.getEventId()){
					case 1:
					case 3:
						state = 1;
						break;
					case 2:
					case 4:
						state = 0;
						break;
					default:
						return;
				}
				// try to find the cached thread state
				initial_state = getElementInitialState(traceEvent.getOwner());
				if (initial_state == null){
					// -1 marks priority and partition as unknown.
					fCachedElements.put(traceEvent.getOwner(), new AbstractEventAccessor.InitialState(state, traceEvent.getCPU(), -1,-1)); 
				}else{
					// Only state and CPU change. Priority and partition from the seek block are
					// kept.
					initial_state.state = state;
					initial_state.cpu = traceEvent.getCPU();
				}
				break;

			case 4:
				// For class 4 the event id is itself the state.
				if (QNXProcessThread.validState(traceEvent.getEventId())){
					initial_state = getElementInitialState(traceEvent.getOwner());
					if (initial_state == null){
						// the data may carry the priority and the partition
						if (traceEvent.getDataArray().length >= 20)
							fCachedElements.put(traceEvent.getOwner(), new AbstractEventAccessor.InitialState(traceEvent.getEventId(), traceEvent.getCPU(), traceEvent.getDataInt(8), traceEvent.getDataInt(16))); 
						else if ( traceEvent.getDataArray().length >= 12)
							fCachedElements.put(traceEvent.getOwner(), new AbstractEventAccessor.InitialState(traceEvent.getEventId(), traceEvent.getCPU(), traceEvent.getDataInt(8), -1)); 
						else
							fCachedElements.put(traceEvent.getOwner(), new AbstractEventAccessor.InitialState(traceEvent.getEventId(), traceEvent.getCPU(), -1, -1)); 
					}else{
						initial_state.state = traceEvent.getEventId();
						initial_state.cpu = traceEvent.getCPU();
						// Data of 20 bytes or more carries the partition at offset 16. Data of 12
						// or more carries the priority at offset 8. Shorter data resets both to
						// -1.
						if (traceEvent.getDataArray().length >= 20)	initial_state.partition = traceEvent.getDataInt(16);
						else initial_state.partition = -1;
						
						if (traceEvent.getDataArray().length >= 12) initial_state.priority = traceEvent.getDataInt(8);
						else initial_state.priority = -1;
					}
				}
				break;
		}
	}
	
	/**
	 * do not reload the cache provider, so this method returns false
	 */
	public boolean autoReloadSupported(){
		return false;
	}
	
	/**
	 * Returns null when the element appears neither in the seek block nor in a replayed event.
	 */
	public AbstractEventAccessor.InitialState getElementInitialState(ITraceElement element){
		return (AbstractEventAccessor.InitialState)fCachedElements.get(element);
	}
	
}
