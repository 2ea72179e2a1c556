/*
 * Combines any number of trace filters into one selection by keeping two ordered stacks, one for
 * elements and one for events, of evaluators that each pair a filter with an add or remove
 * operator. A query walks the matching stack from start to end, feeding each evaluator's result
 * into the next. adjustFilter pushes evaluators or resets a stack and then notifies listeners;
 * between filterStart and filterEnd those notifications are merged into one mask and sent once.
 * With tree checking on, element selection also looks at ancestors and descendants.
 */
package com.alrarix.tools.ide.SystemProfiler.core.filters;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.ArrayList;

/**
 * A StackedFilter combines filters in a stack of (Filter, Operator) elements,
 * evaluated from left to right. Adding results ORs a filter in, removing
 * results ANDs in its negation.
 */
public class StackedTraceFilter extends TraceFilter implements ITraceFilter, ITraceFilterApplier {


	/**
	 * Inner class, so each evaluator reads fCheckTree from the StackedTraceFilter that created it,
	 * even after setFilter has copied it into another instance's stack.
	 */
	public class StackedFilterEvaluator {
		ITraceFilter traceFilter;
		int adjustmentType;
		public StackedFilterEvaluator(ITraceFilter filter, int adjustmentType) {
			traceFilter = filter;
			this.adjustmentType = adjustmentType;
		}
		
		/**
		 * Start value when this evaluator is first in its stack: false for add, so the result
		 * equals the filter's own answer, and true for remove, so the result is its negation.
		 */
		private boolean getInitialFilterState() {
			if (adjustmentType == ITraceFilterApplier.FILTER_ADJUSTMENT_ADD_RESULTS)
				return false;
			else if (adjustmentType == ITraceFilterApplier.FILTER_ADJUSTMENT_REMOVE_RESULTS)
				return true;
			else return false;
		}

		/**
		 * Add ORs the filter answer in, remove ANDs in its negation, and exclusive or an unknown
		 * type passes prevState through; adjustFilterList never stores exclusive here.
		 */
		private boolean evaluate(boolean prevState, boolean filterState) {
			switch (adjustmentType) {
			case ITraceFilterApplier.FILTER_ADJUSTMENT_ADD_RESULTS:
				return prevState || filterState;
			case ITraceFilterApplier.FILTER_ADJUSTMENT_REMOVE_RESULTS:
				return prevState && !filterState;
			case ITraceFilterApplier.FILTER_ADJUSTMENT_EXCLUSIVE:
			default:
				return prevState;
			}
		}
		
		public boolean select(TraceEvent event) {
			return select(event, getInitialFilterState());
		}
		
		public boolean select(TraceEvent event, boolean prevState) {
			return evaluate(prevState, traceFilter.select(event));
		}

		
		public boolean select(ITraceElement element) {
			return select(element, getInitialFilterState());
		}

		public boolean select(ITraceElement element, boolean prevState) {
			boolean retval = evaluate(prevState, traceFilter.select(element));
			if (!fCheckTree) 
				return retval;
			// Remove: an element that survived its own test is still removed when any ancestor
			// matches, since evaluate with true gives false.
			if (adjustmentType == ITraceFilterApplier.FILTER_ADJUSTMENT_REMOVE_RESULTS) {
				if (retval) {
					retval = evaluate(prevState, isParentSelected(element));
				}
			} else if (adjustmentType == ITraceFilterApplier.FILTER_ADJUSTMENT_ADD_RESULTS) {
				// Add: a failed element is kept when some descendant matches; failing that, when
				// an ancestor matches, it is kept only if that ancestor has no matching direct
				// child.
				if (!retval) {
					retval = evaluate(prevState, areChildrenSelected(element));
					if (!retval) {
						if (isParentSelected(element)) {
							retval = checkForEmptyNestParent(element);
						}
					}
				}
			}
			return retval;
		}

		
		/**
		 * Finds the nearest ancestor the filter selects and returns true when none of its direct
		 * children pass or it has none; false when no ancestor passes. Example: P passes, children
		 * A and B fail, so A gets true; if B passed, A gets false.
		 */
		private boolean checkForEmptyNestParent(ITraceElement element) {
			ITraceElement parent = element.getParent();
			boolean isEmpty = true;
			while (parent != null) {
				if (traceFilter.select(parent)) {
					ITraceElement[] allChildren = parent.getChildren();
					if (allChildren != null && allChildren.length != 0) {
						isEmpty = true;
						for (int i = 0; i < allChildren.length; i++) {
							if (traceFilter.select(allChildren[i])) {
								isEmpty = false;
								break;
							}
						}
					}
					return isEmpty;
				}
				parent = parent.getParent();
			}
			return false;
		}
		
