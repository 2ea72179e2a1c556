package com.alrarix.tools.ide.SystemProfiler.core.filters;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * This class implements a filter that applies simple filters  
 * in a stack type fashion.
 */
public class StackedTraceFilter extends TraceFilterWithData implements ITraceFilter, ITraceFilterApplier, IProviderDependentTraceFilter {
	/**
	 * Evaluators are applied in list order, the first one starting from its own initial state.
	 */
	ArrayList fElementFilterStack = new ArrayList(1);
	ArrayList fEventFilterStack = new ArrayList(1);
	/**
	 * Hack - nobody wants to know how many times we change the filters.
	 */
	boolean holding;
	/**
	 * Hack - keep track of the stacked mask's
	 */
	int heldmask;
	boolean fCheckTree;

	/**
	 * Wraps one filter with an adjustment type: 1 ORs its result in, 2 ANDs its negation in, 4
	 * ANDs it in.
	 */
	public class StackedFilterEvaluator implements Cloneable {
		ITraceFilter traceFilter;
		int adjustmentType;

		public StackedFilterEvaluator(ITraceFilter filter, int adjustmentType) {
			traceFilter = filter;
			this.adjustmentType = adjustmentType;
		}

		/**
		 * Type 1 starts from false and types 2 and 4 from true, so a lone evaluator gives f, !f or
		 * f.
		 */
		private boolean getInitialFilterState() {
			if (adjustmentType == 1) {
				return false;
			} else if (adjustmentType == 2 || adjustmentType == 4) {
				return true;
			}
			return false;
		}

		private boolean evaluate(boolean previousValue, boolean currentValue) {
			switch (adjustmentType) {
				case 1 :
					if (previousValue || currentValue) {
						return true;
					}
					return false;
				case 2 :
					if (previousValue && (!currentValue)) {
						return true;
					}
					return false;
				case 4 :
					if (previousValue && currentValue) {
						return true;
					}
					return false;
				default :
			}
			// Unknown types leave the running value unchanged.
			return previousValue;
		}

		public boolean select(TraceEvent event) {
			return select(event, getInitialFilterState());
		}

		public boolean select(TraceEvent event, boolean previousValue) {
			return evaluate(previousValue, traceFilter.select(event));
		}

		public boolean select(ITraceElement element) {
			return select(element, getInitialFilterState());
		}

		public boolean select(ITraceElement element, boolean previousValue) {
			boolean result = evaluate(previousValue, traceFilter.select(element));
			if (!fCheckTree) {
				return result;
			}
			// An excluded element also stays hidden when any ancestor matches the excluded filter.
			if (adjustmentType == 2) {
				if (result) {
					result = evaluate(previousValue, isParentSelected(element));
				}
			} else if ((adjustmentType == 1 || adjustmentType == 4) && result) {
				// Leaves keep their result; an inner node needs some descendant that matches,
				// unless checkForEmptyNestParent rescues it.
				result = evaluate(previousValue, element.getChildren().length==0 || areChildrenSelected(element));
				if (!result && isParentSelected(element)) {
					result = checkForEmptyNestParent(element);
				}
			}
			return result;
		}

		public ITraceFilterWithData getTraceFilterWithData() {
			if (traceFilter instanceof ITraceFilterWithData) {
				return (ITraceFilterWithData) traceFilter;
			}
			return null;
		}

		/**
		 * True when the nearest matching ancestor has no directly matching child; only direct
		 * children are checked.
		 */
		private boolean checkForEmptyNestParent( ITraceElement element ) {
			element = element != null ? element.getParent() : null;
			while( element != null ) {
				if (traceFilter.select(element)) {
					ITraceElement[] kids = element.getChildren();
					if( kids == null || kids.length == 0 )
						return true;
					
					for( int i = 0; i < kids.length; i++ )
						if( traceFilter.select(kids[i]) )
							return false;
					return true;
				}
				element = element.getParent();
			}
			return false;
		}

		private boolean isParentSelected(ITraceElement element) {
			element = element != null ? element.getParent() : null;
			while (element != null) {
				if (traceFilter.select(element)) {
					return true;
				}
				element = element.getParent();
			}
			return false;
		}

		/**
		 * Each level is tested in full before descending. Leaves and null return false.
		 */
		private boolean areChildrenSelected(ITraceElement element) {
			ITraceElement[] kids = element != null ? element.getChildren() : null;
			if (kids == null || kids.length == 0) {
				return false;
			}
			// this does a broad selection (i.e. all children) before looking
			// recursively.
			for (int i = 0; i < kids.length; i++) {
				if (traceFilter.select(kids[i])) {
					return true;
				}
			}
			for (int i = 0; i < kids.length; i++) {
				if (areChildrenSelected(kids[i])) {
					return true;
				}
			}
			return false;
		}

