/*
 * Offers a filter modifier that adjusts the element filter to the leaf elements the trace's
 * PartitionExtractor marks as critical. It is available only when that extractor reports at least
 * one partition. In exclusive mode it first applies every leaf element of the trace with
 * adjustment 1, then applies the critical leaves with adjustment 2.
 */
package com.alrarix.tools.ide.SystemProfiler.aps.filters;

import com.alrarix.tools.ide.SystemProfiler.aps.core.PartitionExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.core.filters.modifiers.IFilterModifier;
import com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessorManager;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.ModifyFilterAction;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

public class CriticalThreads implements IFilterModifier {

	static final String FILTER_NAME = "Critical Threads";
	static final String FILTER_ID = "com.alrarix.tools.ide.SystemProfiler.aps.filter.criticalthreads";
	
	public String getID() {
		return FILTER_ID;
	}

	public String getName() {
		return FILTER_NAME;
	}

	public boolean isValid(AbstractEventAccessor accessor, IStructuredSelection selection) {		
		PartitionExtractor extractor = getPartitionExtractor(accessor);
		return (extractor != null && extractor.getPartitions().length != 0 );
	}

	public void modifyFilter(ITraceFilterManager.TraceFilterDefinition filter, int dataAdjustment, AbstractEventAccessor accessor, IStructuredSelection selection) {
		PartitionExtractor extractor = getPartitionExtractor(accessor);
		
		// Without an extractor the filter is left unchanged.
		if (extractor == null) {
			return;
		}
		
		if (dataAdjustment == ModifyFilterAction.FILTER_ACTION_EXCLUSIVE) {
			filter.getFilter().adjustFilterData(getChildrenOnly(accessor.getEventProvider().getTraceElementManager().getAllElements()),
					"element", 1, 1);
			dataAdjustment = 2;
		}
		
		// apply the adjustment to the leaf elements of the critical threads
		filter.getFilter().adjustFilterData(getChildrenOnly(extractor.getCriticalElements()),
				"element", dataAdjustment, 1);
	}
	
	/**
	 * Returns null when the accessor has no provider; otherwise asks the provider's processor
	 * manager for the extractor without progress reporting, and callers check the result for null.
	 */
	private final PartitionExtractor getPartitionExtractor(AbstractEventAccessor accessor) {
		ITraceEventProvider provider = accessor.getEventProvider();
		if (provider == null) {
			return null;
		}
		ITraceEventProcessorManager manager = provider.getTraceEventProcessorManager();
		return manager.getDataProcessorByClass(PartitionExtractor.class, new NullProgressMonitor());
	}
	
	/**
	 * Keeps only elements with no children, so a parent with two child threads contributes just
	 * the two children. The HashSet drops duplicates and does not keep input order; an empty input
	 * gives an empty array.
	 */
	protected ITraceElement[] getChildrenOnly (ITraceElement[] elements) {
		Set childrenOnly = new HashSet();
		
		for (int i = 0; i < elements.length; i++) {
			if (elements[i].getChildren().length == 0) {
				childrenOnly.add(elements[i]);
			}
		}
		
		return (ITraceElement[])childrenOnly.toArray(new ITraceElement[childrenOnly.size()]);
	}
}
