package com.alrarix.tools.ide.SystemProfiler.core.filters;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.parser.ITraceEventRegistry;
import com.alrarix.tools.ide.SystemProfiler.core.parser.ITraceEventType;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Dynamic event filter. Selects/deselects event(s) based on its name and associated event type name (event class).
 * 
 */
public class DynamicEventFilter extends TraceFilter implements IProviderDependentTraceFilter, ITraceFilterWithData {

    /**
     * Both sets hold EventFilterPersistData (event name plus class name). currentRejects is
     * limited to the event types that the current provider knows.
     */
    public static final String EVENT_DATA_KEY = "event"; //$NON-NLS-1$
    public static final String EVENT_PERSIST_DATA_KEY = "eventPersist"; //$NON-NLS-1$
    /** Attribute (expected): Set of EventFilterPersistData */
    private Set currentRejects = new HashSet(0);
    /** Attribute (persisted): Set of EventFilterPersistData */
    private Set persistRejects = new HashSet(0);
    /** Sorted array of rejected event codes. */
    long[] rejectedEventCodes;
    /**
     * Needed by rebuildRejectedEventCodes to turn names into numeric codes. It must be non-null
     * whenever currentRejects is non-empty.
     */
    ITraceEventProvider provider;

    /**
     * Construct an empty dynamic event filter, capable of persisting.
     */
    public DynamicEventFilter() {
        // currentRejects is still empty here, so the rebuild never touches the still-null
        // provider.
        setFilterData(EVENT_DATA_KEY, currentRejects.toArray());
        setFilterData(EVENT_PERSIST_DATA_KEY, persistRejects.toArray());
        rejectedEventCodes = new long[0];
    }

    /**
     * Builds the sorted code array that select binary-searches. It must run after every change to
     * currentRejects, or select works on stale codes.
     */
    private void rebuildRejectedEventCodes() {
        int i = 0;
        rejectedEventCodes = new long[currentRejects.size()];
        for(Iterator it = currentRejects.iterator(); it.hasNext();) {
            EventFilterPersistenceParticipant.EventFilterPersistData data = (EventFilterPersistenceParticipant.EventFilterPersistData)it.next();
            ITraceEventNameInterpreter nameInterpreter = provider.createTraceEventNameInterpreter(provider.getEventPropertiesContainer());
            int eventClass = nameInterpreter.getClassId(data.getParentName());
            int eventCode = nameInterpreter.getEventId(data.getParentName(), data.getName());
            rejectedEventCodes[i++] = makeLongCode(eventClass, eventCode);
        }
        // Arrays.binarySearch in select needs this sort; on an unsorted array its result is
        // undefined.
        Arrays.sort(rejectedEventCodes);
        notifyListeners(null, ITraceFilterChangeListener.FILTER_CHANGE_EVENT);
    }

    /**
     * Packs the class into the high 32 bits and the code into the low 32 bits. Example: class 2,
     * code 5 gives 0x0000000200000005. The class is masked so that a set sign bit is not spread
     * across the value.
     */
    protected long makeLongCode(int clazz, int code) {
        // The math looks a little odd because java has no "unsigned int" so it
        // behaves oddly when the leftmost bit of an int is set.
        return ((((long)clazz) & 0xffffffffL) << 32) | (((long)code) & 0xffffffffL);
    }

