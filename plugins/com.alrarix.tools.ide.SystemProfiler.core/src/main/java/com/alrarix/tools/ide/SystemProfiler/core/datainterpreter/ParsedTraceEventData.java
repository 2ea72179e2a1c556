package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Wraps one TraceEvent. The TYPE_* strings are the type tags that getInterpretedTypes uses as map
 * values.
 */
public class ParsedTraceEventData {
    /**
     * int32 marks an INTEGER field and int64 marks a LONG field. unknown covers anything else.
     */
    public static final String TYPE_UNKNOWN = "unknown"; //$NON-NLS-1$
    public static final String TYPE_STRING = "str"; //$NON-NLS-1$
    public static final String TYPE_INTEGER = "int32"; //$NON-NLS-1$
    public static final String TYPE_LONG = "int64"; //$NON-NLS-1$

    TraceEvent fEvent;

    public ParsedTraceEventData(TraceEvent event) {
        fEvent = event;
    }

    public ParsedTraceEventData(ParsedTraceEventData parent, String prop) {
    }

    /**
     * A map of all the values of all the simple (INTEGER, LONG, STRING) values
     * of this event, in the form of String -> Object, using the paths of the properties
     * for the keys.
     * @return the map of the values
     */
    public Map getInterpretedValues() {
        return new HashMap(0);
    }

    /**
     * A map of all the type of all the simple (INTEGER, LONG, STRING) values
     * of this event, in the form of true_field_name -> String, using ParsedTraceEventData.TYPE_*
     * for the types
     * @return the types of the values
     */
    public Properties getInterpretedTypes() {
        return new Properties();
    }

    /**
     * Return the ParsedTraceEventData for property with path prop
     * @param prop the path of the property to get
     * @return the requested ParsedTraceEventData
     */
    public ParsedTraceEventData getChildrenProperties(String prop) {
        return null;
    }
}