		/**
		 * The element itself is not tested, only its ancestors, stopping at the first match.
		 */
		private boolean isParentSelected(ITraceElement element) {
			ITraceElement parent = element.getParent();
			while (parent != null) {
				if (traceFilter.select(parent)) {
					return true;
				}
				parent = parent.getParent();
			}
			return false;
		}
		
		/**
		 * Tests every direct child before recursing into each; null or empty children give false,
		 * and cost grows with the whole subtree.
		 */
		private boolean areChildrenSelected(ITraceElement element) {
			ITraceElement[] allChildren = element.getChildren();
			if (allChildren == null || allChildren.length == 0)
				return false;
			for (int i = 0; i < allChildren.length; i++) {
				if (traceFilter.select(allChildren[i])) {
					return true;
				}
			}
			for (int i = 0; i < allChildren.length; i++) {
				if (areChildrenSelected(allChildren[i])) {
					return true;
				}
			}
			return false;
		}
	}
		
	
	/*
	 * Selection routines retrieve the stacks and apply them to the values.
	 */
	ArrayList fElementFilterStack = new ArrayList(1);
	ArrayList fEventFilterStack = new ArrayList(1);
	
	// Do above filters select the ancestors?
	boolean fCheckTree;
	
	ITraceEventProvider fEventProvider;
	
	public StackedTraceFilter(ITraceEventProvider eventProvider, boolean checkTree) {
		fEventProvider = eventProvider;
		fCheckTree = checkTree;
		
		// Seeds each stack with one add evaluator over a select-all filter, so a fresh instance
		// selects everything: false OR true gives true.
		ITraceFilter traceFilter = new TraceFilter();
		adjustFilterList(traceFilter, ITraceFilterApplier.FILTER_ADJUSTMENT_EXCLUSIVE, fEventFilterStack);
		adjustFilterList(traceFilter, ITraceFilterApplier.FILTER_ADJUSTMENT_EXCLUSIVE, fElementFilterStack);
	}

	/**
	 * ArrayList.clone is shallow, so the evaluator objects end up shared by both instances. When
	 * equals already reports the same selection, nothing is copied and no listener is told.
	 */
	public void setFilter(StackedTraceFilter filter) {
		if (equals(filter)) {
			return;
		}
		fElementFilterStack = (ArrayList) filter.fElementFilterStack.clone();
		fEventFilterStack = (ArrayList) filter.fEventFilterStack.clone();
		notifyListeners(null, ITraceFilterApplier.FILTER_APPLIER_ELEMENTS | ITraceFilterApplier.FILTER_APPLIER_EVENTS);
	}
	
	
	/**
	 * Example stack add A then remove B, for an event matching both: false OR true gives true,
	 * then true AND NOT true gives false.
	 */
	public boolean select(TraceEvent event) {
		// Evaluate the filters in order.
		// For now, just take it from left to right.
		int len = fEventFilterStack.size();
		boolean prevState = true, filterState;
		if (len == 0) {
			return true;
		}
		for (int i = 0; i < len; i++) {
			StackedFilterEvaluator f = (StackedFilterEvaluator) fEventFilterStack.get(i);
			if (i == 0) {
				filterState = f.select(event);
			} else {
				filterState = f.select(event, prevState);
			}
			prevState = filterState;
		}
		return prevState;
	}

