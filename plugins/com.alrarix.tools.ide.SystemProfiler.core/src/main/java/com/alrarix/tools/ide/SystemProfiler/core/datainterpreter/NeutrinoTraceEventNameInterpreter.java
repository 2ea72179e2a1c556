/*
 * Turns trace class and event ids into display names by looking them up in an
 * EventPropertiesContainer and caching each answer in a HashMap keyed by the packed class/event
 * pair. The header variants decode the ids with TraceCodes, and the TraceEvent variants read them
 * from the event, before both reach the int based lookups. When no name is found, names like
 * "Class 3 Event 7" are built, and getEventId can parse such a synthesized event name back into
 * its id.
 */
package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;

import java.util.HashMap;
import java.util.NoSuchElementException;

public class NeutrinoTraceEventNameInterpreter implements ITraceEventNameInterpreter {
    /**
     * May stay null if the constructor's fallback lookup fails; getClassString and getEventString
     * then catch the resulting exception and return the raw id forms.
     */
    EventPropertiesContainer fEventProperties;
    
	private static final String CLASS_NAME = "Class ";
    private static final String EVENT_NAME = " Event ";
    
    /**
     * Resolved names keyed by makeKey; class names are stored under event id -1, event names under
     * their own id. Entries are never removed.
     */
    HashMap fEventNameMap;
    
    public NeutrinoTraceEventNameInterpreter( EventPropertiesContainer eventProperties){
        // With no container given, the shared one is fetched from the plugin's properties
        // provider; any error there is swallowed and leaves the field null.
        if(eventProperties == null) {
        	try {
        		eventProperties = (EventPropertiesContainer)SystemProfilerCorePlugin.getDefault().getPropertiesProvider().getProperties("com.alrarix.tools.ide.SystemProfiler.core.properties.events");
        	} catch(Exception e) {
        		
        	}
        }
        fEventNameMap = new HashMap();
        fEventProperties = eventProperties;
    }
    
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventNameInterpreter#getClassStringFromHeader(int)
	 */
	@Override
	public final String getClassStringFromHeader(int eventTraceHeader) {
	    return getClassString(TraceCodes.getEventClass(eventTraceHeader));
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventNameInterpreter#getClassString(com.alrarix.tools.ide.SystemProfiler.core.TraceEvent)
	 */
	@Override
	public final String getClassString(TraceEvent event) {
		return getClassString (event.getClassId());
	}

	final Long makeKey (int classID, int eventID) {
	    // Class id goes to the upper 32 bits and event id to the lower; the 0xffffffffL mask stops
	    // a negative int from sign-extending over the other half. Class 2, event 5 gives
	    // 0x0000000200000005, and the class key for class 2 (event -1) gives 0x00000002FFFFFFFF.
	    return new Long (((classID & 0x0ffffffffL) << 32) | (eventID & 0x0ffffffffL));
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventNameInterpreter#getClassString(int)
	 */
	@Override
	public final String getClassString(int classId) {
		Long key = makeKey (classId, -1);
	    String name = (String) fEventNameMap.get(key);
	    if (name != null) {
	        return name;
	    }
	    
        EventClassProperties classProperties;
        try {
            classProperties = fEventProperties.getEventClassProperties(classId);
            name = (String)classProperties.getPropertyData("Name");
        } catch (Exception e) {
            // return raw data
            return  CLASS_NAME + classId;
        }
        fEventNameMap.put(key, name);
        return name;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventNameInterpreter#getEventStringFromHeader(int)
	 */
	@Override
	public final String getEventStringFromHeader(int eventTraceHeader) {
	    return getEventString(TraceCodes.getEventClass(eventTraceHeader),TraceCodes.getEventCode(eventTraceHeader));
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventNameInterpreter#getEventString(com.alrarix.tools.ide.SystemProfiler.core.TraceEvent)
	 */
	@Override
	public final String getEventString(TraceEvent event) {
		return getEventString(event.getClassId(), event.getEventId());
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventNameInterpreter#getEventString(int, int)
	 */
	@Override
	public final String getEventString(int classId, int eventId){
	    EventClassProperties classProperties = null;
	    EventProperties eventProperties = null;
	    String className = null;
	    String eventName = null;
	    
	    Long key = makeKey (classId, eventId);
	    eventName = (String)fEventNameMap.get(key);
	    if (eventName != null) {
	        return eventName;
	    }

	    
        try {
            classProperties = fEventProperties.getEventClassProperties(classId);
            className = (String)classProperties.getPropertyData("Name");
        } catch (Exception e) {
            // return raw data
        }
        
        // The event is only looked up when its class was found, since event properties are reached
        // through the class properties.
        if(classProperties != null) {
            try {
                eventProperties = classProperties.getEventProperties(eventId);
                eventName = (String)eventProperties.getPropertyData("Name");
            } catch (Exception e) {
                // return raw data
            }
        }
        
        // Fallbacks: an unknown class gives "Class 3 Event 7", a known class with an unknown event
        // gives "<class name> Event 7"; unlike getClassString, these are cached.
        if(eventName == null) {
            if(className == null) {
	            eventName = CLASS_NAME + classId +
	            	EVENT_NAME + eventId;
            } else {
                eventName = className + EVENT_NAME + eventId;
            }
        }
        
        fEventNameMap.put(key, eventName);
        
        return eventName;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventNameInterpreter#getClassId(java.lang.String)
	 */
	@Override
	public int getClassId(String className) {
		EventClassProperties classId = this.fEventProperties.getClassId(className);
		// Returns -1 when no class by that name exists, otherwise the class's Id property.
		return classId == null ? -1 : classId.getPropertyDataInt("Id");
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventNameInterpreter#getEventId(java.lang.String, java.lang.String)
	 */
	@Override
	public int getEventId(String className, String eventName) {
		EventClassProperties clazz = this.fEventProperties.getClassId(className);
		if (clazz != null) {
			try {
				// A missing event may show as null or as NoSuchElementException; both fall through
				// to the synthesized-name check below.
				QProperties event = clazz.getEvent("Name", eventName);
				if (event != null) {
					return event.getPropertyDataInt("Id");
				}
			} catch (NoSuchElementException e) {
				
			}
			// Reverses the fallback naming of getEventString: for class name X, the name "X Event
			// 12" yields 12. An empty suffix gives -1, and a non-numeric one is logged and also
			// gives -1.
			String eventNameBody = className + EVENT_NAME;
			if (eventName.startsWith(eventNameBody)) {
				try {
					String eventNameId = eventName.substring(eventNameBody.length());
					if (eventNameId.isEmpty()) return -1;
					return Integer.valueOf(eventNameId);
				} catch (IndexOutOfBoundsException e) {
					SystemProfilerCorePlugin.log(e);
				} catch (NumberFormatException e) {
					SystemProfilerCorePlugin.log(e);
				}
			}
		}
		return -1;
	}
}
