/*
 * Presents several event data interpreters behind one interpreter interface and answers each query
 * by asking them in list order. The list is built lazily, once, by getDataInterpreters, which
 * every public method calls first. Building it also merges each interpreter's event headers into
 * one sorted array. The list holds only a PropertiesEventDataInterpreter made from the provider's
 * events properties container.
 */
package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;

public class TraceEventDataInterpreterManager extends AbstractTraceEventDataInterpreter {
    final String INTERPRETER_ID = "com.alrarix.tools.ide.trace.core.traceEventDataInterpreter"; //$NON-NLS-1$

    private ITraceEventDataInterpreter[] allInterpreters;
    private int[] allEventHeaders;
    /**
     * Read only while the list is built, so its properties container is fetched once, at the first
     * query.
     */
    private ITraceEventProvider fEventProvider;

    public TraceEventDataInterpreterManager(ITraceEventProvider provider) {
        fEventProvider = provider;
    }

    public ITraceEventDataInterpreter[] getDataInterpreters() {
        // Locking on this keeps two first callers from building the list twice; once set,
        // allInterpreters is not replaced.
        synchronized (this) {
            if (allInterpreters == null) {
                fillPluginInterpreters();
            }
        }
        return allInterpreters;
    }

    private void fillPluginInterpreters() {
        ArrayList interps = new ArrayList(1);
        interps.add(new PropertiesEventDataInterpreter(fEventProvider.getEventPropertiesContainer()));

        allInterpreters = (ITraceEventDataInterpreter[]) interps.toArray(new ITraceEventDataInterpreter[interps.size()]);

        // Headers are gathered by allocating a larger array per interpreter and copying the old
        // and new parts in, skipping null results. For example {5,2} then {3} gives {5,2,3},
        // sorted to {2,3,5}. With only the properties interpreter, which returns an empty array,
        // the result stays empty.
        allEventHeaders = new int[0];
        int maxlen = 0;
        for (int i = 0; i < allInterpreters.length; i++) {
            int[] tempEvents = allInterpreters[i].getInterpretedEvents();
            if (tempEvents != null) {
                maxlen += tempEvents.length;
                int[] newEvents = new int[maxlen];
                System.arraycopy(allEventHeaders, 0, newEvents, 0, allEventHeaders.length);
                System.arraycopy(tempEvents, 0, newEvents, allEventHeaders.length, tempEvents.length);
                allEventHeaders = newEvents;
            }
        }

        Arrays.sort(allEventHeaders);
    }

    public boolean canInterpret(int event_class, int event_code) {
        ITraceEventDataInterpreter[] interpreters = getDataInterpreters();
        int length = interpreters.length;
        for (int i = 0; i < length; i++) {
            if (interpreters[i].canInterpret(event_class, event_code)) {
                return true;
            }
        }
        return false;
    }

    public int[] getInterpretedEvents() {
        // allEventHeaders is set only by fillPluginInterpreters, so getDataInterpreters is
        // called first to make sure it has run once.
        getDataInterpreters();
        return allEventHeaders;
    }

    /**
     * The first interpreter that accepts the event and returns non-null values wins. An accepting
     * interpreter that returns null lets later ones try, and null comes back when none succeeds.
     */
    public Properties getInterpretedValues(TraceEvent event) {
        ITraceEventDataInterpreter[] interpreters = getDataInterpreters();
        int length = interpreters.length;
        Properties ret = null;
        for (int i = 0; i < length; i++) {
            if (interpreters[i].canInterpret(event.getEventClass(), event.getEventCode())) {
                ret = interpreters[i].getInterpretedValues(event);
                if (ret != null) {
                    return ret;
                }
            }
        }
        return ret;
    }
}
