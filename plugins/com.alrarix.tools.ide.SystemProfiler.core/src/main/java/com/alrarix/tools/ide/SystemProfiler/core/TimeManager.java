package com.alrarix.tools.ide.SystemProfiler.core;

import java.util.Date;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.QualifiedName;

/**
 * Turns trace cycles into absolute epoch nanoseconds: the log start date plus the cycle's offset
 * from cycle2ns.
 */
public class TimeManager {

	static final String QUALIFIER= "com.alrarix.tools.ide.SP.time"; //$NON-NLS-1$

	/**
	 * Persistent resource property holding the log start as decimal epoch nanoseconds.
	 */
	static final QualifiedName QN_INPUT_EPOCHNS = new QualifiedName(QUALIFIER, "epochns"); //$NON-NLS-1$
	ITraceEventProvider fEventProvider;
	HRDate fStartDate; 
	
	/**
	 * Represents time as a {Date, NanoSecond} pair 
	 * The Date holds time up to milliseconds, and extra nanosecond accuracy
	 * is provided by the nano second offset  
	 *
	 */
	public static final class HRDate {
		Date fDate;
		long fExtraNS;
		
		public HRDate(Date date, long extraNS) {
			fDate = date;
			fExtraNS = extraNS;
		}
		
		public long getExtraNanoSeconds() {
			return fExtraNS;  
		}
		public Date getDate() {
			return fDate;  
		}
		/**
		 * Returns the time as epoch nano seconds
		 * @return time in epoch nanoseconds
		 */
		public long getEpochNS() {
			// Milliseconds scaled to nanoseconds plus the remainder: 1500 ms with 250 extra ns
			// gives 1500000250.
			return fDate.getTime() * 1000000 + fExtraNS;  	
		}
	}
	
	public TimeManager(ITraceEventProvider provider) {
		fEventProvider = provider;
		// Defaults to epoch 0, so absolute positions equal in-log positions until a start is set.
		fStartDate = new HRDate (
				new Date(0),
				0);
	}
		
	public void setLogStart(Date date) {
		fStartDate = new HRDate(date, 0);		
	}
	
	public void setLogStart(HRDate date) {
		fStartDate = date;		
	}
	
	/**
	 * Returns the starting date for the log excluding 
	 * any offset to each event that indicates time within 
	 * the trace
	 */
	public HRDate getStartDate() {
		return fStartDate;
	}

	/**
	 * Returns the absolute time for the specified trace event in epoch
	 * nano seconds
	 * @param ev the trace event
	 */
	public long getAbsoluteNanoSecondPosition(TraceEvent ev) {
		return getAbsoluteNanoSecondPosition(ev.getCycle());
	}
	
	/**
	 * Returns the absolute time for the specified cycle point in units of epoch
	 * nano seconds 
	 * @param cycle the cycle event
	 */
	public long getAbsoluteNanoSecondPosition(long cycle) {
		// Uses the three-argument cycle2ns with true, as getNanoSecondPosition does, unlike
		// convertToNanoSeconds.
		long epochns = fStartDate.getEpochNS();
		long logstartns = getNanoSecondPosition(cycle);
		return epochns + logstartns;
	}
	
	/**
	 * Returns the absolute time for the specified trace event 
	 * @param ev the trace event
	 */
	public HRDate getAbsoluteHRDate(TraceEvent ev) {
		return getAbsoluteHRDate(ev.getCycle());
	}
	
	/**
	 * Returns the absolute time for the specified cycle point. 
	 * @param cycle the cycle event
	 */
	public HRDate getAbsoluteHRDate(long cycle) {
		// Splits into milliseconds and leftover nanoseconds: 1500000250 gives 1500 ms and 250 ns.
		// Java division truncates toward zero, so a negative total leaves a negative remainder.
		long epochns = getAbsoluteNanoSecondPosition(cycle);
		long epochms = epochns/1000000;
		epochns -= (epochms * 1000000);
		Date date = new Date(epochms);
		return new HRDate(date, epochns);
	}
	
	/**
	 * Returns a nanosecond time for the specified trace event within the
	 * trace log excluding the absolute time of trace log start. 
	 * 
	 * @param ev the trace event
	 */
	public long getNanoSecondPosition(TraceEvent ev) {
		return TraceUtil.cycle2ns(ev.getCycle(), fEventProvider, true);  
	}

	/**
	 * Returns a nanosecond time for the specified cycle event within the
	 * trace log excluding the absolute time of trace log start. 
	 * 
	 * @param cycle the cycle event
	 */
	public long getNanoSecondPosition(long cycle) {
		return TraceUtil.cycle2ns(cycle, fEventProvider, true);  
	}

	/**
	 * Converts cycles to time in nano seconds
	 * @param cycle the cycle value
	 * @return the time in nano seconds
	 */
	public long  convertToNanoSeconds(long cycle) {
		return TraceUtil.cycle2ns(cycle, fEventProvider);
	}
	
	/**
	 * A null date clears the property. Failures to write are swallowed.
	 */
	public static void setLogStartTime(IResource resource, HRDate hrdate) {
		if (hrdate == null) {
				try {
					resource.setPersistentProperty(QN_INPUT_EPOCHNS, null);
				} catch (Exception ex) {
					// just ignore for now
				}
		}
		else {
			long epochns = hrdate.getDate().getTime() * 1000000 + hrdate.getExtraNanoSeconds();
			try {
				resource.setPersistentProperty(QN_INPUT_EPOCHNS, Long.toString(epochns));
			} catch (Exception ex) {
				// just ignore for now
			}
		}					
	}
	
	/**
	 * Returns null when the property is missing, is not a number or cannot be read.
	 */
	public static HRDate getLogStartTime (IResource resource) {
		long epochns;
		try {
			String type = resource.getPersistentProperty(QN_INPUT_EPOCHNS);
			epochns = Long.parseLong(type);
		} catch (Exception ex) {
			// just ignore for now
			return null;
		}
		long epochms = epochns/1000000;
		epochns -= (epochms * 1000000);
		return new HRDate (new Date(epochms), epochns);		
	}
	
}
