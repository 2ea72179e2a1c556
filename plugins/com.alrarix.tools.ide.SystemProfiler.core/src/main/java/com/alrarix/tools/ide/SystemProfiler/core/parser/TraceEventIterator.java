package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceElementFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceEventFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilter;

import java.util.Iterator;

/**
 * Walks provider events by index within a cycle range, skipping events the filter rejects. remove
 * does nothing.
 */
public class TraceEventIterator implements Iterator 
{	
	ITraceEventProvider fEventProvider;
	long fStartCycle;
	long fEndCycle;
	TraceEvent fNextEvent;
	long fNextIndex;
	ITraceFilter fEventFilter;
	
	public TraceEventIterator(ITraceEventProvider provider)
	{
		this(provider, provider.getStartCycle(), provider.getEndCycle());
	}
		
	public TraceEventIterator(ITraceEventProvider provider, long startcycle, long endcycle)
	{
		this(provider, startcycle, endcycle, (ITraceFilter)null);
	}
	
	public TraceEventIterator(final ITraceEventProvider provider, 
			                  long startcycle, long endcycle,  
			                  final ITraceEventFilter eventFilter)
	{
	    // Adapts an event filter to a TraceFilter for the general constructor.
	    this(provider,
	         startcycle,
	         endcycle,
			 new TraceFilter()
			 {
			     public boolean select(TraceEvent event)
			         { return eventFilter.select(event); }
			 });
	}
	
	public TraceEventIterator(ITraceEventProvider provider, 
                        	long startcycle, long endcycle,  
                        	final ITraceElementFilter elementFilter)
	{
	    this(provider,
	         startcycle,
	         endcycle,
			 new TraceFilter()
			 {
			     public boolean select(ITraceElement element)
			         { return elementFilter.select(element); }
			 });
	}
	
	/**
	 * The range is clamped to the provider's own start and end cycles.
	 */
	public TraceEventIterator(ITraceEventProvider provider, 
			long startcycle, long endcycle,  
			ITraceFilter filter)
	{
		// correct for any framing of the event stream
		fStartCycle = Math.max(provider.getStartCycle(), startcycle);
		fEndCycle = Math.min(provider.getEndCycle(), endcycle);
		fEventProvider = provider;
		fEventFilter = filter;
		fNextEvent = provider.getEventByCycle(fStartCycle);
		if(fNextEvent == null)
			return ;
                fNextIndex = fNextEvent.getIndex();
                // The event found by cycle may lie before the start. If so, or if the filter
                // rejects it, iteration begins at the following index.
                if(fNextEvent.getCycle() < fStartCycle)
			++fNextIndex;
		else
		{
			// if we have an event at the head and it is not in the filter, we have
			// to toss it away and advance it by an extra event
			if((filter != null) && !filter.selectFullEvent(fNextEvent))
				++fNextIndex;
		}
		// Only the index is kept; hasNext and next fetch the event again and check it against
		// the end cycle, which the event found by cycle may lie beyond.
		fNextEvent = null;
	}

	/* (non-Javadoc)
	 * @see java.util.Iterator#hasNext()
	 */
	public boolean hasNext()
	{
		// The cached event is valid while its index equals fNextIndex. Otherwise the scan moves
		// forward, stopping at the first accepted event within fEndCycle, or returning false at a
		// null event or one past the end.
		if((fNextEvent != null) && (fNextEvent.getIndex() == fNextIndex))
			return true;
		while(true)
		{
			fNextEvent = fEventProvider.getEventByIndex(fNextIndex);
			if((fNextEvent != null) &&
					 (fNextEvent.getCycle() <= fEndCycle))
			{
				if(fEventFilter != null)
				{
					if(fEventFilter.selectFullEvent(fNextEvent))
					    break;
					fNextIndex++;
				}
				else
					break;				
			}
			else
			{
				fNextEvent = null;
				return false;
			}
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see java.util.Iterator#next()
	 */
	public Object next() 
	{
		// hasNext leaves us legit items
		if((fNextEvent != null) && (fNextEvent.getIndex() == fNextIndex))
		{
			fNextIndex++;
			return fNextEvent;
		}
		TraceEvent ev;
		while(true)
		{
			// Post-increment, so a rejected event is never fetched again.
			ev = fEventProvider.getEventByIndex(fNextIndex++);
			if((ev == null) ||
					(ev.getCycle() > fEndCycle))
			{
				fNextEvent = null;
				// Exhaustion returns null rather than throwing, and callers check for null.
				return null;
			}
			if(fEventFilter != null)
			{
				if(fEventFilter.selectFullEvent(ev))
					break;
			}
			else
				break;
		}
		return ev;
	}

	/* (non-Javadoc)
	 * @see java.util.Iterator#remove()
	 */
	public void remove() 
	{
	}
}
