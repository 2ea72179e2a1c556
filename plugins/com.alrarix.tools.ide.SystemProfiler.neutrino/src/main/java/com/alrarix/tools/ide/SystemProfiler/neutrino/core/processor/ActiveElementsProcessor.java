/*
 * Scans every event of the provider once, by index from 0, until a null event comes back. It
 * collects the owners that count as active into an array, which getActiveElements returns. Events
 * with no owner are skipped. The field stays null until initialize runs, and the monitor is never
 * used.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.processor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessor;

import java.util.WeakHashMap;

import org.eclipse.core.runtime.IProgressMonitor;

public class ActiveElementsProcessor implements ITraceEventProcessor {

	ITraceEventProvider eventProvider;
	ITraceElement[] activeElements;
	
	@Override
	public void initialize(ITraceEventProvider eventProvider, IProgressMonitor monitor) {
		this.eventProvider = eventProvider;

		long index = 0;
		
		Boolean trueVal = new Boolean(true);
		WeakHashMap activeElements = new WeakHashMap();
		WeakHashMap hasRunOrBlocked = new WeakHashMap();

		boolean isActive;
		ITraceElement owner;
		TraceEvent event;
		
		while ( (event = this.eventProvider.getEventByIndex(index++)) != null)
		{
			if ( (owner = event.getOwner()) == null)
				continue;
			
			isActive = true;
			
			// Any class id other than 4 marks the owner active. Under class 4, the listed event
			// ids never do. Any other class-4 id counts only from the owner's second such event:
			// an owner with a single class-4 event of an unlisted id is never active, but a second
			// one makes it active.
			switch (event.getClassId() )
			{
			case 4:
			{
				switch (event.getEventId())
				{
				case 24:
				case 25:
				case 50:
				case 51:
				case 64:
				case 128:
				case 192:
				case 256:
					isActive = false;
					break;
				default:
					// the first such event of an element does not mark it active
					if ( hasRunOrBlocked.get(owner) == null )
					{
						isActive = false;
						hasRunOrBlocked.put(owner, trueVal);
					}
				}		
			}
			}
			
			if (isActive && activeElements.get(owner) == null)
			{
				activeElements.put(owner,trueVal);
			}
		}
		
		// Each owner appears once, and the array follows the map's key order, not the order in
		// which owners became active.
		this.activeElements = (ITraceElement[]) activeElements.keySet().toArray(new ITraceElement[0]);
		
		hasRunOrBlocked = null;
		activeElements = null;
	}

	public ITraceElement[] getActiveElements()
	{
		return this.activeElements;
	}
	
	@Override
	public void dispose() {
	}

	@Override
	public String getName() {
		return "Active Process Elements";
	}

}
