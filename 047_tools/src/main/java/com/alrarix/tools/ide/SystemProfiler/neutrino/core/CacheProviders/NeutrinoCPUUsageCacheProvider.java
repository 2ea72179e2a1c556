/*
 * Computes the share of CPU time, as a percentage, that each thread, interrupt and interrupt
 * handler used over the cached range. startCaching seeds one usage_cache per such element from the
 * accessor's initial state. cacheEvent adds the span from a running-start event to the owner's
 * next event. stopCaching closes intervals still open at the range end, handling interrupts first
 * and removing their spans from threads on the same CPU, then converts cycles to usage.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptHandlerElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceThreadElement;
import com.alrarix.tools.utils.nto.QNXProcessThread;

import java.util.ArrayList;

public class NeutrinoCPUUsageCacheProvider extends NeutrinoAbstractCacheProvider {
	/**
	 * Held as the only entry of an element's list. last_running and cpu are -1 while the element
	 * is not counted as running.
	 */
	public class usage_cache {
		public long cycles = 0;
		public double usage = 0;
		public long last_running = -1;
		public int cpu = -1;
	}
	public NeutrinoCPUUsageCacheProvider() {
	}

	public void cacheEvent(TraceEvent event) {
		usage_cache uc = null;
		int event_class, event_code;
		ArrayList	lst;
		
		if (event.cycle < fCachedStartCycle) return;
		if (event.cycle > fCachedEndCycle) return;
		event_class = event.getEventClass();
		event_code = event.getEventCode();
		switch (event_class) {
		case 4:
			if (!QNXProcessThread.validState(event_code)) return;
			//$FALL-THROUGH$
		case 3:
			ITraceElement owner = event.getOwner();
			lst = getElementCache(owner).list;
			
			// Relies on startCaching having seeded this owner's list, which it does only for
			// threads, interrupts and interrupt handlers.
			uc = (usage_cache)lst.get(0);
			
			if (uc.last_running != -1) {
				// Example: an element running since cycle 1000 gains 400 cycles from an event at
				// cycle 1400.
				uc.cycles += event.cycle - uc.last_running;	
				// Deal with any interrupt handler that may have been running
				if ((event_class == 3) && (event_code == 2)) {
					adjustAllThreads(uc.last_running, event.cycle, uc.cpu);
				}
			}
			
			// Only these class and code pairs open a new running span; any other event closes the
			// span.
			if (((event_class == 4) && (event_code == 1)) || 
				((event_class == 3) && ((event_code == 1) || (event_code == 3)))) { 
				uc.last_running = event.cycle;
				uc.cpu = event.getCPU();
			}
			else {
				uc.last_running = -1;
				uc.cpu = -1;
			}
		}
		
	}
	
	// Adjust all threads that were running between start_cycle and end_cycle on
	// the specified cpu.
	public void adjustAllThreads(long start_cycle, long end_cycle, int cpu) {
		// Only threads marked running on the given CPU lose the span. Example: an interrupt from
		// 500 to 520 on CPU 1 takes 20 cycles off each such thread, whose own span later adds them
		// back, so the net effect excludes them.
		ITraceElement[] elements = fEventAccessor.getEventProvider().getTraceElementManager().getAllElements();
		if (elements == null) return;
		
		ArrayList	lst;
		usage_cache	last_uc;
		
		for (int i = 0; i < elements.length; i++) {
			if (!(elements[i] instanceof TraceThreadElement)) continue;
			
			lst = getElementCache(elements[i]).list;
			
			if ((lst == null) || (lst.size() < 1)) continue;
				
			last_uc = (usage_cache) lst.get(0);
			if ((last_uc.last_running == -1) || (last_uc.cpu != cpu)) continue;
			
			last_uc.cycles -= (end_cycle - start_cycle);
		}
	}

	public void stopCaching() {
		ITraceElement[] elements = fEventAccessor.getEventProvider().getTraceElementManager().getAllElements();
		if (elements == null) return;
		
		ArrayList	lst;
		usage_cache	last_uc;
		int			i;
		
		// Do all of the interrupts first
		for (i = 0; i < elements.length; i++) {
			if (!(elements[i] instanceof TraceInterruptElement)) continue;
			
			lst = getElementCache(elements[i]).list;
			
			if ((lst == null) || (lst.size() < 1)) continue;
				
			last_uc = (usage_cache) lst.get(0);
			if (last_uc.last_running == -1) continue;
			
			// An interrupt still running at the range end is charged up to fCachedEndCycle, and
			// the same span is removed from threads on its CPU.
			last_uc.cycles += (fCachedEndCycle - last_uc.last_running);
			adjustAllThreads(last_uc.last_running, fCachedEndCycle, last_uc.cpu);
			
		}

		// Now all of the rest
		for (i = 0; i < elements.length; i++) {
			if (elements[i] instanceof TraceInterruptElement) continue;
			lst = getElementCache(elements[i]).list;
			
			if ((lst == null) || (lst.size() < 1)) continue;
				
			last_uc = (usage_cache) lst.get(0);
			if (last_uc.last_running == -1) continue;
			
			// Every other element with a seeded list that is still running is closed at the range
			// end in the same way.
			last_uc.cycles += (fCachedEndCycle - last_uc.last_running);
		}
			
		// Turn the accumulated cycles into usage percentages
		for (i = 0; i < elements.length; i++) {
			lst = getElementCache(elements[i]).list;
			
			if ((lst == null) || (lst.size() < 1)) continue;
			
			last_uc = (usage_cache) lst.get(0);
			last_uc.usage = makeUsage(last_uc.cycles);
		}
		super.stopCaching();
	}
	
	public void startCaching(long startCycle, long endCycle) {
		ITraceElement[] elements = fEventAccessor.getEventProvider().getTraceElementManager().getAllElements();
		ArrayList	lst;
		usage_cache uc;
		
		super.startCaching(startCycle, endCycle);
		for (int i = 0; i < elements.length; i++) {
			if (elements[i] instanceof TraceThreadElement ||
				elements[i] instanceof TraceInterruptElement ||
				elements[i] instanceof TraceInterruptHandlerElement) {
				
				lst = new ArrayList();
				getElementCache(elements[i]).list = lst;
				
				uc = new usage_cache();
				// State 1 means running at the range start, so the span opens at fCachedStartCycle
				// on the CPU the accessor reports.
				if (fEventAccessor.getInitialState(elements[i]) == 1) {
					uc.last_running = fCachedStartCycle;
					uc.cpu = fEventAccessor.getInitialCPU(elements[i]);
				}
				lst.add(uc);
			}
		}
	}
	
	private double makeUsage(long cycles) {
		// Spreads the share over all CPUs. Example: a range of 0..1000 with 2 CPUs and 500 cycles
		// gives 500*100/1000/2 = 25.0. The multiplication by 100 is done in long arithmetic.
		return (double)(cycles * 100)/(fCachedEndCycle - fCachedStartCycle)/fEventAccessor.getEventProvider().getCPUCount();		
	}
}
