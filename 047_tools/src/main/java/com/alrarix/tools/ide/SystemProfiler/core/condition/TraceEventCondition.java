package com.alrarix.tools.ide.SystemProfiler.core.condition;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventDataInterpreter;
import com.alrarix.tools.utils.regexp.RE;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Properties;

/**
 * TraceEventCondition - Definition of an event "condition"
 *
 */
public class TraceEventCondition implements ITraceEventCondition {

    /**
     * IDComparator - Comparator used to sorting/searching of trace event strings
     *
     */
    class IDComparator implements Comparator {

        /*
         * (non-Javadoc)
         *
         * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
         */
        @Override
        public int compare(Object arg0, Object arg1) {
            // Any failure, such as a non-String or null argument, reports the pair as equal rather
            // than throwing.
            try {
                String str0 = (String) arg0;
                String str1 = (String) arg1;
                return str0.compareTo(str1);
            }
            catch (Exception e) {
                return 0;
            }
        }
    }

    String fConditionName;
    String[] fElementStrings;
    IDComparator fElementStringComparator;
    int fEventClass;
    int fEventCode;
    Properties fEventProperties;
    HashMap fEventPropertiesREMap;

    /**
     * Each COMPARE_* code is an index into this array, and slot 0 is the "?" placeholder, so the
     * order must not change.
     */
    static final String[] comparison_labels = new String[] { "?", "==", "!=", "<", "<=", ">", ">=" };
    public static final int COMPARE_EQUAL = 1;
    public static final int COMPARE_NOT_EQUAL = 2;
    public static final int COMPARE_LESS = 3;
    public static final int COMPARE_LESS_EQ = 4;
    public static final int COMPARE_GREATER = 5;
    public static final int COMPARE_GREATER_EQ = 6;
    public static final int COMPARE_TYPE_INT = 1;
    public static final int COMPARE_TYPE_STR = 2;
    public static final int COMPARE_TYPE_FLOAT = 3;
    String lhs;
    int compare;
    String rhs;
    int typeFlag;

    /**
     * TraceEventCondition - Constructor for a trace event "condition"
     *
     * @param arg_name
     *                Name of the condition entry
     * @param arg_elements
     *                ITraceElement objects associated with the event (null means all)
     * @param arg_class
     *                Trace event class (-1 disables test)
     * @param arg_code
     *                Trace event code (-1 disables test)
     * @param arg_properties
     *                Properties associated with the event's interpreted values
     */
    public TraceEventCondition(String arg_name, ITraceElement[] arg_elements, int arg_class, int arg_code, Properties arg_properties) {
        fConditionName = arg_name;
        fEventClass = arg_class;
        fEventCode = arg_code;
        fElementStringComparator = new IDComparator();

        fEventProperties = arg_properties;
        // Only non-blank property values get a compiled RE. select skips blank criteria by the
        // same trim rule, so every criterion it checks has a map entry.
        if (fEventProperties != null) {
            fEventPropertiesREMap = new HashMap();
            // Every key must be a String, or toArray throws ArrayStoreException.
            String[] keys = (String[]) fEventProperties.keySet().toArray(new String[0]);
            for (int loop1 = 0; loop1 < keys.length; ++loop1) {
                String reexp = fEventProperties.getProperty(keys[loop1]).trim();
                if (reexp.length() == 0) {
                    continue;
                }
                RE re = new RE(reexp, 5);
                fEventPropertiesREMap.put(keys[loop1], re);
            }
        }

        // The list grows while it is walked, so the size() test reaches children at every depth,
        // level by level. An empty array gives an empty ID list, which matches no owner, while
        // null matches every owner.
        if (arg_elements != null) {
            // make sure children are processed too
            ArrayList list = new ArrayList();
            if (arg_elements.length != 0)
                list.addAll(Arrays.asList(arg_elements));
            for (int loop1 = 0; loop1 < list.size(); ++loop1) {
                ITraceElement[] children = ((ITraceElement) list.get(loop1)).getChildren();
                if (children == null) {
                    continue;
                }
                if (children.length != 0) {
                    list.addAll(Arrays.asList(children));
                }
            }

            ITraceElement[] fElements = (ITraceElement[]) list.toArray(new ITraceElement[0]);

            fElementStrings = new String[fElements.length];
            for (int loop1 = 0; loop1 < fElementStrings.length; ++loop1)
                fElementStrings[loop1] = fElements[loop1].getStringID();

            // sort the strings for fast seraching based on scope
            Arrays.sort(fElementStrings, fElementStringComparator);
            return;
        }

        fElementStrings = null;
    }

