/*
 * Builds a registry of trace event classes and event types from packed header ints, then answers
 * lookups between numeric ids and names. The constructor splits each header into a class id and an
 * event code through TraceCodes, stores one name per class in a bidirectional map, and stores one
 * event type per class and event pair in a nested map. Name-to-id lookups use the inverse of the
 * class map, then scan that class's events in order.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser;

import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.NeutrinoTraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.parser.ITraceEventRegistry;
import com.alrarix.tools.utils.collect.NestedMapValueIterator;

import java.util.Iterator;
import java.util.Map;

public class TraceloggerTraceEventRegistry implements ITraceEventRegistry {

    /**
     * Class id to class name, readable both ways; if two class ids resolve to the same name, a
     * HashBiMap put throws IllegalArgumentException.
     */
    private BiMap<Integer, String> channels = HashBiMap.<Integer, String>create();

    private Map<Integer, Map<Integer, TraceloggerEventType>> events = Maps.newHashMap();

    public TraceloggerTraceEventRegistry(int[] headers, TraceloggerTraceEventProvider provider) {
        NeutrinoTraceEventNameInterpreter nameInterpreter = provider.createTraceEventNameInterpreter(provider.getEventPropertiesContainer());
        for (int header : headers) {
            int classId = TraceCodes.getEventClass(header);
            int eventId = TraceCodes.getEventCode(header);
            // The class name is fetched only the first time a class id appears, however many
            // headers share that class.
            if (!channels.containsKey(classId)) {
                channels.put(classId, nameInterpreter.getClassString(classId));
            }
            Map<Integer, TraceloggerEventType> map = events.get(classId);
            if (map == null) {
                map = Maps.newHashMap();
                events.put(classId, map);
            }
            TraceloggerEventType eventType = new TraceloggerEventType(classId, eventId, nameInterpreter.getEventString(classId, eventId));
            // A repeated header replaces the earlier event type for the same class and event pair.
            map.put(eventId, eventType);
        }
    }

    public String getEventClassName(int classId) {
        return channels.get(classId);
    }

    public String getEventTypeName(int classId, int eventId) {
        // A negative event id with a valid class id asks for the class name, so (3, -1) returns
        // the name stored for class 3.
        if (classId >= 0 && eventId < 0) {
            return channels.get(classId);
        }
        if (events != null) {
            Map<Integer, TraceloggerEventType> map = events.get(classId);
            if (map != null) {
                TraceloggerEventType lttEventType = map.get(eventId);
                if (lttEventType != null) {
                    return lttEventType.getName();
                }
            }
        }
        return null;
    }

    public int getClassId(String className) {
        Integer result = channels.inverse().get(className);
        // Returns -1 when no class has this name.
        return result == null ? -1 : result.intValue();
    }

    public int getEventId(String className, String eventName) {
        int classId = getClassId(className);
        Map<Integer, TraceloggerEventType> eventTypes = events.get(classId);
        if (eventTypes != null) {
            // Scans linearly and returns the id of the first event type whose name matches, or -1
            // if none matches.
            for (TraceloggerEventType eventType : eventTypes.values()) {
                if (eventName.equals(eventType.getName())) {
                    return eventType.getEventId();
                }
            }
        }
        return -1;
    }

    public Iterable<TraceloggerEventType> getEventTypes() {
        return new Iterable<TraceloggerEventType>() {
            @Override
            public Iterator<TraceloggerEventType> iterator() {
                // Each call builds a fresh iterator, so the iterable can be walked more than once.
                return new NestedMapValueIterator(events);
            }
        };
    }

}
