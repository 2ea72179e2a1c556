/*
 * Pushes a filter's verdicts onto a supplier by calling setFilterState for elements or events,
 * bracketed by filterStart and filterEnd so the supplier can batch its updates. The add, remove
 * and replace modes decide which items are touched and which state each gets.
 */
package com.alrarix.tools.ide.SystemProfiler.core.filters;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

/*
 * Applies element and event filters to a supplier by setting the filter state of each item.
 */
public class TraceFilterRunner {

	// Consolidation of events and elements
	public interface ITraceRunnerSupplier {
		int getFilteringSupported();
		void filterStart();
		void filterEnd();
		ITraceElement[] getAllElements();
		TraceEvent[] getAllEvents();
		/**
		 * Calls from this class pass exactly one of elm and event, the other as null.
		 */
		void setFilterState(ITraceElement elm, TraceEvent event, boolean state);
	}

	
	/**
	 * Add and remove touch only the items the filter selects; replace touches every item.
	 */
	public static final int ADD_SET = 1;
	public static final int REMOVE_SET = 2;
	public static final int REPLACE_SET = 3;
	
	
	/**
	 * Add gives selected elements state false, remove gives them true, and replace gives false to
	 * selected and true to the rest. Any other mode changes nothing yet still calls filterStart
	 * and filterEnd.
	 */
	public static void applyElementFilter(ITraceElementFilter filter, int addOrTake, ITraceRunnerSupplier runner) {
		ITraceElement[] allElements = runner.getAllElements();
		runner.filterStart();
		if (addOrTake == ADD_SET) {
			for (int i = 0; i < allElements.length; i++) {
				if (filter.select(allElements[i])) {
					runner.setFilterState(allElements[i], null, false);
				}							
			}			
		} else if (addOrTake == REMOVE_SET) {
			for (int i = 0; i < allElements.length; i++) {
				if (filter.select(allElements[i])) {
					runner.setFilterState(allElements[i], null, true);
				}							
			}			
		} else if (addOrTake == REPLACE_SET) {
			for (int i = 0; i < allElements.length; i++) {
				if (filter.select(allElements[i])) {
					runner.setFilterState(allElements[i], null, false);
				} else {
					runner.setFilterState(allElements[i], null, true);
				}							
			}			
		}
		runner.filterEnd();
	}

	
	/**
	 * Same modes and states as applyElementFilter, applied to events with a null element.
	 */
	public static void applyEventFilter(ITraceEventFilter filter, int addOrTake, ITraceRunnerSupplier runner) {
		TraceEvent[] allEvents = runner.getAllEvents();
		runner.filterStart();
		if (addOrTake == ADD_SET) {
			for (int i = 0; i < allEvents.length; i++) {
				if (filter.select(allEvents[i])) {
					runner.setFilterState(null, allEvents[i], false);
				}							
			}			
		} else if (addOrTake == REMOVE_SET) {
			for (int i = 0; i < allEvents.length; i++) {
				if (filter.select(allEvents[i])) {
					runner.setFilterState(null, allEvents[i], true);
				}							
			}			
		} else if (addOrTake == REPLACE_SET) {
			for (int i = 0; i < allEvents.length; i++) {
				if (filter.select(allEvents[i])) {
					runner.setFilterState(null, allEvents[i], false);
				} else {
					runner.setFilterState(null, allEvents[i], true);
				}							
			}			
		}
		runner.filterEnd();
	}

}