    /**
     * TraceEventCondition - Constructor for a trace event "condition"
     *
     * @param arg_name
     *                Name of the condition entry
     * @param arg_elements
     *                String IDs of ITraceElement objects associated with the event (null means all)
     * @param arg_class
     *                Trace event class (-1 disables test)
     * @param arg_code
     *                Trace event code (-1 disables test)
     * @param arg_properties
     *                Properties associated with the event's interpreted values
     */
    public TraceEventCondition(String arg_name, String[] arg_elements, int arg_class, int arg_code, Properties arg_properties) {
        fConditionName = arg_name;
        fEventClass = arg_class;
        fEventCode = arg_code;
        fElementStringComparator = new IDComparator();

        // The caller's array is kept and sorted in place, so the caller sees it reordered.
        fElementStrings = arg_elements;

        fEventProperties = arg_properties;
        if (fEventProperties != null) {
            fEventPropertiesREMap = new HashMap();
            String[] keys = (String[]) fEventProperties.keySet().toArray(new String[0]);
            for (int loop1 = 0; loop1 < keys.length; ++loop1) {
                String reexp = fEventProperties.getProperty(keys[loop1]).trim();
                if (reexp.length() == 0) {
                    continue;
                }
                RE re = new RE(reexp, 5);
                fEventPropertiesREMap.put(keys[loop1], re);
            }
        }

        // sort the strings for fast searching based on scope
        if (fElementStrings != null)
            Arrays.sort(fElementStrings, fElementStringComparator);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceEventCondition#select(com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider,
     *      com.alrarix.tools.ide.SystemProfiler.core.TraceEvent, java.util.HashMap)
     */
    public boolean select(ITraceEventProvider provider, TraceEvent event, HashMap initialMapValues) {
        // test for the class
        if (fEventClass != -1 && TraceCodes.getEventClass(event.header) != fEventClass) {
            return false;
        }

        // test for the code
        if (fEventCode != -1 && TraceCodes.getEventCode(event.header) != fEventCode) {
            return false;
        }

        // The cheap class and code tests run first. An element list or property regexps are only
        // consulted for events that pass them.
        boolean done_element = false;

        // test for the element...
        if (fElementStrings == null) {
            done_element = true;
        }
        else {
            // When an element list is set, an event with no owner is never selected.
            if (event.getOwner() != null) {
                int ret = Arrays.binarySearch(fElementStrings, event.getOwner().getStringID(), fElementStringComparator);
                if (ret >= 0) {
                    done_element = true;
                }
            }
        }

        if (done_element == false) {
            return false;
        }

        // finally, check any properties
        if (fEventProperties != null) {
            // 1. get the interpreter (can be null)
            ITraceEventDataInterpreter[] interpreters = new ITraceEventDataInterpreter[1];
            // With no provider, or an interpreter that cannot handle this event, property criteria
            // are not checked. The event is then selected on class, code and element alone.
            if (provider == null)
                interpreters[0] = null;
            else
                interpreters[0] = provider.getTraceEventDataInterpreter();

            int index = 0;

            // find one that can interpret the event
            for (; index < interpreters.length; ++index) {
                if (interpreters[index] != null && interpreters[index].canInterpret(event.getEventClass(), event.getEventCode()))
                    break;
            }

            // without an interpreter the properties are not checked
            if (index >= interpreters.length)
                return done_element;

            Properties values = interpreters[index].getInterpretedValues(event);

            // need all of these to match if present, for the summary criteria by checking for the specific keys
            String[] keys = (String[]) fEventProperties.keySet().toArray(new String[0]);
            for (int loop1 = 0; loop1 < keys.length; ++loop1) {
                String criteria = fEventProperties.getProperty(keys[loop1]).trim();
                if (criteria.length() == 0)
                    continue;

                // All non-blank criteria must match. A key that is missing or empty in the
                // interpreted values rejects the event.
                String reexp = values.getProperty(keys[loop1]);
                if (reexp == null || reexp.length() == 0)
                    return false;

                RE re = (RE) fEventPropertiesREMap.get(keys[loop1]);

                if (re.match(reexp, 0) == false)
                    return false;
            }
        }

        // done_element is always true at this point.
        return done_element;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceEventCondition#getConditionName()
     */
    @Override
    public String getConditionName() {
        return fConditionName;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceEventCondition#getTraceElementIDs()
     */
    @Override
    public String[] getTraceElementIDs() {
        // This is the internal sorted array, not a copy.
        return fElementStrings;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceEventCondition#getTraceEventClass()
     */
    @Override
    public int getTraceEventClass() {
        return fEventClass;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceEventCondition#getTraceEventCode()
     */
    @Override
    public int getTraceEventCode() {
        return fEventCode;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceEventCondition#getConditionProperties()
     */
    @Override
    public Properties getConditionProperties() {
        return fEventProperties;
    }

    // Comparison utilities
    public static String getComparisonString(int compare) {
        // Codes past the end map to "?". Negative codes are not clamped and throw
        // ArrayIndexOutOfBoundsException.
        if (compare >= comparison_labels.length)
            compare = 0;
        return comparison_labels[compare];
    }

}