    /**
     * Select or deselect the specified full trace event.
     * 
     * @param ev
     *            the trace event
     * @return <code>true</code> if event should be accepted; <code>false</code>
     *         otherwise
     */
    public boolean select(TraceEvent ev) {
        // Uses the same packing as the rebuild, so equal class/code pairs give equal keys. A
        // negative search result means the code is not rejected.
        long k = makeLongCode(ev.getClassId(), ev.getEventId());
        if(Arrays.binarySearch(rejectedEventCodes, k) < 0) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * @see com.alrarix.tools.ide.SystemProfiler.core.filters.IProviderDependentTraceFilter#updateProvider(com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider)
     */
    public void updateProvider(ITraceEventProvider provider) {
        // Keep provider to compute filter optimized hashed codes
        this.provider = provider;
        // Clear dependent information.

        for(Iterator it = currentRejects.iterator(); it.hasNext();) {
            // Current and persisted entries share one type, so they are moved across without
            // conversion.
            EventFilterPersistenceParticipant.EventFilterPersistData data = (EventFilterPersistenceParticipant.EventFilterPersistData)it.next();
            persistRejects.add(data);
        }
        currentRejects.clear();
        // Build the current state.
        if(provider != null) {
            // A persisted reject becomes current only if this provider's registry has an event
            // type with the same name and class name.
            ITraceEventRegistry traceEventRegistry = provider.getTraceEventRegistry();
            for(Iterator<? extends ITraceEventType> it = traceEventRegistry.getEventTypes().iterator(); it.hasNext();) {
                ITraceEventType eventType = it.next();
                EventFilterPersistenceParticipant.EventFilterPersistData data
                  = new EventFilterPersistenceParticipant.EventFilterPersistData(eventType.getName(), traceEventRegistry.getEventClassName(eventType.getClassId()));
                if(persistRejects.contains(data)) {
                    currentRejects.add(data);
                }
            }
        }
        // With a null provider currentRejects is empty, so the rebuild loop does not dereference
        // the provider.
        rebuildRejectedEventCodes();
    }

    public Object[] getFilterData(String key) {
        if(EVENT_DATA_KEY.equals(key)){
            return currentRejects.toArray();
        } else if(EVENT_PERSIST_DATA_KEY.equals(key)) {
            return persistRejects.toArray();
        } else{
            return super.getFilterData(key);
        }
    }

    protected void setFilterData(String key, Object[] data) {
        if(EVENT_DATA_KEY.equals(key)){
            // Entries of any other type are dropped without error.
            currentRejects = new HashSet(data.length); //note: there is no harm in "downscaling" a hashset
            for(int i = 0; i < data.length; i++) {
                if(data[i] instanceof EventFilterPersistenceParticipant.EventFilterPersistData) {
                    currentRejects.add(data[i]);
                }
            }
            rebuildRejectedEventCodes();
        }else if(EVENT_PERSIST_DATA_KEY.equals(key)){
            persistRejects = new HashSet(data.length); //note: there is no harm in "downscaling" a hashset
            for(int i = 0; i < data.length; i++) {
                if(data[i] instanceof EventFilterPersistenceParticipant.EventFilterPersistData) {
                    persistRejects.add(data[i]);
                }
            }
        }
        // Runs for every key, including unknown ones.
        rebuildRejectedEventCodes();
    }
    
    /**
     * Only the event key is adjustable. Entries must be EventFilterPersistData or the cast throws.
     * Exclusive replaces currentRejects and rebuilds the persisted set from them.
     */
    public void adjustFilterData(Object[] newData, String key, int adjustmentType, int adjustmentScope) {
        if(!EVENT_DATA_KEY.equals(key)){
            return;
        }
        switch(adjustmentType){
        case ITraceFilterApplier.DATA_ADJUSTMENT_ADD_DATA:
            for(int i = 0; i < newData.length; i++){
                EventFilterPersistenceParticipant.EventFilterPersistData data = (EventFilterPersistenceParticipant.EventFilterPersistData) newData[i];
                currentRejects.add(data);
                persistRejects.add(data);
            }
            rebuildRejectedEventCodes();
            break;
        case ITraceFilterApplier.DATA_ADJUSTMENT_REMOVE_DATA:
            for(int i = 0; i < newData.length; i++){
                EventFilterPersistenceParticipant.EventFilterPersistData data = (EventFilterPersistenceParticipant.EventFilterPersistData) newData[i];
                currentRejects.remove(data);
                persistRejects.remove(data);
            }
            rebuildRejectedEventCodes();
            break;
        case ITraceFilterApplier.DATA_ADJUSTMENT_EXCLUSIVE:
            setFilterData(key, newData);
            persistRejects = new HashSet(currentRejects);
            rebuildRejectedEventCodes();
            break;
        default: break;
        }
    }

    /*
     * Shallow clone.
     * 
     * @see java.lang.Object#clone()
     */
    public Object clone() {
        // construct an empty object
        DynamicEventFilter result = new DynamicEventFilter();
        // The provider is copied before the rebuild, because the rebuild resolves names through
        // it.
        result.provider = provider;
        result.currentRejects = new HashSet(currentRejects);
        result.persistRejects = new HashSet(persistRejects);
        result.rebuildRejectedEventCodes();
        return result;
    }

    /*
     * @see com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterWithData#combine(com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterWithData)
     */
    public void combine(ITraceFilterWithData filter) {
        // Merges rejects as a union, only from another DynamicEventFilter; other filter types are
        // ignored.
        if(filter instanceof DynamicEventFilter) {
            DynamicEventFilter toCombine = (DynamicEventFilter)filter;
            currentRejects.addAll(toCombine.currentRejects);
            persistRejects.addAll(toCombine.persistRejects);
            rebuildRejectedEventCodes();
        }
    }
}
