package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ITimeRangeSelection;

import java.util.ArrayList;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.model.WorkbenchContentProvider;

/**
 * Fills a TableViewer with up to max_events events from start_index on. An event is skipped if its
 * owner or the event itself fails the filter. Filling runs either synchronously or on a background
 * thread that adds rows one by one.
 */
public class TraceEventRangeContentProvider extends WorkbenchContentProvider
{
	ITraceFilter		traceFilters;
	ITraceEventProvider	event_provider;
	ITimeRangeSelection	trs;
	TableViewer			tviewer;
	boolean				threaded_fill;
	
	int			max_events;
	long		start_index = 0;
	long		end_index = 0;
	
	Thread filler_thread;

	/** Constructor.
	 * @param max_events
	 * @param threaded_fill
	 */
	public TraceEventRangeContentProvider( int max_events, boolean threaded_fill )
	{
		this.threaded_fill = threaded_fill;
		this.max_events = max_events;
	}

	/** @see IContentProvider#dispose()
	 */
	public void dispose()
	{
	}

	/** @see IContentProvider#inputChanged(Viewer, Object, Object)
	 */
	public void inputChanged( Viewer viewer, Object oldinput, Object newinput )
	{
		// The viewer must be a TableViewer. The index range resets on every input change.
		tviewer				= (TableViewer)viewer;
		event_provider		= null;
		end_index			= 0;
		start_index			= 0;
		
		if ( newinput instanceof ITraceEventProvider )
			event_provider = (ITraceEventProvider) newinput;
	}

	/*
	   The primary function of getElements() is to
	   return an array of elements. It may also perform
	   filling in other related fields in the content
	   provider.
	*/
	public Object[] getElements( Object input )
	{
		if ( event_provider == null )
		{
			return new Object[0];
		}

		// Threaded mode returns an empty array at once, and rows arrive later through tviewer.add.
		if ( threaded_fill )
		{
			// The interrupt ends the old filler's loop at its next check. Its queued adds are
			// dropped because filler_thread no longer equals it.
			if ( filler_thread != null )
				filler_thread.interrupt();
			filler_thread = new Thread( new ContentFillerThread(), "LogView Filler" );
			filler_thread.start();
			return new Object[0];
		}

		ContentFillerThread cft = new ContentFillerThread();
		return cft.getElements( true );
	}

	class ContentFillerThread implements Runnable
	{
		Object[] getElements( boolean return_values )
		{
			// Kept so each queued UI update can check whether this filler is still the current
			// one.
			Thread my_thread		= Thread.currentThread();
			int count				= 0;
			int eindex				= (int)start_index;
			ArrayList outputElements = new ArrayList();

			// Only accepted events count. The loop ends at max_events, on an interrupt, or when
			// the provider returns null.
			for ( ; count < max_events && !Thread.interrupted(); )
			{
				final TraceEvent traceEvent;
				
				traceEvent = event_provider.getEventByIndex( eindex++ );

				if ( traceEvent == null )
					break;

				if ( traceFilters != null 
					&&
					(
					// Items whose owner fails the filter are rejected.
					// Items which DO NOT pass their filter test are rejected.
					( traceEvent.getOwner() != null && !traceFilters.select( traceEvent.getOwner() ))
					||
					!traceFilters.select( traceEvent )
					)
					)
					continue;
				
				if ( return_values )
					outputElements.add( traceEvent );
				count++;
				// end_index follows the last accepted event; the threaded fill updates it on the UI
				// thread.
				if ( return_values )
					end_index = traceEvent.event_index;
				// In synchronous mode my_thread is the calling thread, not filler_thread, so this
				// add is skipped and the returned array supplies the rows.
				SWTSync.run( tviewer.getControl(), new Runnable() {
					public void run()
					{
						if ( my_thread.equals( filler_thread ))
						{
							end_index = traceEvent.event_index;
							tviewer.add( traceEvent );
						}
					}
				} );
			}
			return outputElements.toArray();
		}

		public void run()
		{
			getElements( false );
		}
	}

	/** Set the filtering (selection) of the event content provider.
	 * @param filters
	 */
	public void setTraceFilter( ITraceFilter filters )
	{
		traceFilters = filters;
	}
	
	
	/** Set the maximum number of elements to return in getElements.
	 * This 'max_events' value turns into an upper bound for range
	 * based accesses.
	 * @param max
	 */
	public void setMaxElements( int max )
	{
		max_events = max;
	}
	

