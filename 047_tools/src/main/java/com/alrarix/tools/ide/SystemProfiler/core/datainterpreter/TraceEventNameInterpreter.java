package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.utils.Fmt;

/**
 * This create strings for events by class, header and event code
  */
public class TraceEventNameInterpreter {
    EventPropertiesContainer fEventProperties;

    /*Constructor*/
    public TraceEventNameInterpreter (EventPropertiesContainer eventProperties) {
        // A null container falls back to the plugin's shared event properties. If that lookup
        // throws, fEventProperties stays null and every name below uses its hex fallback.
        if (eventProperties == null) {
            try {
                eventProperties = (EventPropertiesContainer) SystemProfilerCorePlugin.getDefault ().getPropertiesProvider().getProperties (
                        "com.alrarix.tools.ide.SystemProfiler.core.properties.events"); //$NON-NLS-1$
            } catch (Exception e) {
                //nothing to do, fEventProperties is null
            }
        }
        fEventProperties = eventProperties;
    }

    /*Create a string for event class specified by a header*/
    public final String getClassStringFromHeader (int header) {
        return getClassString (TraceCodes.getEventClass (header));
    }

    /*Create a string for specified event class */
    public final String getClassString (TraceEvent ev) {
        return getClassString (ev.getEventClass());
    }

    /*Create a string for specified event class */
    public final String getClassString (int event_class) {
        try {
            // Any exception, whether from a null container, an unknown class or a non-String Name,
            // gives the hex label. A Name that is simply absent returns null instead.
            EventClassProperties classProperties = fEventProperties.getEventClassProperties (event_class);
            String name = (String) classProperties.getPropertyData ("Name");
            return name;
        } catch (Exception e) {}
        return "Class " + Fmt.toHex (8, event_class);
    }

    /*Create a string for specified event*/
    public final String getEventString (TraceEvent ev) {
        return getEventString (ev.header, ev.getData (0));
    }

    /*Create a string for event specified by a header */
    public final String getEventString (int header) {
        return getEventString (header, -1);
    }

    /*Create a string for event specified by a header */
    public final String getEventString (int header, int data) {
        try {
            // Both the class and the code are decoded from the header, and a failure at either
            // level gives the code label below.
            EventClassProperties classProperties = fEventProperties.getEventClassProperties (TraceCodes.getEventClass (header));
            EventProperties eventProperties = classProperties.getEventProperties (TraceCodes.getEventCode (header));
            String name = (String) eventProperties.getPropertyData ("Name");
            return name;
        } catch (Exception e) {
        }
        // The fallback shows only the event code, not the class.
        return "Event Code " + Fmt.toHex (8, TraceCodes.getEventCode (header));
    }
}
