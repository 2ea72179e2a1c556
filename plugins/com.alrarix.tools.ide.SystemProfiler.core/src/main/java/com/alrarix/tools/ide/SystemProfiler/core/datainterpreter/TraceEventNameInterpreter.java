/*
 * Turns trace class and event ids into display names taken from the event properties container,
 * caching each result in a map keyed by the packed pair of ids. With no container given, it asks
 * the plugin's properties provider for the event properties. If that fails, lookups later throw
 * and are caught, so every name comes from the "Class N" / "Event N" fallbacks.
 */
package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;

import java.util.HashMap;

public class TraceEventNameInterpreter {
    EventPropertiesContainer fEventProperties;
    HashMap fEventNameMap;
    public TraceEventNameInterpreter(EventPropertiesContainer eventProperties) {
    	if(eventProperties == null) {
	        try {
				eventProperties = (EventPropertiesContainer)SystemProfilerCorePlugin.getDefault().getPropertiesProvider().getProperties("com.alrarix.tools.ide.SystemProfiler.core.properties.events");
	        }
	        catch(Exception e) {
	        }
    	}
    	fEventNameMap = new HashMap();
    	
    	fEventProperties = eventProperties;
    }
    
    public final String getClassStringFromHeader(int code) {
        return getClassString(TraceCodes.getEventClass(code));
    }
    
    public final String getClassString(TraceEvent event) {
    	return getClassString(event.getClassId());
    }
    
    /**
     * Puts the class id in the high 32 bits and the event id in the low 32. The masks stop sign
     * extension, so classid 3 with eventId -1 gives 0x00000003FFFFFFFF. Class names use -1 as
     * their event id.
     */
    final Long makeKey(int classid, int eventId) {
    	long key = ((classid & 0xffffffffl) << 32) | (eventId & 0xffffffffl);
    	return new Long(key);
    }
    
    public final String getClassString(int classid) {
    	Long key = makeKey(classid, -1);
    	String className = (String)fEventNameMap.get(key);
    	if(className != null)
    		return className;
    	try {
	    	// Only names found in the container are put in the map. The "Class N" fallback is
	    	// rebuilt on each call.
	    	className = (String)fEventProperties.getEventClassProperties(classid).getPropertyData("Name");
	    	fEventNameMap.put(key, className);
    	}
    	catch(Exception e) {
    		className = "Class " + classid;
    	}
    	return className;
    }
    
    public final String getEventString(int classid, int eventId) {
        EventClassProperties classProperties = null;
        String className = null;
        String event = null;
        Long key = makeKey(classid, eventId);
    	event = (String)fEventNameMap.get(key);
    	if(event != null)
    		return event;

        try {
	    	// A failure leaves classProperties or className null, and that selects the fallback
	    	// below.
	    	classProperties = fEventProperties.getEventClassProperties(classid);
	        className = (String)classProperties.getPropertyData("Name");
        }
        catch(Exception e) {
        }

        if(classProperties != null) {
        	try {
        		event = (String)classProperties.getEventProperties(eventId).getPropertyData("Name");
        	}
	        catch(Exception e) {
	        }
        }

        // For class 2 and event 5, this gives "Class 2 Event 5" with no class name, or "X Event 5"
        // when the class is named X.
        if(event == null) {
	        if(className == null) {
	        	event = "Class " + classid + " Event " + eventId;
	        }
        	else
        		event = className + " Event " + eventId;
        }
        // Fallback strings are cached too, so this pair keeps that text even if definitions are
        // added to the container later.
        fEventNameMap.put(key, event);
        return event;
    }
}
