package com.alrarix.tools.ide.SystemProfiler.core.filters;

public interface ITraceFilterApplier {
	
	public static final int FILTER_APPLIER_ELEMENTS = (1 << 0);
	public static final int FILTER_APPLIER_EVENTS = (1 << 1);
	public static final int FILTER_APPLIER_EVENTS_PER_ELEMNTS = (1 << 2);
	
	
	public static final int FILTER_ADJUSTMENT_ADD_RESULTS = 1;
	public static final int FILTER_ADJUSTMENT_REMOVE_RESULTS = 2;
	public static final int FILTER_ADJUSTMENT_EXCLUSIVE = 3;
	
	
	/*
	 * Return Values can be ored together
	 * 
	 */
	int getFilteringSupported();
	
	/**
	 * A filterStart must be accompanied by a filterEnd otherwise notifications are not sent.
	 */
	void filterStart();
	void filterEnd();

	/**
	 * Adjusts the filter applied to elements and/or events.
	 * @param filter the filter to combine with the current filter state.
	 * @param adjustmentType valid values are
	 *            FILTER_ADJUSTMENT_ADD_RESULTS
	 * 			  FILTER_ADJUSTMENT_REMOVE_RESULTS
	 * 			  FILTER_ADJUSTMENT_EXCLUSIVE
	 * @param adjustmentScope a mask of the FILTER_APPLIER_* values.
	 */
	void adjustFilter(ITraceFilter filter, int adjustmentType, int adjustmentScope);
	
}
