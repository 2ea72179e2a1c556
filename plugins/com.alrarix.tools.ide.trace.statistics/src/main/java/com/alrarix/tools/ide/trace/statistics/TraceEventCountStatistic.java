package com.alrarix.tools.ide.trace.statistics;

/**
 * This class represents the collected information for a trace event in an event provider.
 * 
 *
 */
public class TraceEventCountStatistic {

	/**
	 * Start and end counts are kept apart so callers can compare them. Durations come only from a
	 * start followed by an end.
	 */
	long fNumStartEvents;
	long fNumEndEvents;
	
	// used for duration information
	long fMaxDuration;
	long fMaxDurationStart;
	long fMaxDurationEnd;
	long fMinDuration;
	long fMinDurationStart;
	long fMinDurationEnd;
	/**
	 * fAvgNumElements counts completed durations. Zero also marks min and max as not yet set.
	 */
	long fAvgDurationSum;
	long fAvgNumElements;
	/**
	 * Cycle of the most recent start, meaningful only while fHaveStart is true.
	 */
	long fLastStart;
	
	boolean fHaveStart;
	
	/**
	 * Constructor for creating Trace Event Statistic objects.  
	 */
	public TraceEventCountStatistic()
	{
		// initialize all fields to zero on allocation of this object
		fNumStartEvents = 0;
		fNumEndEvents = 0;
		
		// duration information
		fMaxDuration = 0;
		fMaxDurationStart = 0;
		fMaxDurationEnd = 0;
		fMinDuration = 0;
		fMinDurationStart = 0;
		fMinDurationEnd = 0;

		fAvgDurationSum = 0;
		fAvgNumElements = 0;

		
		fHaveStart = false;
		
	}
	
	/**
	 * Basic statistical collection of events is performed here.  The addition of this event will allow for 
	 * 			statistic balance checks, and duration information updates.
	 * 
	 * @param when The cycle time of the event
	 * @param start Designates if the event is a start event
	 */
	public void logEvent(long when, boolean start)
	{
		logEvent(when, start, true);
	}


	/**
	 * Basic statistical collection of events is performed here.  The addition of this event will allow for 
	 * 			statistic balance checks, and duration information updates.
	 * 
	 * @param when The cycle time of the event
	 * @param start Designates if the event is a start event
	 * @param duration Set to true if duration information is to be updated
	 */
	public void logEvent(long when, boolean start, boolean duration)
	{
		long delta;
		
		// increment up the events in this method
		if(start){
			// start event here
			fNumStartEvents++;
		} else {
			// end event here
			fNumEndEvents++;
		}
		
		// Only one start is open at a time, so a second start replaces the first. An end with no
		// open start is counted but adds no duration. For example, a start at 100 and an end at
		// 250 give a delta of 150.
		if(start){
			fHaveStart = true;
			fLastStart = when;
		} else if (duration && fHaveStart){
			fHaveStart=false;

			// duration stuff here
			delta = when - fLastStart;
			
			// taken when checking for first element or when a value is greater than the current max
			if ((fAvgNumElements == 0) || (fMaxDuration < delta)){
				fMaxDuration = delta;
				fMaxDurationStart = fLastStart;
				fMaxDurationEnd = when;
			}
		
			if ((fAvgNumElements == 0) || (fMinDuration > delta)){
				fMinDuration = delta;
				fMinDurationStart = fLastStart;
				fMinDurationEnd = when;
			}
			
			fAvgDurationSum += delta;
			fAvgNumElements++;
			
		}
		
	}


	/**
	 * Convenience method for adding two statistics objects together.  This method will sum the "outside" 
	 * 			statistics with this object.
	 * 
	 * @param outside the statistics object to add to this one
	 */
	public void addStatistics(TraceEventCountStatistic outside)
	{
		// variable initialization
		long count;
		
		// add the start and end counts together from outside statistics
		fNumStartEvents += outside.getStartEventCount();
		fNumEndEvents += outside.getEndEventCount();
		
		// if the event statistics don't have any counted durations, there is no need to do any further work here
		if ((count = outside.getAverageCount()) != 0){
			long newvalue;
			// with no durations of its own, this object takes the outside extremes
			boolean empty = (fAvgNumElements == 0);
			
			fAvgNumElements += count;
			fAvgDurationSum += outside.getTotalDuration();

			newvalue = outside.getMaxDuration();
			if(empty || newvalue > fMaxDuration){
				fMaxDuration = newvalue;
				fMaxDurationStart = outside.getMaxDurationStart();
				fMaxDurationEnd = outside.getMaxDurationEnd();
			}

			newvalue = outside.getMinDuration();
			if(empty || newvalue < fMinDuration){
				fMinDuration = newvalue;
				fMinDurationStart = outside.getMinDurationStart();
				fMinDurationEnd = outside.getMinDurationEnd();
			}
		}
	}
	
	/**
	 * Convenience method for determining if the event statistic object has duration information. 
	 * @return Returns true if the object has duration information
	 */
	public boolean hasDuration()
	{
		if(fAvgNumElements > 0){
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * True when at least one end event was counted.
	 */
	public boolean hasExitCount()
	{
		if(fNumEndEvents != 0){
			return true;
		} else {
			return false;
		}
	}
	
	public long getMaxDuration()
	{
		return fMaxDuration;
	}
	
	public long getMaxDurationStart()
	{
		return fMaxDurationStart;
	}

	public long getMaxDurationEnd()
	{
		return fMaxDurationEnd;
	}
	
	public long getMinDuration()
	{
		return fMinDuration;
	}
	
	public long getMinDurationStart()
	{
		return fMinDurationStart;
	}
	
	public long getMinDurationEnd()
	{
		return fMinDurationEnd;
	}
	
	public long getTotalDuration()
	{
		return fAvgDurationSum;
	}
	
	public double getAvgDuration()
	{
		if(fAvgNumElements == 0){
			return 0;
		} else {
			// For example, durations of 100, 150 and 200 give a sum of 450 over 3, which is 150.0.
			return ((double)(fAvgDurationSum) / (double)fAvgNumElements);
		}
	}

	public long getStartEventCount()
	{
		return fNumStartEvents;
	}
	
	public long getEndEventCount()
	{
		return fNumEndEvents;
	}

	public long getAverageCount()
	{
		return fAvgNumElements;
	}
	

}
