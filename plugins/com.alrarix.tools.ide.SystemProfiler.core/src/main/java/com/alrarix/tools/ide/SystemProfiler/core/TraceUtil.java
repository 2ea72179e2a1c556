/*
 * Converts between cycle counts and nanoseconds at a cycles-per-second rate, optionally taken from
 * an ITraceEventProvider and measured from its start cycle.
 */
package com.alrarix.tools.ide.SystemProfiler.core;

public class TraceUtil {
	public static long cycle2ns( long cycle, long hz ) {
		// The division is done in double before truncating, so 1500 cycles at 1000000000 hz give
		// 1500 ns, not zero.
		return (long)( (double)cycle / (double)hz * 1000000000.0);
	}

	public static long cycle2ns( long cycle, ITraceEventProvider np ) {
		return cycle2ns(cycle,np,false);
	}
	public static long cycle2ns( long cycle, ITraceEventProvider np, boolean normalize ) {
		long hz = np.getCyclesPerSecond();
		if ( normalize ) {
			cycle -= np.getStartCycle(); 
		}
		return (long)( (double)cycle / (double)hz * 1000000000.0 );
	}
	
	public static long ns2cycle(long ns, ITraceEventProvider np, boolean normalize ) {
		long hz = np.getCyclesPerSecond();
		long cycle = (long)( (double)ns * (double)hz / 1000000000.0 );
		if ( normalize ) {
			cycle += np.getStartCycle(); 
		}
		return cycle;
	}
}
