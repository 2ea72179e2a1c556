/*
 * Turns a trace event's bytes into Properties by picking a format for its class and code and
 * passing it, with the data and byte order, to the inherited extractProperties. The format comes
 * first from the events properties container, looked up by class Id, then event Id, then its
 * "simpledata" entry. Class 0x6 events without such an entry fall back to one of two fixed formats
 * chosen by data length. canInterpret and getInterpretedValues share this lookup order, so any
 * event the first accepts reaches a format in the second.
 */
package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;

import java.util.Properties;

public class PropertiesEventDataInterpreter extends AbstractTraceEventDataInterpreter {
    /**
     * May be null; then getFastFormat never finds a format and only class 0x6 is handled.
     */
    EventPropertiesContainer fTraceEventProperties;

    public PropertiesEventDataInterpreter(EventPropertiesContainer propertiesContainer) {
        fTraceEventProperties = propertiesContainer;
    }

    /**
     * Lists no event headers, so the manager's merged header list gains nothing from this class
     * and events are matched only through canInterpret.
     */
    public int[] getInterpretedEvents() {
        return new int[0]; // must be prefixed by can interpret, get format
    }

    public boolean canInterpret(int event_class, int event_code) {
        if (event_class == 0x6) {
            return true;
        }
        if (getFastFormat(event_class, event_code) != null) {
            return true;
        }
        return false;
    }

    public Properties getInterpretedValues(TraceEvent event) {
        int event_class = event.getEventClass();
        int event_code = event.getEventCode();

        String fformat = getFastFormat(event_class, event_code);
        if (fformat != null) {
            //really simple format, no need to cache
            return extractProperties(fformat, event.getDataArray(), event.isLittleEndian());
        }
        if (event_class == 0x6) { // user event
            // A data length of exactly 2 picks the two-field format; any other length, zero
            // included, is read as one string.
            if (event.getDataLength() == 2) {
                return extractProperties("%Xd0 %Xd1", event.getDataArray(), event.isLittleEndian()); //$NON-NLS-1$
            }
            return extractProperties("%Sstring", event.getDataArray(), event.isLittleEndian()); //$NON-NLS-1$
        }
        return null;
    }

    /**
     * Each lookup step is wrapped so that a thrown exception, including a failed cast of
     * "simpledata" to String, gives null just like a missing entry.
     */
    private String getFastFormat(int event_class, int event_code) {
        if (fTraceEventProperties == null) {
            return null;
        }
        EventClassProperties classProperties;
        try {
            classProperties = fTraceEventProperties.getClass("Id", event_class); //$NON-NLS-1$
        } catch (Exception e) {
            classProperties = null;
        }
        if (classProperties == null) {
            return null;
        }
        QProperties eventProperties;
        try {
            eventProperties = classProperties.getEvent("Id", event_code); //$NON-NLS-1$
        } catch (Exception e) {
            eventProperties = null;
        }
        if (eventProperties == null) {
            return null;
        }
        String fformat;
        try {
            fformat = (String) eventProperties.getPropertyData("simpledata"); //$NON-NLS-1$
        } catch (Exception e) {
            fformat = null;
        }
        return fformat;
    }
}