		public Object clone() {
			ITraceFilterWithData filter = getTraceFilterWithData();
			// Data filters are deep-copied; other filters are shared with the original evaluator.
			return new StackedFilterEvaluator(filter == null ? traceFilter : (ITraceFilterWithData) filter.clone(), adjustmentType);
		}

		public void combine(StackedFilterEvaluator toCombine) {
			// Only merges when both sides hold data; otherwise nothing changes.
			if( traceFilter instanceof ITraceFilterWithData && toCombine.traceFilter instanceof ITraceFilterWithData ) {
				getTraceFilterWithData().combine(toCombine.getTraceFilterWithData());
			}
		}
	}

	/**
	 * Both stacks start with one pass-all filter under type 3, stored as type 4, so a new filter
	 * selects everything. The same TraceFilter instance sits in both stacks.
	 */
	public StackedTraceFilter(boolean checkTree) {
		super();
		fCheckTree = checkTree;
		ITraceFilter filter = new TraceFilter();
		adjustFilterList(filter, 3, fEventFilterStack);
		adjustFilterList(filter, 3, fElementFilterStack);
	}

	public void setFilter(StackedTraceFilter filter) {
		if (!equals(filter)) {
			// Shallow list copies: the evaluators are shared with the source filter.
			fElementFilterStack = (ArrayList) filter.fElementFilterStack.clone();
			fEventFilterStack = (ArrayList) filter.fEventFilterStack.clone();
			// Mask 3 reports both the element scope (1) and the event scope (2).
			notifyListeners(null, 3);
		}
	}

	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter#select(com.alrarix.tools.ide.SystemProfiler.core.TraceEvent)
	 */
	public boolean select(TraceEvent event) {
		// An empty stack selects everything. The seed value of prev is overwritten by the first
		// evaluator. Example: [4:A, 2:B, 1:C] gives (A && !B) || C.
		int len = fEventFilterStack.size();
		if (len == 0) {
			return true;
		}
		boolean prev = true;
		for (int i = 0; i < len; i++) {
			StackedFilterEvaluator filter = (StackedFilterEvaluator) fEventFilterStack.get(i);
			prev = i == 0 ? filter.select(event) : filter.select(event, prev);
		}
		return prev;
	}

	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter#select(com.alrarix.tools.ide.SystemProfiler.core.ITraceElement)
	 */
	public boolean select(ITraceElement element) {
		int len = fElementFilterStack.size();
		if (len == 0) {
			return true;
		}
		boolean prev = true;
		for (int i = 0; i < len; i++) {
			StackedFilterEvaluator filter = (StackedFilterEvaluator) fElementFilterStack.get(i);
			prev = i == 0 ? filter.select(element) : filter.select(element, prev);
		}
		return prev;
	}

	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterApplier#adjustFilter(com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter, int, int)
	 */
	public void adjustFilter(ITraceFilter filter, int adjustmentType, int adjustmentScope) {
		// Scope bit 1 is the element stack and bit 2 the event stack; both may be set.
		if ((adjustmentScope & 1) != 0) {
			adjustFilterList(filter, adjustmentType, fElementFilterStack);
			notifyListeners(null, 1);
		}
		if ((adjustmentScope & 2) != 0) {
			adjustFilterList(filter, adjustmentType, fEventFilterStack);
			notifyListeners(null, 2);
		}
	}

	private void adjustFilterList(ITraceFilter filter, int adjustmentType, ArrayList list) {
		switch (adjustmentType) {
			case 1 :
			case 2 :
			case 4 :
				list.add(new StackedFilterEvaluator(filter, adjustmentType));
				break;
			// Type 3 replaces the whole stack. Other unknown types add nothing, but listeners are
			// still notified.
			case 3 :
				// replace the whole stack with a single evaluator
				list.clear();
				list.add(new StackedFilterEvaluator(filter, 4));
				break;
		}
	}

