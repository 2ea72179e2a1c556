/*
 * Saves and restores event filters through Eclipse IMemento trees. parse turns each
 * "filteredEvent" child into an EventFilterPersistData value and stores the deduplicated values
 * under the persist key of a new DynamicEventFilter. serialize takes the union of the entries
 * under that persist key and the filter's current event data, then writes one child per distinct
 * entry. Because both keys are merged, entries restored by parse are written again on the next
 * save even if they are absent from the current event data.
 */
package com.alrarix.tools.ide.SystemProfiler.core.filters;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.ui.IMemento;

/**
 * Stores event filters as "filteredEvent" memento children with name, eventClass, eventCode and
 * parentName attributes.
 */
public class EventFilterPersistenceParticipant implements
        ITraceFilterPersistenceParticipant {

    /**
     * parse and serialize both build on these names, so a saved filter restores only while the
     * element and attribute strings stay the same.
     */
    private static final String FILTERED_EVENT_ELEMENT = "filteredEvent";
    
    private static final String FILTERED_EVENT_ELEMENT_ATTRIBUTE_NAME         = "name";
    private static final String FILTERED_EVENT_ELEMENT_ATTRIBUTE_EVENT_CLASS  = "eventClass";
    private static final String FILTERED_EVENT_ELEMENT_ATTRIBUTE_EVENT_CODE   = "eventCode";
    private static final String FILTERED_EVENT_ELEMENT_ATTRIBUTE_PARENT_NAME  = "parentName";
    
    
    
    /**
     * Identifies an event by class, code, name and parent name. All four take part in equals and
     * hashCode.
     */
    public static class EventFilterPersistData {
        private String name;
        private int eventClass;
        private int eventCode;
        private String parentName;
        
        public EventFilterPersistData(String name, int eventClass, int eventCode, String parentName) {
            this.name = name;
            this.eventClass = eventClass;
            this.eventCode = eventCode;
            this.parentName = parentName;
        }
        /**
         * Sets class and code to -1, so this entry equals only another entry that also has -1 for
         * both and the same name and parent name.
         */
        public EventFilterPersistData(String name, String parentName) {
            this(name, -1, -1, parentName);
        }
        public String getName() {
            return name;
        }
        public int getEventClass() {
            return eventClass;
        }
        public int getEventCode() {
            return eventCode;
        }
        public String getParentName() {
            return parentName;
        }
        /**
         * Uses the same fields as equals, which HashSet lookups require.
         */
        public int hashCode() {
            // Worked example for class 3, code 5 and both names null: 31*1+3=34, 31*34+5=1059,
            // 31*1059+0=32829, 31*32829+0=1017699.
            final int PRIME = 31;
            int result = 1;
            result = PRIME * result + eventClass;
            result = PRIME * result + eventCode;
            result = PRIME * result
                    + ((name == null) ? 0 : name.hashCode());
            result = PRIME * result
                    + ((parentName == null) ? 0 : parentName.hashCode());
            return result;
        }
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Comparing exact classes means an instance of a subclass is never equal to a plain
            // instance, even when all four fields match.
            if (getClass() != obj.getClass())
                return false;
            final EventFilterPersistData other = (EventFilterPersistData) obj;
            if (eventClass != other.eventClass)
                return false;
            if (eventCode != other.eventCode)
                return false;
            // A null name matches only another null name; the parent name check below uses the
            // same rule.
            if (name == null) {
                if (other.name != null)
                    return false;
            } else if (!name.equals(other.name))
                return false;
            if (parentName == null) {
                if (other.parentName != null)
                    return false;
            } else if (!parentName.equals(other.parentName))
                return false;
            return true;
        }
    }
    public EventFilterPersistenceParticipant() {}

    public ITraceFilter getDefaultFilter() {
        // Returns a fresh filter each time, with no filter data set here.
        return new DynamicEventFilter();
    }

    public int getFilteringScope() {
        // Matches the code DynamicEventFilter passes to notifyListeners.
        return 2;
    }

    /**
     * Restored entries go only into the persist set. Both integer attributes must be present,
     * because the Integer results are unboxed to int.
     */
    public ITraceFilter parse(IMemento filterRoot) {
        DynamicEventFilter filter = new DynamicEventFilter();
        IMemento[] childElems = filterRoot.getChildren(FILTERED_EVENT_ELEMENT);
        // The length is only a capacity hint; children that repeat all four values collapse into
        // one entry through equals and hashCode.
        Set oldEvents = new HashSet(childElems.length);
        for (int i=0; i < childElems.length; i++) {
            // A missing string attribute yields null from getString, which equals and hashCode
            // accept.
            oldEvents.add(new EventFilterPersistData(
                    childElems[i].getString(FILTERED_EVENT_ELEMENT_ATTRIBUTE_NAME),
                    childElems[i].getInteger(FILTERED_EVENT_ELEMENT_ATTRIBUTE_EVENT_CLASS),
                    childElems[i].getInteger(FILTERED_EVENT_ELEMENT_ATTRIBUTE_EVENT_CODE), 
                    childElems[i].getString(FILTERED_EVENT_ELEMENT_ATTRIBUTE_PARENT_NAME)));                    
        }
        // toArray gives a plain Object array whose order follows HashSet iteration and is not
        // fixed.
        filter.setFilterData(DynamicEventFilter.EVENT_PERSIST_DATA_KEY, oldEvents.toArray());
        return filter;
    }

    /**
     * Current rejects are already EventFilterPersistData and are added unchanged. The set keeps
     * each event only once.
     */
    public void serialize(ITraceFilterWithData filter, IMemento filterRoot) {
        //Get filter data
        Object [] prevFilterData = filter.getFilterData(DynamicEventFilter.EVENT_PERSIST_DATA_KEY);
        // A null persist array starts an empty set; otherwise the entries are copied into a new
        // set, so adding below never writes into the filter's array.
        Set filterData = prevFilterData == null ? new HashSet() :
            new HashSet(Arrays.asList(prevFilterData));
        Object [] realFilterData = filter.getFilterData(DynamicEventFilter.EVENT_DATA_KEY);
        if (realFilterData != null) {
            for (int j = 0; j < realFilterData.length; j++) {
                // Adding to the set skips any entry already equal to a persisted one.
                filterData.add(realFilterData[j]);
            }
        }
        
        //Serialize data.
        for (Iterator it = filterData.iterator(); it.hasNext();) {
            // The cast needs every entry under both keys to be EventFilterPersistData, or it
            // throws ClassCastException.
            EventFilterPersistData objData = (EventFilterPersistData) it.next();
            // Children follow set iteration order, so their order in the memento can differ
            // between saves of the same data.
            IMemento elemChild = filterRoot.createChild(FILTERED_EVENT_ELEMENT);
            elemChild.putString(FILTERED_EVENT_ELEMENT_ATTRIBUTE_NAME, objData.getName());
            elemChild.putInteger(FILTERED_EVENT_ELEMENT_ATTRIBUTE_EVENT_CLASS, objData.getEventClass());
            elemChild.putInteger(FILTERED_EVENT_ELEMENT_ATTRIBUTE_EVENT_CODE, objData.getEventCode());
            elemChild.putString(FILTERED_EVENT_ELEMENT_ATTRIBUTE_PARENT_NAME, objData.getParentName());
        }            
    }
}
