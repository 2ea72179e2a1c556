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
 * Feeds a TableViewer a window of at most max_events trace events, from start_index onward, either
 * synchronously or from a background thread that adds rows as it finds them.
 */
public class TraceEventRangeContentProvider extends WorkbenchContentProvider {
	ITraceFilter traceFilters;
	ITraceEventProvider event_provider;
	ITimeRangeSelection trs;
	TableViewer tviewer;
	boolean threaded_fill;
	int max_events;
	long start_index=0;
	long end_index=0;
	Thread filler_thread;
	//
	//	Constructor
	public TraceEventRangeContentProvider(int max_events, boolean threaded_fill) {
		this.threaded_fill = threaded_fill;
		this.max_events= max_events;
	}
	//
	//	Dispose function
	public void dispose() {
	}
	//
	//	Set the new input
	public void inputChanged(Viewer viewer, Object oldinput, Object newinput) {
		// The viewer must be a TableViewer. Resetting the indexes makes the next fill start from
		// event 0.
		tviewer = (TableViewer)viewer;
		event_provider = null;
		end_index = 0;
		start_index = 0;
		if (newinput instanceof ITraceEventProvider) {
			event_provider = (ITraceEventProvider)newinput;
		}
	}
	//
	//	Return the array of elements inside the viewer
	public Object[] getElements(Object input) {
		if (event_provider == null) {
			return new Object[0];
		}
		//
		if (threaded_fill) {
			//	Create a new content filler thread for the table viewer to run in the background
			if (filler_thread != null) {
				filler_thread.interrupt();
			}
			filler_thread = new Thread(new ContentFillerThread(),"LogView Filler");
			filler_thread.start();
			// The threaded path returns nothing here; rows arrive later through tviewer.add.
			return new Object[0];
		} else {
			//	Fill it immediately and return the elements
			ContentFillerThread cft = new ContentFillerThread();
			return cft.getElements(true);
		}
	}
	//
	//	Set the filters for us to use
	public void setTraceFilter(ITraceFilter filters) {
		this.traceFilters = filters;
	}
	//
	//	Set the max number of elements we'll keep inside the viewer
	public void setMaxElements(int max) {
		this.max_events = max;
	}
	//
	/**
	 * Adds a specified number of events in the specified direction
	 * @param eventNumber
	 * @param numEvents
	 * @param forward
	 */
	public void moreEvents(long eventNumber,int numEvents,boolean forward) {
		if (event_provider == null) {
			return;
		}
		TraceEvent eventIn;
		TraceEvent eventOut;
		int nukeIndex;
		int incr;
		//
		if (forward) {
			// Scrolling forward drops the first row and appends. Scrolling backward drops the last
			// row.
			nukeIndex = 0;
			incr = 1;
		} else {
			nukeIndex = tviewer.getTable().getItemCount()-1;
			incr = -1;
		}
		//
		while (numEvents > 0) {
			eventIn = event_provider.getEventByIndex(eventNumber);
			if (eventIn == null) {
				break;
			}
			eventNumber += incr;
			// Events rejected by the filter don't count toward numEvents, but the index still
			// advances past them.
			if (traceFilters==null || traceFilters.selectFullEvent(eventIn)) {
				numEvents--;
			} else {
				continue;
			}
			//	We have the next event, so add it and remove one of the other side
			eventOut = (TraceEvent)tviewer.getElementAt(nukeIndex);
			tviewer.remove(eventOut);
			if (forward) {
				tviewer.add(eventIn);
			} else {
				tviewer.insert(eventIn, 0);
			}
		}
		//	The start and end indexes may or may not have changed
		start_index = ((TraceEvent)tviewer.getElementAt(0)).getIndex();
		end_index = ((TraceEvent)tviewer.getElementAt(tviewer.getTable().getItemCount()-1)).getIndex();
	}

	/**
	 * Set the range of cycles that we wish to view
	 * @param start
	 * @param end
	 * @param highlight
	 */
	public void setEventCycleRange(long start,long end,long highlight) {
		if (event_provider == null) {
			return;
		}
		//	Update the indexes in here and if necessary, refresh the viewer
		if (setIndexes(start,end,true)) {
			tviewer.refresh();
		}
	}
	//
	//	Return the starting index we're letting the user see
	public long getStartEventIndex() {
		return start_index;
	}
	//
	//	Return the ending index we're letting the user see
	public long getEndEventIndex() {
		return end_index;
	}
	//
	//
	//	Helper function to set the start and end indexes to something sensible
	//	Return true if it changed anything, false if it didn't
	private boolean setIndexes(long start,long end,boolean iscycle) {
		//	What are the new indexes?
		if (iscycle) {
			// Cycles are mapped to event indexes. A missing start becomes 0 and a missing end
			// becomes Long.MAX_VALUE, which the clamp below cuts back to max_events.
			TraceEvent ev = event_provider.getEventByCycle(start);
			start = (ev==null?0:ev.getIndex());
			ev = event_provider.getEventByCycle(end);
			end = (ev==null?Long.MAX_VALUE:ev.getIndex());
		}
		//	If the new start lies inside the current range, don't refresh the viewer
		if (start >= start_index && start <= end_index) {
			return false;
		}
		//	They've changed so update our local start and end indices
		if (end-start < max_events) {
			//	Try to make it symmetrical...
			start = Math.max(start - (max_events/2), 0);
			end += max_events;
		}
		if (end-start > max_events) {
			//	Still too many...
			end = start + max_events;
		}
		//	Save them locally
		start_index = start;
		end_index = end;
		//
		return true;
	}
	//
	//	Threaded content filler.  Process all the events and add them to the
	//		viewer one by one, optionally returning the elements to the caller
	class ContentFillerThread implements Runnable {
		
		Object[] getElements(boolean return_values) {
			TraceEvent traceEvent = null;
			Thread my_thread = Thread.currentThread();
			int count = 0;
			// Narrowed to int, so the window start must fit in int range.
			int eindex = (int)start_index;
			ArrayList outputElements = new ArrayList();
			//	Keep pulling out events up to the maximum allowed in the view
			while (count < max_events) {
				if (Thread.interrupted()) {
					break;
				}
				//	
				traceEvent = event_provider.getEventByIndex(eindex++);
				if (traceEvent == null)
					break;
				if (traceFilters!=null) {
					if (traceEvent.getOwner()!=null&&!traceFilters.select(traceEvent.getOwner())) {
						continue;
					}
					if (!traceFilters.select(traceEvent)) {
						continue;
					}
				}
				//	If the caller wants the SYNCHRONOUS fill, then they'll pull out the values
				//		we're filling
				if (return_values) {
					outputElements.add(traceEvent);
				}
				//	Add it!
				count++;
				// end_index tracks the last event actually accepted, so the window end reflects
				// filtering. The threaded fill updates it on the UI thread.
				if (return_values) {
					end_index = traceEvent.getIndex();
				}
				final TraceEvent final_event = traceEvent;
				// Table changes are handed to SWTSync with the viewer's control. The thread check
				// inside keeps a superseded filler from adding rows.
				SWTSync.run(tviewer.getControl(), new Runnable() {
					public void run() {
						//	Only if we're still the fill thread bother adding it...
						if (my_thread.equals(filler_thread)) {
							end_index = final_event.getIndex();
							tviewer.add(final_event);
						}
					}
				});
			}
			//	Return the elements collected for the caller
			return outputElements.toArray();
		}
		
		public void run() {
			getElements(false);
		}
	}

}
