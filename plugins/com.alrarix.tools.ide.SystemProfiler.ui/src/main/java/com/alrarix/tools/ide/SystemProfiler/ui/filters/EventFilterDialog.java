/*
 * Lets the user choose which event types, identified by integer headers, stay visible in a checked
 * tree; headers left unchecked become the filter's exclusions. The header list comes from the
 * UniqueEventProcessor registered with the provider's processor manager, which is looked up by a
 * Class cached in a static field. The constructor checks the headers an existing event filter
 * accepts, and getFilterHeaders collects the unchecked ones. getFilter then wraps those headers in
 * a filter that rejects matching events by class and code.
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
import com.alrarix.tools.ide.SystemProfiler.ui.ClassCodeLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.ClassCodeTreeContentProvider;

import java.util.ArrayList;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;

public class EventFilterDialog extends CheckedTreeSelectionDialog {
	
	ITraceEventProvider fEventProvider;
	/**
	 * Resolved lazily on first use by either lookup method and shared by all instances afterwards.
	 */
	static Class uniqueEventProcessorClass;
	
	public EventFilterDialog(Shell parent, String title, ITraceEventProvider eventProvider, ITraceEventFilter eventFilter ) {
		super(parent, new ClassCodeLabelProvider(eventProvider), new ClassCodeTreeContentProvider(0));
		if (title != null) {
			setTitle(title);
		}
		this.setContainerMode(true);
		setShellStyle(SWT.RESIZE | getShellStyle());
		
		// Must be set before setSelectedEventFilter, which reaches the processor manager through
		// this field.
		fEventProvider = eventProvider;
		this.setInput(fEventProvider);
		if (eventFilter != null) {
			setSelectedEventFilter(eventFilter);
		}
		
	}

	protected void setSelectedEventFilter(ITraceEventFilter fEventFilter) {
		ArrayList filteredEventList = new ArrayList();
		ITraceEventProcessorManager traceEventProcessorManager = fEventProvider.getTraceEventProcessorManager();
		Class processorClass = uniqueEventProcessorClass;
 		if (processorClass == null) {
			try {
				processorClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor");
			} catch (ClassNotFoundException e) {
				// A missing processor class is rethrown as an Error, so callers are not forced to
				// handle a checked exception.
				throw new NoClassDefFoundError(e.getMessage());
			}
			uniqueEventProcessorClass = processorClass;
		}
		UniqueEventProcessor processor = (UniqueEventProcessor) traceEventProcessorManager.getDataProcessorByClass(processorClass, null);
		// If no such processor is registered, no initial selections are set.
		if (processor != null) {
			
			int[] allEventHeaders = processor.getUniqueHeaders();
			for (int i = 0; i < allEventHeaders.length; i++) {
				// Builds a throwaway event from the header's class, code and CPU parts, with -1
				// times and null data, only so the existing filter can be asked whether it accepts
				// this header.
				TraceEvent tempEvent = new TraceEvent(
						TraceCodes.getEventClass(allEventHeaders[i]),
						TraceCodes.getEventCode(allEventHeaders[i]),
						TraceCodes.getCPU(allEventHeaders[i]),
						-1L,
						-1L,
						null,
						true,
						null, fEventProvider
						);
				if (fEventFilter.select(tempEvent)) {
					// Checked items are Integer headers, matching what getFilterHeaders compares
					// against in the result.
					filteredEventList.add(new Integer(allEventHeaders[i]));
				}
			}
			setInitialElementSelections(filteredEventList);
		}
	}
	
	protected int[] getFilterHeaders() {
		ITraceEventProcessorManager traceEventProcessorManager = fEventProvider.getTraceEventProcessorManager();
		Class processorClass = uniqueEventProcessorClass;
 		if (processorClass == null) {
			try {
				processorClass = Class.forName("com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor");
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			uniqueEventProcessorClass = processorClass;
		}
		UniqueEventProcessor processor = (UniqueEventProcessor) traceEventProcessorManager.getDataProcessorByClass(processorClass, null);
		// Without the processor there is nothing to compare against, so the empty result makes
		// getFilter's filter accept every event.
		if (processor == null) {
			return new int[0];
		}
		int[] allEventHeaders = processor.getUniqueHeaders();
		
		Object[] results = getResult();
		int totalCount = allEventHeaders.length;
		// Overwrites each checked header with -1, at most one slot per result, and counts the
		// slots that remain. For example, headers [10, 20, 30] with result [20] mark index 1 and
		// leave totalCount at 2, so the copy loop below returns [10, 30].
		for (int i = 0; i < results.length; i++) {
			if (results[i] instanceof Integer) {
				for (int j = 0; j < allEventHeaders.length; j++) {
					if (allEventHeaders[j] != -1) {
						if (allEventHeaders[j] == ((Integer) results[i]).intValue()) {
							allEventHeaders[j] = -1;
							totalCount--;
							break;
						}
					}
				}
			}
		}
		int[] filterHeaders = new int[totalCount];
		int insert = 0;
		for (int i = 0; i < allEventHeaders.length; i++) {
			if (allEventHeaders[i] != -1) {
				filterHeaders[insert] = allEventHeaders[i];
				insert++;
			}
		}
		return filterHeaders;
	}
	
	public ITraceFilter getFilter() {
		ITraceFilter returnFilter;
		if (this.getReturnCode() == Window.CANCEL) {
			returnFilter = null;
		} else {
			// Unchecked headers are captured once here, so later changes to the dialog do not
			// affect the returned filter.
			final int[] filteredHeaders = getFilterHeaders();
			returnFilter = new TraceFilter() {
				
				// Matches on class and code only and never compares the CPU part of a header, so
				// one unchecked header excludes that event type on every CPU.
				public boolean select(TraceEvent event) {
					for (int i = 0; i < filteredHeaders.length; i++) {
						if ((TraceCodes.getEventClass(filteredHeaders[i]) == event.getClassId())
								&& (TraceCodes.getEventCode(filteredHeaders[i]) == event.getEventId())) {
							return false;
						}
					}
					return true;
				}
				
				// Applies the same test as above for callers that have only the class and event
				// ids.
				public boolean select(int classId, int eventId) {
					for (int i = 0; i < filteredHeaders.length; i++) {
						if ((TraceCodes.getEventClass(filteredHeaders[i]) == classId)
								&& (TraceCodes.getEventCode(filteredHeaders[i]) == eventId)) {
							return false;
						}
					}
					return true;
				}
			};
		}
		return returnFilter;
	}

}
