package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceEventFilter;

import java.util.Iterator;

/**
 * TraceEventIterator
 */
public class TraceEventIterator implements Iterator {

	ITraceEventProvider fEventProvider;
	long fStartCycle;
	long fEndCycle;
	TraceEvent fNextEvent;
	long fNextIndex;
	ITraceEventFilter fEventFilter;

	/**
	 * Constructor
	 */
	public TraceEventIterator(
		ITraceEventProvider provider) {
		this(
			provider,
			provider.getStartCycle(),
			provider.getEndCycle());
	}

	/**
	 * Constructor
	 */
	public TraceEventIterator(ITraceEventProvider provider, long startcycle, long endcycle) {
		this(
			provider,
			startcycle,
			endcycle,
			null);
	}

	/**
	 * Constructor
	 */
	public TraceEventIterator(
		ITraceEventProvider provider,
		long startcycle,
		long endcycle,
		ITraceEventFilter filter) {

		// The object is to produce an iterator for all events within the
		// specified cycles. When we get the first event, we compare it to
		// the start time and if it is less, we know what the event_index
		// should actually be corrected to. We use this index to search
		// to find the first entry in our filtered list.
		//
		// We also calculate the end cycle by making sure that we don't
		// iterate past the end of the provider's range.
		
		fStartCycle = Math.max(provider.getStartCycle(), startcycle);
		// Both bounds are clamped to the provider's range, and every event is checked against
		// fEndCycle before it is returned.
		fEndCycle = Math.min(provider.getEndCycle(), endcycle);
		
		fEventProvider = provider;
		fEventFilter = filter;
		
		// Here we get the first event in the provider which satisfies our 
		// start cycle.
		fNextEvent = provider.getEventByCycle(fStartCycle);
		// With no event at the start cycle, the iterator is left with no cached event.
		if (fNextEvent == null) {
			return;
		}
		// Set current index to the location of the event we got.
		fNextIndex = fNextEvent.event_index;
		// If the time was less than start, then increment index by one
		// so that we don't try to grab it again.
		if (fNextEvent.cycle < fStartCycle) {
			// getEventByCycle can return the event just before the start cycle. Stepping past it
			// keeps that event out of the iteration.
			++fNextIndex;
		}
		// Only the index is kept; hasNext and next fetch the event again and apply the
		// filter and end cycle to it.
		fNextEvent = null;
	}

	/*
	 * @see Iterator#hasNext()
	 */
	public boolean hasNext() {
		// Check to see if next event has already been cached.
		if (fNextEvent == null || fNextEvent.event_index != fNextIndex) {
			// fNextEvent counts as cached only while its event_index equals fNextIndex. next()
			// increments fNextIndex, which invalidates the cache without clearing the field.
			while (true) {
				// Attempt to get the next event. If we can't get it,
				// or the cycle is past the end of the range we 
				// return false.
				fNextEvent = fEventProvider.getEventByIndex(fNextIndex);
				// Iteration stops at the first event past fEndCycle; later indexes are never
				// examined.
				if (fNextEvent == null || fNextEvent.cycle > fEndCycle) {
					fNextEvent = null;
					return false;
				}
				// We are good now if either fEventFilter is null (meaning,
				// we allow everthing) or the filter selects it.
				if (fEventFilter == null || fEventFilter.select(fNextEvent)) {
					break;
				}
				// Othwerwise, we increment the index and try again.
				fNextIndex++;
			}
		}
		// Event already resolved
		return true;
	}

	/*
	 * @see Iterator#next()
	 */
	public Object next() {
		// Check to see if event has already been fetched.
		if (fNextEvent != null && fNextEvent.event_index == fNextIndex) {
			// Advance past this event
			fNextIndex++;
			// The returned event stays in fNextEvent but no longer matches fNextIndex, so the next
			// hasNext fetches again.
			return fNextEvent;
		} else {
			// Try to get event.
			while (true) {
				// next() does not need hasNext first. It scans forward itself and returns null at
				// the end instead of throwing, which is why callers check for null.
				TraceEvent ev =
					fEventProvider.getEventByIndex(fNextIndex++);
				if (ev == null || ev.cycle > fEndCycle) {
					fNextEvent = null;
					return null;
				}
				if (fEventFilter == null || fEventFilter.select(ev)) {
					return ev;
				}
			}
		}
	}

	/*
	 * @see Iterator#remove()
	 */
	public void remove() {
	};
}
