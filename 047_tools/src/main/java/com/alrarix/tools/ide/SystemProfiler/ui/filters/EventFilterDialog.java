/*
 * Shows a checked tree of event class and code entries and turns the unchecked ones into an event
 * filter. The set of headers comes from the provider's UniqueEventProcessor, which is looked up
 * through the processor manager by a Class object. That Class is loaded by name once and then
 * cached in a static field shared by all instances. Before the dialog opens, each known header is
 * tested against the current filter to decide whether it starts checked. After OK, the headers
 * that were not checked are collected, and the returned filter rejects events whose class and code
 * match any of them.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.filters;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceEventFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessorManager;
import com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor;
import com.alrarix.tools.ide.SystemProfiler.ui.ClassCodeContentProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.ClassCodeLabelProvider;

import java.util.ArrayList;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;

/**
 * Dialog to provide a way to filter unwanted events out. This class
 * provides an ITraceFilter that rejects the events left unchecked.
 */
public class EventFilterDialog extends CheckedTreeSelectionDialog{

	ITraceEventProvider fEventProvider;
	/**
	 * Shared cache of the processor class, filled on first use by either lookup method so that
	 * Class.forName runs only once.
	 */
	static Class uniqueEventProcessorClass;

	public EventFilterDialog(Shell parent, String title, ITraceEventProvider provider,	ITraceEventFilter filter){
		super(parent, new ClassCodeLabelProvider(provider), new ClassCodeContentProvider(0) );
		if(title!=null)
			setTitle(title);
		setContainerMode(true);
		setShellStyle(SWT.RESIZE|getShellStyle());
		fEventProvider = provider;
		setInput(fEventProvider);
		if(filter!=null){
			setSelectedEventFilter(filter);
		}
	}
	/**
	 * Used internally to select the current event filter
	 */
	protected void setSelectedEventFilter(ITraceEventFilter fEventFilter){
		ArrayList filteredEventList = new ArrayList();
		ITraceEventProcessorManager traceEventProcessorManager = fEventProvider.getTraceEventProcessorManager();
		@SuppressWarnings("rawtypes")
		Class processorClass = uniqueEventProcessorClass;
		if(processorClass==null){
			try {
				processorClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor");
			} catch (ClassNotFoundException e) {
				// Turns the checked lookup failure into an unchecked error, so callers need no
				// throws clause.
				throw new NoClassDefFoundError(e.getMessage());
			}
			uniqueEventProcessorClass = processorClass;
		}
		UniqueEventProcessor processor = (UniqueEventProcessor)traceEventProcessorManager.getDataProcessorByClass(processorClass, null);
		// If no unique-event processor is registered, nothing is preselected.
		if(processor!=null){
			int[] allEventHeaders = processor.getUniqueHeaders();
			//add all of the events to the list of events to be selected
			for (int i = 0; i < allEventHeaders.length; i++) {
				// The filter tests events, so a throwaway event holding only the header is built
				// to ask it about each header.
				TraceEvent tempEvent = new TraceEvent();
				tempEvent.header = allEventHeaders[i];
				if(fEventFilter.select(tempEvent)){
					// Boxed as Integer because the tree's checked items are compared with these
					// values.
					filteredEventList.add(new Integer(tempEvent.header));
				}
			}
			setInitialElementSelections(filteredEventList);
		}
	}


	/**
	 * Returns all unique headers minus the checked ones. For example, headers {10, 20, 30} with
	 * checked result [20] give totalCount 2 and return {10, 30}.
	 */
	protected int[] getFilterHeaders(){
		ITraceEventProcessorManager traceEventProcessorManager = fEventProvider.getTraceEventProcessorManager();
		@SuppressWarnings("rawtypes")
		Class processorClass = uniqueEventProcessorClass;
		if(processorClass==null){
			try {
				processorClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			uniqueEventProcessorClass = processorClass;
		}
		UniqueEventProcessor processor = (UniqueEventProcessor)traceEventProcessorManager.getDataProcessorByClass(processorClass, null);
		// With no processor there are no headers, so the empty array makes the filter accept
		// everything.
		if(processor==null){
			return new int[0];
		}
		int[] allEventHeaders = processor.getUniqueHeaders();
		//Now remove all of the selected items leaving us with a list of filtered
		//headers
		Object[] results  = getResult();
		int totalCount = allEventHeaders.length;
		int i, j;
		for(i=0;i<results.length;i++){
			// Only Integer entries are compared with headers, and any other checked object is
			// ignored.
			if(results[i] instanceof Integer){
				for(j=0;j<allEventHeaders.length;j++){
					if(allEventHeaders[j]!=-1)
						if(allEventHeaders[j]==((Integer)results[i]).intValue()){
							// -1 marks a header as checked; the break makes each checked value
							// clear only the first matching header.
							allEventHeaders[j]=-1;
							--totalCount;
							break;
						}
				}
			}
		}
		// totalCount has been decreased once per match, so the array is sized exactly for the
		// headers still unmarked.
		int[] filterHeaders = new int[totalCount];
		int insert = 0;
		for (i = 0; i < allEventHeaders.length; i++) {
			if(allEventHeaders[i]!=-1){
				filterHeaders[insert] = allEventHeaders[i];
				++insert;
			}
		}
		return filterHeaders;
	}

	public ITraceFilter getFilter()
	{
		ITraceFilter returnFilter;
		if(getReturnCode() == Dialog.CANCEL)
			returnFilter=null;
		else{
			final int[] filteredHeaders = getFilterHeaders();
			returnFilter =  new TraceFilter(){
				public boolean select(TraceEvent event){
					for(int i=0;i<filteredHeaders.length;i++){
						// Matching on the class and code taken from each header, not on the raw
						// header value, means events are compared only by those two parts.
						if(TraceCodes.getEventClass(filteredHeaders[i])==event.getEventClass() && 
								TraceCodes.getEventCode(filteredHeaders[i])==event.getEventCode())
							return false;
					}
					return true;
				}
			};
		}
		return returnFilter;
	}

}
