package com.alrarix.tools.ide.SystemProfiler.core.filters;

/**
 * Trace filter applier interface. It is implemented by classes who could
 * apply(to events or elements) set of trace filters.
 * 
 *   
 */
public interface ITraceFilterApplier {
	
	/**
	 * Bit flag representing trace element filtering constraint.
	 */
	public static final int FILTER_APPLIER_ELEMENTS = 1;
	
	/**
	 * Bit flag representing trace event filtering constraint.
	 */
	public static final int FILTER_APPLIER_EVENTS = 2;
	
	/**
	 * Composite trace element and trace event constaints. Filters will be applied to a consecutive sequence of
	 * events.
	 */
	public static final int FILTER_APPLIER_EVENTS_PER_ELEMNTS = 4;
	
	/**
	 * Trace filters will be 'or'ed with the resultant filter.
	 * 
	 * @See FilterAdjustment
	 */
	public static final int FILTER_ADJUSTMENT_OR_RESULTS = 1;
	
	/**
	 * Trace filters will be 'not'-ed and 'or'ed with the resultant filter.
	 * 
	 * @See FilterAdjustment
	 */
	public static final int FILTER_ADJUSTMENT_INVERT_RESULTS = 2;
	
	/**
	 * Specified filters will be the only one applied. All other currently applied filters will be 'filtered out'.
	 * 
	 * @See FilterAdjustment
	 */
	public static final int FILTER_ADJUSTMENT_EXCLUSIVE = 3;
	
	/**
	 * Trace filters will be 'and'ed with the resultant filter.
	 * 
	 * @See FilterAdjustment
	 */
	public static final int FILTER_ADJUSTMENT_AND_RESULTS = 4;
	
	/**
	 * New data will be assigned to a filter.
	 * 
	 * @See ITraceFilterWithData
	 */
	public static final int DATA_ADJUSTMENT_ADD_DATA = 1;
	
	/**
	 * Data in the filter will be replaced with new one
	 * 
	 * @See ITraceFilterWithData
	 */
	public static final int DATA_ADJUSTMENT_EXCLUSIVE = 4;
	
	/**
	 * Data will be removed from a filter.
	 * 
	 * @See ITraceFilterWithData
	 */
	public static final int DATA_ADJUSTMENT_REMOVE_DATA = 2;

	/**
	 * Retrieves the available trace filter applier constraints. All trace filter appliant
	 * must be able to filter either {@linkplain ITraceEventFilter} or {@linkplain ITraceElementFilter}.
	 * 
	 * @return combined filtering scope.
	 */
	int getFilteringSupported();
	
	/**
	 * Applier should prepare for filtering.
	 */
	void filterStart();
	
	/**
	 * Applier should finish up filtering.
	 */
	void filterEnd();

	/**
	 * Adjusts currently available filter. Depending on the adjustment type original filter could be discard  
	 * completely or logically combined with a new session.
	 * 
	 * @param newFilter
	 *            new filter
	 * @param adjustmentType
	 *            constraint to adjust all applying sessions filters. One of the FILTER_ADJUSTMENT_* constants. 
	 * @param adjustmentTarget
	 *            constraint to adjust only session specific filters. One of the FILTER_APPLIER_* constants will satisfy.
	 *            */
	void adjustFilter(ITraceFilter newFilter, int adjustmentType, int adjustmentTarget);
	
	/**
	 * Adjusts currently available filter that supports data retaining.  
	 * 
	 * @param newData
	 *            new data
	 * @param key
	 * 			  a key for filter, data to be applied to                                                 
	 * @param adjustmentType
	 *            constraint to adjust all applying sessions filters. One of the DATA_ADJUSTMENT_* constants. 
	 * @param adjustmentScope
	 *            constraint to adjust only session specific filters. One of the FILTER_APPLIER_* constants will satisfy.*/
	void adjustFilterData(Object[] newData, String key, int adjustmentType, int adjustmentScope);

	/**
	 * Adjusts already available filters.
	 * 
	 * @param adjustments an array of FilterAdjustment
	 */	
	void adjustFilters(FilterAdjustment[] adjustments);

	/**
	 * Filter new adjustment holder. Defines filter, its type and an adjustment scope.
	 */
	class FilterAdjustment {
		/**
		 * May be null, meaning the session's filters are to be removed.
		 */
		private ITraceFilter filter;
		/**
		 * One of FILTER_ADJUSTMENT_* (1 to 4). These are distinct choices, not bits, so they must
		 * not be OR'ed together.
		 */
		private int adjustmentType;
		/**
		 * One of FILTER_APPLIER_*. These are bit flags (1, 2, 4), so a scope can combine them,
		 * e.g. ELEMENTS | EVENTS = 3.
		 */
		private int adjustmentScope;
		
		/**
		 * New filter adjustment holder. Defines filter, its type and an adjustment scope.
		 * 
		 * @param filter
		 *            filter to adjust. If filter <code>null</code> a session filters will be completely removed
		 * @param adjustmentType
		 *            constraint to adjust all applying sessions filters. One of the FILTER_ADJUSTMENT_* constants. 
		 * @param adjustmentScope
		 *            constraint to adjust only session specific filters. One of the FILTER_APPLIER_* constants will satisfy.
		 */
		public FilterAdjustment(ITraceFilter filter, int adjustmentType, int adjustmentScope) {
			// Values are stored as given; type and scope are not checked against the constants.
			this.filter = filter;
			this.adjustmentType = adjustmentType;
			this.adjustmentScope = adjustmentScope;
		}
		
		public ITraceFilter getFilter() {
			return filter;
		}
		
		public int getAdjustmentType() {
			return adjustmentType;
		}

		public int getAdjustmentScope() {
			return adjustmentScope;
		}
	}
}
