package com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders;

import com.google.common.collect.Maps;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;

import java.util.Arrays;
import java.util.Map;

/**
 * Per-CPU cycle totals for one slice of the trace, split by offline status, by actual and
 * requested frequency, and by actual and requested sleep state.
 */
public class NeutrinoCPUStateStatistics {

	/**
	 * An array indexed by CPU holding the number of cycles spent offline
	 */
	public long[] offlineCycles;
	
	/**
	 * A list of maps that are indexed by CPU and frequency, with the value being number of
	 * cycles spent at each frequency
	 */
	@SuppressWarnings("unchecked")
	public Map<Integer, Long>[] actualFrequencies;
	@SuppressWarnings("unchecked")
	public Map<Integer, Long>[] requestedFrequencies;
	
	/**
	 * A list of maps that are indexed by CPU and sleep state identifying number of
	 * cycles spent at each sleep state
	 */
	@SuppressWarnings("unchecked")
	public Map<Integer, Long>[] actualSleepStates;
	@SuppressWarnings("unchecked")
	public Map<Integer, Long>[] requestedSleepStates;
	
	/**
	 * A constructor. User should specify how many processors are involved in this 
	 * trace
	 * @param cpuCount
	 */
	@SuppressWarnings("unchecked")
	public NeutrinoCPUStateStatistics(int cpuCount) {
		// Every array has cpuCount entries, so add and getCPUCycles accept cpu only in
		// 0..cpuCount-1.
		offlineCycles = new long[cpuCount];
		actualFrequencies = new Map[cpuCount];
		for (int i=0 ; i<actualFrequencies.length ; i++) {
			actualFrequencies[i] = Maps.newHashMap();
		}
		requestedFrequencies = new Map[cpuCount];
		for (int i=0 ; i<requestedFrequencies.length ; i++) {
			requestedFrequencies[i] = Maps.newHashMap();
		}
		actualSleepStates = new Map[cpuCount];
		for (int i=0 ; i<actualSleepStates.length ; i++) {
			actualSleepStates[i] = Maps.newHashMap();
		}
		requestedSleepStates = new Map[cpuCount];
		for (int i=0 ; i<requestedSleepStates.length ; i++) {
			requestedSleepStates[i] = Maps.newHashMap();
		}
		clear();
	}
	
	/**
	 * Adds <code>cycles</code> count to their corresponding <code>CPUState</code>
	 * for given <code>cpu</code>
	 * 
	 * @param cpu
	 * @param cycles
	 * @param state
	 */
	public void add(int cpu, long cycles, AbstractEventAccessor.CPUState state) {
		// Offline cycles are counted here and also in all four maps below, so each map's values
		// sum to every cycle added for that CPU.
		if (state.offline) {
			offlineCycles[cpu] += cycles; 
		}
		// The first cycles for a key start its total; later ones add to it. Example: adding 100
		// and then 50 cycles at frequency 800 leaves {800=150}.
		Long currentCyclesAtFrequency = actualFrequencies[cpu].get(state.actualFrequency);
		currentCyclesAtFrequency = currentCyclesAtFrequency == null ? cycles : currentCyclesAtFrequency.longValue() + cycles;
		actualFrequencies[cpu].put(state.actualFrequency, currentCyclesAtFrequency);
		currentCyclesAtFrequency = requestedFrequencies[cpu].get(state.requestedFrequency);
		currentCyclesAtFrequency = currentCyclesAtFrequency == null ? cycles : currentCyclesAtFrequency.longValue() + cycles;
		requestedFrequencies[cpu].put(state.requestedFrequency, currentCyclesAtFrequency);
		currentCyclesAtFrequency = actualSleepStates[cpu].get(state.actualSleepState);
		currentCyclesAtFrequency = currentCyclesAtFrequency == null ? cycles : currentCyclesAtFrequency.longValue() + cycles;
		actualSleepStates[cpu].put(state.actualSleepState, currentCyclesAtFrequency);
		currentCyclesAtFrequency = requestedSleepStates[cpu].get(state.requestedSleepState);
		currentCyclesAtFrequency = currentCyclesAtFrequency == null ? cycles : currentCyclesAtFrequency.longValue() + cycles;
		requestedSleepStates[cpu].put(state.requestedSleepState, currentCyclesAtFrequency);
	}
	
	/**
	 * Resets the offline cycle counters of this <code>NeutrinoCPUStateStatistics</code>
	 */
	public void clear() {
		// Only the offline counters are reset; the four maps keep their totals.
		Arrays.fill(offlineCycles, 0);
	}
	
	/**
	 * Returns the number of cycles the given <code>cpu</code> spent offline
	 * @param cpu
	 * @return offline cycles of the cpu
	 */
	public long getCPUCycles(int cpu) {
		return offlineCycles[cpu];
	}
}
