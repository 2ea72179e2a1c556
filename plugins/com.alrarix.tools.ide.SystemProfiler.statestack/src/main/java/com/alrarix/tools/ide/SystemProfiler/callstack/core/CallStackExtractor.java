package com.alrarix.tools.ide.SystemProfiler.callstack.core;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipant;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds one CallStackTree per trace element that owns enter or exit events while the trace loads.
 * beginLoad must run before nextEvent, because the map is created there.
 */
public class CallStackExtractor implements ITraceLoadParticipant
{
    ITraceEventProvider fEventProvider;

    // map from a trace element that owns the callstack, to the callstack
    Map<ITraceElement, CallStackTree> fCallStackMap;

    public void beginLoad(ITraceEventProvider provider) {
        fEventProvider = provider;

        // setup the map of callstacks for each owner
        fCallStackMap = new HashMap<ITraceElement, CallStackTree>();
    }

    public void finishLoad(ITraceEventProvider provider) {
        // nothing to do here
    }

    // this is the function we use to load the event and update the callstack tree
    public void nextEvent(TraceEvent ev) {
        CallStackTree stackTree;

        // Order matters: every key without a branch of its own in resolveNamedProperties sets the
        // node name, so srcfunction overrides function when both have data.
        final String keys[] = { "function", "srcfunction", "srcfile", "srcline", "call_site", "callsitesrcfile",
                                "callsitesrcline", "callsitesrcfunction" };

        ITraceElement owner;

        if ((owner = ev.getOwner()) == null) {
            // if an event has no owner, we can't do anything with it, so bail
            return;
        }

        // only events of class 5 are of interest
        if (ev.getClassId() != 5)
            return;

        int eventId = ev.getEventId();

        // event 10 enters a function, event 11 exits it
        if ((eventId != 10) && (eventId != 11)) {
            return;
        }

        // now, try to get an existing call stack (callstack tree) for the owner of this event
        stackTree = fCallStackMap.get(owner);
        // Trees are created lazily, so owners that never produce event 10 or 11 are absent from
        // getCallStackOwners, and getCallStackTree returns null for them.
        if (stackTree == null) {
            stackTree = new CallStackTree(fEventProvider);
            fCallStackMap.put(owner, stackTree);
        }

        // The function address and the call site are read as unsigned values at data offsets 0 and
        // 4.
        long address = ev.getDataUInt(0);
        long callSite = ev.getDataUInt(4);

        // look at the event and update the current stack according to the enter or exit event
        switch (eventId) {
        case 10:
            stackTree.enterContext(address, callSite);
            // Need to add snapshot in both cases, to ensure that for any snapshot point the exact
            // depth is reported. If we skip this step, the reported depth will potentially
            // represent the maximum depth since the last snapshot.
            stackTree.addSnapshot(ev, keys);

            break;
        case 11:
            stackTree.exitContext(address, callSite, ev, keys);
            // see note above
            stackTree.addSnapshot(ev, keys);

            break;
        }
    }

    public ITraceEventProvider getTraceEventProvider() {
        return fEventProvider;
    }

    public ITraceElement[] getCallStackOwners() {
        // The order follows the HashMap and is unspecified.
        return fCallStackMap.keySet().toArray(new ITraceElement[0]);
    }

    public CallStackTree getCallStackTree(ITraceElement element) {
        return fCallStackMap.get(element);
    }
}
