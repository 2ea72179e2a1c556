/*
 * Scans a trace event stream once and collects the distinct owner elements of its events into an
 * array. initialize reads events by index from zero until the provider returns null, skips events
 * with no owner, filters some class 4 events, and keeps the remaining owners as keys of a map used
 * as a set. getActiveElements returns the resulting array, which stays null until initialize has
 * run.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.processor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessor;

import java.util.WeakHashMap;

import org.eclipse.core.runtime.IProgressMonitor;

public class ActiveElementsProcessor
implements
		ITraceEventProcessor {

	ITraceEventProvider eventProvider;
	ITraceElement[] activeElements;

	public ActiveElementsProcessor() {
		super();
	}

	public void initialize(ITraceEventProvider eventProvider, IProgressMonitor progressMonitor) {
		this.eventProvider = eventProvider;

		TraceEvent traceEvent;
		long count = 0;
		Boolean data = new Boolean(true);
		WeakHashMap refMap = new WeakHashMap();
		WeakHashMap possibleRefMap = new WeakHashMap();
		
		while(true){
			traceEvent = eventProvider.getEventByIndex(count++);
			if (traceEvent == null)
				break;
			
			
			ITraceElement element = traceEvent.getOwner();
			if (element == null)
				continue;
			
			boolean addToActiveElement = true;
			
			// Events outside class 4 always mark their owner as active. In class 4, the listed
			// codes never do, and any other code marks the owner only from the second such event
			// onward, since possibleRefMap remembers the first.
			switch(TraceCodes.getEventClass(traceEvent.header)){
				case 4:
					switch(TraceCodes.getEventCode(traceEvent.header)){
						case 24:
						case 25:
						case 50:
						case 51:
						case 64:
						case 128:
						case 192:
						case 256:
							addToActiveElement = false;
							break;
						default:
							// the first such event of an element does not make it active yet
							if (possibleRefMap.get(element) == null){
								possibleRefMap.put(element, data);
								addToActiveElement = false;
							}
					}
					break;
				default:
					break;
			}

			if (addToActiveElement)
				if (refMap.get(element) == null)
					refMap.put(element, data);
		}
		
		// The array order follows the map's key iteration, so it need not match the order in which
		// elements first appeared in the stream.
		activeElements = (ITraceElement[])refMap.keySet().toArray(new ITraceElement[0]);
		refMap = null;
		possibleRefMap = null;
	}


	public ITraceElement[] getActiveElements() {
		return activeElements;
	}

	public void dispose() {
	}

	public String getName() {
		return "Active Process Elements";
	}

}
