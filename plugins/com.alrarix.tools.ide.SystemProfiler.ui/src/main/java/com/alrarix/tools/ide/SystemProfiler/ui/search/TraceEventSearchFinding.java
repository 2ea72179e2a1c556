/*
 * Represents a single search result that groups one or more trace events with the resource they
 * came from and an optional name. getAdapter lets callers ask a finding for its first event, its
 * resource or the finding itself, and passes any other type to the platform default. toString
 * labels the finding with its event count and with the span from the earliest to the latest event
 * cycle, both converted to nanoseconds through the first event's provider.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.search;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.utils.TimeFmt;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.PlatformObject;

public class TraceEventSearchFinding extends PlatformObject {

	TraceEvent[] fEvents;
	IResource fResource;
	String fName;

	/**
	 * These class objects are looked up lazily on the first getAdapter call and are then shared by
	 * all findings.
	 */
	static Class traceEventClass;
	static Class resourceClass;
	static Class findingClass;

	public TraceEventSearchFinding(TraceEvent[] events, IResource resource) {
		// The name is left null here, so toString prints no name prefix for the finding.
		this(null, events, resource);
	}

	public TraceEventSearchFinding(TraceEvent event, IResource resource) {
		this(new TraceEvent[] { event }, resource);
	}

	public TraceEventSearchFinding(String name, TraceEvent[] events, IResource resource) {
		fName = name;
		fEvents = events;
		fResource = resource;
	}

	public TraceEvent[] getTraceEvents() {
		// A null array is returned as an empty one, so callers can index and count without a null
		// check.
		return fEvents == null ? new TraceEvent[0] : fEvents;
	}

	public IResource getResource() {
		return fResource;
	}

	public Object getAdapter(Class adapter) {
		Class eventClassObj = traceEventClass;
		if (eventClassObj == null) {
			try {
				eventClassObj = Class.forName(TraceEvent.class.getName());				
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			traceEventClass = eventClassObj;
		}
		// isAssignableFrom matches TraceEvent and every supertype of it, so a request for Object
		// is also answered here with the first event, or with null if there are no events.
		if (adapter.isAssignableFrom(eventClassObj))
			return fEvents == null || fEvents.length == 0 ? null : fEvents[0];

		Class resourceClassObj = resourceClass;
		if (resourceClassObj == null) {
			try {
				resourceClassObj = Class.forName(IResource.class.getName());				
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			resourceClass = resourceClassObj;
		}
		// This can return null when the finding was built without a resource.
		if (adapter.isAssignableFrom(resourceClassObj))
			return fResource;

		Class findingClassObj = findingClass;
		if (findingClassObj == null) {
			try {
				findingClassObj = Class.forName(TraceEventSearchFinding.class.getName());				
			}
			catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			findingClass = findingClassObj;
		}
		if (adapter.isAssignableFrom(findingClassObj))
			return this;

		// Types that none of the three checks match go to the PlatformObject lookup.
		return super.getAdapter(adapter);
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();

		if (fName != null) {
			buffer.append(fName);
			buffer.append(" ");
		}

		TraceEvent[] events = getTraceEvents();
		// A finding with no events gets only the "0ev" label, optionally after its name.
		if (events.length == 0) {
			buffer.append("0ev");
			return buffer.toString();
		}
		// The events are not assumed to be sorted, so all of them are scanned for the lowest and
		// highest cycle; for cycles 40, 10 and 25 this gives low 10 and high 40, and the label
		// reads "3ev @ " followed by the times for 10 and 40.
		long high = events[0].getCycle();
		long low = high;

		for (int i = 1; i < events.length; i++) {
			high = Math.max(high, events[i].getCycle());
			low = Math.min(low, events[i].getCycle());
		}

		buffer.append(events.length);
		buffer.append("ev @ ");
		// Both ends of the span are converted using the first event's provider.
		buffer.append(TimeFmt.toString(TraceUtil.cycle2ns(low, events[0].getEventProvider(), true), 6));
		buffer.append(" to ");
		buffer.append(TimeFmt.toString(TraceUtil.cycle2ns(high, events[0].getEventProvider(), true), 6));

		return buffer.toString();
	}
}
