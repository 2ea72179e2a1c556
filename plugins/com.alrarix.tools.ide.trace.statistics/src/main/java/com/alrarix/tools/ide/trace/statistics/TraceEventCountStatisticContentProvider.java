/*
 * Supplies rows of event statistics to a structured viewer. inputChanged captures the statistics
 * gatherer from the viewer input, and getElements asks it for either global statistics or
 * statistics over the current selection and its descendants, narrowed by the event filter given at
 * construction.
 */
package com.alrarix.tools.ide.trace.statistics;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * A ContentProvider supplying event statistics from a GeneralStatisticsGatherer
 *
 */
public class TraceEventCountStatisticContentProvider implements IStructuredContentProvider 
{
	boolean fShowOnlySelected;
	
	GeneralStatisticsGatherer fStatsGatherer;

	GeneralStatisticsGatherer.IEventStatisticsFilter fFilter;
	
	/**
	 * Null means no selection was set, so global statistics are returned; a non-null empty array
	 * yields no rows at all.
	 */
	ITraceElement[] fSelectedElements;
	
	ITraceFilter fTraceFilters;
	
	public TraceEventCountStatisticContentProvider(GeneralStatisticsGatherer.IEventStatisticsFilter filter)
	{
		fFilter = filter;
	}
	
	public void setSelectedElements(ITraceElement[] elements, ITraceFilter filters)
	{
		fSelectedElements = elements;
		fTraceFilters = filters;
	}
	
	public void inputChanged(Viewer v, Object oldInput, Object newInput)
	{
		if(newInput instanceof GeneralStatisticsGatherer)
			fStatsGatherer = (GeneralStatisticsGatherer)newInput;
		else
			fStatsGatherer = null;
	}
	
	public void dispose()
	{
	}
	
	public Object[] getElements(Object parent)
	{
		if(fStatsGatherer == null)
		{
			return new Object[0];
		}
		if(fSelectedElements != null)
		{
			ITraceElement[] elements = fSelectedElements;
			if(elements.length == 0)
			{
				return new Object[0];
			}
			ArrayList elementList = new ArrayList();
			elementList.addAll(Arrays.asList(elements));
			// The list grows while it is walked, so added children are visited in turn and
			// descendants at any depth are reached; selecting A, whose child B has child C, gives
			// A, B, C.
			for(int i = 0; i < elementList.size(); i++)
			{
				ITraceElement[] kids = ((ITraceElement)elementList.get(i)).getChildren();
				
				for(int k = 0; k < kids.length; k++)
				{
					// The trace filter is applied to children only, never to the selected
					// elements; a rejected child is not added, so its subtree is never walked, and
					// contains stops an element reached twice from being counted twice.
					if(!elementList.contains(kids[k]) && ((fTraceFilters == null) || (fTraceFilters.select(kids[k]))))
					{
						elementList.add(kids[k]);
					}
				}
			}
			elements = (ITraceElement[])elementList.toArray(new ITraceElement[] {});
			return fStatsGatherer.getElementStatistics(elements, fFilter);
		}
		return fStatsGatherer.getGlobalStatistics(fFilter);
	}
}