	public int getFilteringSupported() {
		return 3;
	}

	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterApplier#filterStart()
	 */
	public void filterStart() {
		// Starts batching: notifications are collected until filterEnd. Calls are not counted, so
		// one filterEnd ends any number of filterStart calls.
		holding = true;
		heldmask = 0;
	}

	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterApplier#filterEnd()
	 */
	public void filterEnd() {
		holding = false;
		// Only notifies if something changed during the batch, with the combined mask.
		if (heldmask != 0) {
			notifyListeners(null, heldmask);
		}
	}

	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilter#notifyListeners(Object,
	 *      int)
	 */
	protected void notifyListeners(Object what, int mask) {
		// Collect the flags to notify about when the updates are done.
		if (holding) {
			// OR keeps every scope touched during the batch; e.g. 1 then 2 becomes 3.
			heldmask |= mask;
			return;
		}
		super.notifyListeners(what, mask);
	}

	/**
	 * @see com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterApplier#adjustFilters(com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterApplier.FilterAdjustment[])
	 */
	public void adjustFilters(FilterAdjustment[] filterAdjustments) {
		int change = 0;
		for (int i = 0; i < filterAdjustments.length; i++) {
			if ((filterAdjustments[i].getAdjustmentScope() & 1) != 0) {
				adjustFilterList(filterAdjustments[i].getFilter(), filterAdjustments[i].getAdjustmentType(), fElementFilterStack);
				change |= 1;
			}
			if ((filterAdjustments[i].getAdjustmentScope() & 2) != 0) {
				adjustFilterList(filterAdjustments[i].getFilter(), filterAdjustments[i].getAdjustmentType(), fEventFilterStack);
				change |= 2;
			}
		}
		// The whole batch gives at most one notification, with the union of the touched scopes.
		if (change != 0) {
			notifyListeners(null, change);
		}
	}

	public Object[] getFilterData(String key) {
		// A filter object found in several evaluators, or in both stacks, contributes its data
		// only once, as matched by equals/hashCode.
		Set hitFilters = new HashSet();
		ArrayList results = null;
		ArrayList removeResults = new ArrayList();
		Iterator it = fElementFilterStack.iterator();

		// Go through the element filter stack
		while (it.hasNext()) {
			StackedFilterEvaluator filter = (StackedFilterEvaluator) it.next();

			ITraceFilterWithData traceFilterWithData = filter.getTraceFilterWithData();

			// Check if we are a filter that holds data
			if (traceFilterWithData != null) {

				Object[] data = filter.getTraceFilterWithData().getFilterData(key);

				// Make sure that there is data held in this filter, and if
				// this filter has been hit before, we don't use this filter's
				// data.
				if (data != null && !hitFilters.contains(traceFilterWithData)) {

					// Data of type 1 and 4 filters is added to the results
					if (filter.adjustmentType == 1 || filter.adjustmentType == 4) {
						if (results == null) {
							results = new ArrayList();
						}

						results.addAll(Arrays.asList(data));
					}

					// Data of type 2 filters is taken out of the results
					if (filter.adjustmentType == 2) {
						removeResults.addAll(Arrays.asList(data));
					}

					// Add the filter to our hit filters
					hitFilters.add(traceFilterWithData);
				}
			}
		}

		// Do the same but for the event filters
		it = fEventFilterStack.iterator();
		while (it.hasNext()) {
			StackedFilterEvaluator filter = (StackedFilterEvaluator) it.next();

			ITraceFilterWithData traceFilterWithData = filter.getTraceFilterWithData();

			// Check if we are a filter that holds data
			if (traceFilterWithData != null) {

				Object[] data = filter.getTraceFilterWithData().getFilterData(key);

				// Make sure that there is data held in this filter, and if
				// this filter has been hit before, we don't use this filter's
				// data.
				if (data != null && !hitFilters.contains(traceFilterWithData)) {

					// Data of type 1 and 4 filters is added to the results
					if (filter.adjustmentType == 1 || filter.adjustmentType == 4) {
						if (results == null) {
							results = new ArrayList();
						}

						results.addAll(Arrays.asList(data));
					}

					// Data of type 2 filters is taken out of the results
					if (filter.adjustmentType == 2) {
						removeResults.addAll(Arrays.asList(data));
					}

					// Add the filter to our hit filters
					hitFilters.add(traceFilterWithData);
				}
			}
		}

		// Remove all the bad references from results
		if (results != null) {
			// Removal runs after both stacks are collected, so type 2 data removes entries
			// whatever its position. removeAll drops every equal copy. Example: type 1 [a, b, a]
			// and type 2 [a] give [b].
			results.removeAll(removeResults);
		}

		// Return an array of the data
		return results == null ? null : results.toArray();
	}

	public void updateProvider(ITraceEventProvider provider) {
		// Each distinct filter is updated once, even if several evaluators reference it.
		Set hitFilters = new HashSet();
		Iterator it = fElementFilterStack.iterator();

		// Go through the element filter stack
		while (it.hasNext()) {
			StackedFilterEvaluator filter = (StackedFilterEvaluator) it.next();
			if (filter.traceFilter instanceof IProviderDependentTraceFilter 
					&& !hitFilters.contains(filter.traceFilter)) {
				((IProviderDependentTraceFilter) filter.traceFilter).updateProvider(provider);
				hitFilters.add(filter.traceFilter);
			}
		}

		// Do the same but for the event filters
		it = fEventFilterStack.iterator();
		while (it.hasNext()) {
			StackedFilterEvaluator filter = (StackedFilterEvaluator) it.next();
			if (filter.traceFilter instanceof IProviderDependentTraceFilter 
					&& !hitFilters.contains(filter.traceFilter)) {
				((IProviderDependentTraceFilter) filter.traceFilter).updateProvider(provider);
				hitFilters.add(filter.traceFilter);
			}
		}
	}

	/**
	 * Adjust filter
	 * 
	 * @see com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterWithData#adjustFilterData(java.lang.Object[],
	 *      java.lang.String, int, int)
	 */
	public void adjustFilterData(Object[] data, String key, int adjustmentType, int adjustmentScope) {

		// Every distinct data filter is adjusted, whatever its evaluator type.
		Set hitFilters = new HashSet();
		Iterator it = fElementFilterStack.iterator();

		// Go through the element filter stack
		while (it.hasNext()) {
			StackedFilterEvaluator filter = (StackedFilterEvaluator) it.next();

			ITraceFilterWithData traceFilterWithData = filter.getTraceFilterWithData();

			// Check if we are a filter that holds data - and that we have not
			// previously hit this filter
			if (traceFilterWithData != null && !hitFilters.contains(traceFilterWithData)) {

				// Adjust this filter's data
				traceFilterWithData.adjustFilterData(data, key, adjustmentType, adjustmentScope);

				// Register this filter as hit
				hitFilters.add(traceFilterWithData);
			}
		}

		// Do the same but for the event filters
		it = fEventFilterStack.iterator();
		while (it.hasNext()) {
			StackedFilterEvaluator filter = (StackedFilterEvaluator) it.next();

			ITraceFilterWithData traceFilterWithData = filter.getTraceFilterWithData();

			// Check if we are a filter that holds data - and that we have not
			// previously hit this filter
			if (traceFilterWithData != null && !hitFilters.contains(traceFilterWithData)) {

				// Adjust this filter's data
				traceFilterWithData.adjustFilterData(data, key, adjustmentType, adjustmentScope);

				// Register this filter as hit
				hitFilters.add(traceFilterWithData);
			}
		}

		// Notify listeners about the changed scope.
		notifyListeners(null, adjustmentScope);
	}

	public Object clone() {
		StackedTraceFilter result = new StackedTraceFilter(fCheckTree);

		// dispose all filters that are made at
		// construction.
		result.fElementFilterStack.clear();
		result.fEventFilterStack.clear();

		// A clone taken during a batch stays in batching mode with the mask collected so far.
		result.holding = holding;
		result.heldmask = heldmask;

		// Each evaluator is cloned separately, so a data filter found in both stacks is copied
		// twice and the copies are no longer shared.
		for (Iterator it = fEventFilterStack.iterator(); it.hasNext();) {
			result.fEventFilterStack.add(((StackedFilterEvaluator) it.next()).clone());
		}

		for (Iterator it = fElementFilterStack.iterator(); it.hasNext();) {
			result.fElementFilterStack.add(((StackedFilterEvaluator) it.next()).clone());
		}

		return result;
	}

	public void combine(ITraceFilterWithData filter) {
		// Filters of any other class are ignored.
		if (!(filter instanceof StackedTraceFilter))
			return;

		StackedTraceFilter toCombine = (StackedTraceFilter) filter;

		// We really don't want to assume that the evaluators are in the same order in this stack as in toCombine.
		// Check all the event filters....
		for (Iterator it = fEventFilterStack.iterator(); it.hasNext();) {
			StackedFilterEvaluator evaluator = (StackedFilterEvaluator) it.next();

			for (Iterator it2 = toCombine.fEventFilterStack.iterator(); it2.hasNext();) {
				StackedFilterEvaluator combineEvaluator = (StackedFilterEvaluator) it2.next();
				// for combine purposes, the evaluators must have the same adjustment
				// type.
				if (combineEvaluator.adjustmentType == evaluator.adjustmentType) {
					evaluator.combine(combineEvaluator);
				}
			}
		}

		// Check all the element filters....
		for (Iterator it = fElementFilterStack.iterator(); it.hasNext();) {
			StackedFilterEvaluator evaluator = (StackedFilterEvaluator) it.next();

			for (Iterator it2 = toCombine.fElementFilterStack.iterator(); it2.hasNext();) {
				StackedFilterEvaluator combineEvaluator = (StackedFilterEvaluator) it2.next();
				// for combine purposes, the evaluators must have the same adjustment
				// type.
				if (combineEvaluator.adjustmentType == evaluator.adjustmentType) {
					evaluator.combine(combineEvaluator);
				}
			}
		}
	}
}