	public boolean select(ITraceElement element) {
		// Evaluate the filters in order.
		// For now, just take it from left to right.
		int len = fElementFilterStack.size();
		boolean prevState = true, filterState;
		if (len == 0) {
			return true;
		}
		for (int i = 0; i < len; i++) {
			StackedFilterEvaluator f = (StackedFilterEvaluator) fElementFilterStack.get(i);
			if (i == 0) {
				filterState = f.select(element);
			} else {
				filterState = f.select(element, prevState);
			}
			prevState = filterState;
		}
		return prevState;
	}

	/**
	 * Each bit is handled on its own with its own notification; FILTER_APPLIER_EVENTS_PER_ELEMNTS
	 * and other bits have no effect.
	 */
	public void adjustFilter(ITraceFilter filter, int adjustmentType, int adjustmentScope) {
		if ((adjustmentScope & ITraceFilterApplier.FILTER_APPLIER_ELEMENTS) != 0) {
			adjustFilterList(filter, adjustmentType, fElementFilterStack);
			notifyListeners(null, ITraceFilterApplier.FILTER_APPLIER_ELEMENTS);
		}
		if ((adjustmentScope & ITraceFilterApplier.FILTER_APPLIER_EVENTS) != 0) {
			adjustFilterList(filter, adjustmentType, fEventFilterStack);
			notifyListeners(null, ITraceFilterApplier.FILTER_APPLIER_EVENTS);
		}
	}

	/**
	 * Exclusive clears the stack and stores the filter as add, so its answer alone decides;
	 * unknown types leave the list unchanged.
	 */
	private void adjustFilterList(ITraceFilter filter, int adjustmentType, ArrayList filterList) {
		switch (adjustmentType) {
		case ITraceFilterApplier.FILTER_ADJUSTMENT_ADD_RESULTS:
		case ITraceFilterApplier.FILTER_ADJUSTMENT_REMOVE_RESULTS:
			filterList.add(new StackedFilterEvaluator(filter, adjustmentType));
			break;
		case ITraceFilterApplier.FILTER_ADJUSTMENT_EXCLUSIVE:
			filterList.clear();
			filterList.add(new StackedFilterEvaluator(filter, ITraceFilterApplier.FILTER_ADJUSTMENT_ADD_RESULTS));
			break;
		default:
		}
	}
	
	public int getFilteringSupported() {
		return ITraceFilterApplier.FILTER_APPLIER_ELEMENTS | ITraceFilterApplier.FILTER_APPLIER_EVENTS;
	}

	boolean holding;
	int heldmask;
	
	public void filterStart() {
		holding = true;
		heldmask = 0;
	}
	
	/**
	 * Sends one combined notification with a null object, and only when some change was held back.
	 */
	public void filterEnd() {
		holding = false;
		if (heldmask != 0) {
			notifyListeners(null, heldmask);
		}
	}
	
	protected void notifyListeners(Object o, int filterChangeType) {
		if (holding) {
			heldmask |= filterChangeType;
		} else {
			super.notifyListeners(o, filterChangeType);
		}
	}
	
	/**
	 * Checks for "equality" by comparing the selection of all elements of both providers.
	 */
	public boolean equals(Object obj) {
		// Any other type falls back to the inherited equality; for two stacked filters, that
		// equality short-circuits the element loops.
		if (!(obj instanceof StackedTraceFilter)) {
			return super.equals(obj);
		}
		if (super.equals(obj))
			return true;
		StackedTraceFilter otherFilter = (StackedTraceFilter) obj;
		// Only element selection is compared, so filters that differ only in event filtering
		// compare equal; each element is evaluated by both filters.
		ITraceElement[] allElements = otherFilter.fEventProvider.getTraceElementManager().getAllElements();
		boolean selected;
		// First check the elements of the other filter's provider.
		for (int i = 0; i < allElements.length; i++) {
			selected = select(allElements[i]);
			if (selected != otherFilter.select(allElements[i])) {
				return false;
			}
		}
		// Finally, check the elements of our own provider.
		allElements = fEventProvider.getTraceElementManager().getAllElements();
		for (int i = 0; i < allElements.length; i++) {
			selected = select(allElements[i]);
			if (selected != otherFilter.select(allElements[i])) {
				return false;
			}
		}
		return true;
	}
	
}