	/** Fetch more events into the Viewer.
	 * Each added event replaces an already existing item.
	 * @param eventNumber eventnumber to start at
	 * @param numEvents number of events to add/remove
	 * @param forward how the indexing should happen :
	 * <ul>
	 * <li> true implies start at current <b>end</b> and overwrite from start.
	 * <li> false implies start at current <b>start</b> and overwrite from end.
	 * </ul>
	 */
	public void moreEvents( long eventNumber, int numEvents, boolean forward )
	{
		if ( event_provider == null )
		{
			return;
		}

		// Each accepted event replaces one row. Forward mode always removes the top row. Backward
		// mode removes the row at the index taken before the loop, and the event index walks
		// downward.
		int nukeIndex;
		int incr;
		
		if ( forward )
		{
			nukeIndex = 0;
			incr = 1;
		}
		else
		{
			// Each pass removes one row and adds one, so the row count and this index stay valid.
			nukeIndex = tviewer.getTable().getItemCount()-1;
			incr = -1;
		}
		
		while ( numEvents > 0 )
		{
			TraceEvent eventIn;
				
			eventIn = event_provider.getEventByIndex( eventNumber );

			if ( eventIn == null )
				break;
			eventNumber += incr;
			
			if ( traceFilters != null
				&&
				(
				// Items whose owner fails the filter are rejected.
				// Items which DO NOT pass their filter test are rejected.
				( eventIn.getOwner() != null && !traceFilters.select( eventIn.getOwner() ))
				||
				!traceFilters.select( eventIn )
				)
				)
				continue;
			// Rejected events do not use up numEvents.
			numEvents--;

			TraceEvent eventOut = (TraceEvent)tviewer.getElementAt( nukeIndex );

			tviewer.remove( eventOut );
			if ( forward )
				tviewer.add( eventIn );
			else
				tviewer.insert( eventIn, 0 );
		}
		
		
		// The table must hold at least one row here.
		start_index = ((TraceEvent)tviewer.getElementAt( 0 )).event_index;
		end_index = ((TraceEvent)tviewer.getElementAt( tviewer.getTable().getItemCount()-1 )).event_index;
	}
	
	/** Set the event cycle range (given by top and bottom viewer).
	 * @param start start cycle.
	 * @param end end of range(cycle).
	 * @param highlight - cycle to highlight (currently ignored).
	 */
	public void setEventCycleRange( long start, long end, long highlight )
	{
		if ( event_provider == null )
		{
			return;
		}

		if ( setIndexes( start, end, true ) )
			tviewer.refresh();
	}


	/** The real or 'adjusted' start event index.
	 * This returns the currently computed event range.
	 * This value is sometimes assigned using {@link #setEventCycleRange(long,long,long)},
	 * and will have event indices of the first and last events within the given range.
	 * @return The index of the first event that will be displayed.
	 */
	public long getStartEventIndex()
	{
		return start_index;
	}
	
	/** The real or 'adjusted' end event index.
	 * This returns the currently computed event range.
	 * This value is sometimes assigned using {@link #setEventCycleRange(long,long,long)},
	 * and will have event indices of the first and last events within the given range.
	 * @return The index of the last event that will be displayed.
	 */
	public long getEndEventIndex()
	{
		return end_index;
	}
	
	/** Internal use only.
	 * @param start
	 * @param end
	 * @param iscycle
	 * @return true if start or end adjusted
	 */
	private boolean setIndexes( long start, long end, boolean iscycle )
	{
		// Cycles become event indices. A missing start event maps to index 0, and a missing end
		// maps to no upper bound.
		if ( iscycle )
		{
			TraceEvent ev;
			
			ev = event_provider.getEventByCycle( start );
			start = ev == null ? 0 : ev.event_index;

			ev = event_provider.getEventByCycle( end );
			end = ev == null ? Long.MAX_VALUE : ev.event_index;
		}
		
		// A start already inside the current range leaves the range unchanged and skips the
		// refresh.
		if ( start >=start_index && start <= end_index )
			return false;
		
		// A narrow range is widened, then clamped to max_events. With max_events 100, start 500
		// and end 520, it becomes 450..620, then 450..550.
		if ( (end-start) < max_events )
		{
			start = Math.max( start - max_events/2, 0 );
			end = end + max_events;
		}
		
		if ( (end-start) > max_events )
			end = start + max_events;
		
		start_index = start;
		end_index = end;
		return true;
	}
}
