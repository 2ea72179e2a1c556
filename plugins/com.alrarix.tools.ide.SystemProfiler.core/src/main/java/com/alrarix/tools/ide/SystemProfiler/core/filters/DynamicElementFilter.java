/*
 * Filters trace elements by rejecting the concrete elements in one set, while a second set holds
 * provider-independent name and id records so rejections outlast a provider change or a save.
 * updateProvider turns the current rejections into records, clears them, then rejects each element
 * of the new provider that ElementFilterPersistenceParticipant.dataMatches pairs with a record.
 * The two sets are read and replaced through the two data keys, and adjustFilterData edits them
 * together. Each change notifies listeners with the element change type and null old data.
 */
package com.alrarix.tools.ide.SystemProfiler.core.filters;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Discovered trace element filter.
 * 
 */
public class DynamicElementFilter extends TraceFilter implements IProviderDependentTraceFilter, ITraceFilterWithData {

    /**
     * Key for the live set of rejected ITraceElement objects; the persist key below holds
     * ElementFilterPersistData records.
     */
    public static final String ELEMENT_DATA_KEY = "element"; //$NON-NLS-1$
    public static final String ELEMENT_PERSIST_DATA_KEY = "elementPersist"; //$NON-NLS-1$
    /** Attribute (expected): Set of ITraceElement */
    private Set currentRejects = new HashSet(0);
    /** Attribute (persisted): Set of ElementFilterPersistData */
    private Set persistRejects = new HashSet(0);

    /**
     * Construct an empty dynamic element filter, capable of persisting.
     */
    public DynamicElementFilter() {
        // Routing the empty sets through setFilterData replaces them with fresh empty sets and
        // fires the change notification.
        setFilterData(ELEMENT_DATA_KEY, currentRejects.toArray());
        setFilterData(ELEMENT_PERSIST_DATA_KEY, persistRejects.toArray());
    }

    /**
     * Nothing is cached beyond the sets, because select reads currentRejects directly; only
     * listeners need telling.
     */
    private void rebuildRejectedElements() {
        notifyListeners(null, ITraceFilterChangeListener.FILTER_CHANGE_ELEMENT);
    }

    /**
     * Select or deselect the specified trace element.
     * 
     * @param element
     *            trace element
     * @return <code>true</code> if element selected; <code>false</code>
     *         otherwise.
     */
    public boolean select(ITraceElement element) {
        // Membership uses the element's own equals and hashCode, so an element from another
        // provider is not matched here until updateProvider remaps it.
        return !currentRejects.contains(element);
    }
    
    /**
     * Returns arrays built from the sets, so callers cannot change the filter through them;
     * unknown keys go to TraceFilter.
     */
    public Object[] getFilterData(String key) {
        if(ELEMENT_DATA_KEY.equals(key)){
            return currentRejects.toArray();
        }else if(ELEMENT_PERSIST_DATA_KEY.equals(key)) {
            return persistRejects.toArray();
        }else{
            return super.getFilterData(key);
        }
    }

    /**
     * Example: rejected element "cpu0" under parent "node1" becomes a record; with the new
     * provider, an element "cpu0" under a parent named "node1" is rejected if its ids match, or if
     * it is the only "cpu0" under a parent of that name. A null provider leaves the live set empty
     * and keeps the records.
     */
    public void updateProvider(ITraceEventProvider provider) {
        // Clear dependent information.
        for(Iterator it = currentRejects.iterator(); it.hasNext();) {
            ITraceElement element = (ITraceElement)it.next();
            // Records are only added here, so rejections made under earlier providers stay in the
            // persisted set.
            persistRejects.add(new ElementFilterPersistenceParticipant.ElementFilterPersistData(element));
        }
        currentRejects.clear();
        // Build the current state.
        if(provider != null) {
            ITraceElement[] allElements = provider.getTraceElementManager().getAllElements();
            for(int i = 0; i < allElements.length; i++){
                if(ElementFilterPersistenceParticipant.dataMatches(allElements[i], allElements, persistRejects)) {
                    currentRejects.add(allElements[i]);
                }
            }
        }
        rebuildRejectedElements();
    }

    protected void setFilterData(String key, Object[] data) {
        if(ELEMENT_DATA_KEY.equals(key)){
            // Entries that are not ITraceElement are dropped without error.
            currentRejects = new HashSet(data.length); //note: there is no harm in "downscaling" a hashset
            for(int i = 0; i < data.length; i++) {
                if(data[i] instanceof ITraceElement) {
                    currentRejects.add(data[i]);
                }
            }
            rebuildRejectedElements();
        }else if(ELEMENT_PERSIST_DATA_KEY.equals(key)){
            // Replacing the records leaves currentRejects as they are; they change only at the
            // next updateProvider.
            persistRejects = new HashSet(data.length); //note: there is no harm in "downscaling" a hashset
            for(int i = 0; i < data.length; i++) {
                if(data[i] instanceof ElementFilterPersistenceParticipant.ElementFilterPersistData) {
                    persistRejects.add(data[i]);
                }
            }
        }
        // Reached for either key and for any other key as well, so listeners are notified on every
        // call.
        rebuildRejectedElements();
    }
    
    /**
     * Only the element key is adjustable. Entries must be ITraceElement or the cast throws. Add
     * and remove keep persistRejects in step. Exclusive replaces currentRejects and rebuilds the
     * persisted set from them. Unknown adjustment types are ignored.
     */
    public void adjustFilterData(Object[] newData, String key, int adjustmentType, int adjustmentScope) {
        // The persist key and any other key are ignored, so records can be changed here only
        // through the element key.
        if(!ELEMENT_DATA_KEY.equals(key)){
            return;
        }
        switch(adjustmentType){
        case ITraceFilterApplier.DATA_ADJUSTMENT_ADD_DATA:
            for(int i = 0; i < newData.length; i++){
                ITraceElement element = (ITraceElement) newData[i];
                currentRejects.add(element);
                persistRejects.add(new ElementFilterPersistenceParticipant.ElementFilterPersistData(element));
            }
            rebuildRejectedElements();
            break;
        case ITraceFilterApplier.DATA_ADJUSTMENT_REMOVE_DATA:
            for(int i = 0; i < newData.length; i++){
                ITraceElement element = (ITraceElement) newData[i];
                currentRejects.remove(element);
                // A fresh record removes the stored one because ElementFilterPersistData equality
                // covers name, id, parent name and parent id.
                persistRejects.remove(new ElementFilterPersistenceParticipant.ElementFilterPersistData(element));
            }
            rebuildRejectedElements();
            break;
        case ITraceFilterApplier.DATA_ADJUSTMENT_EXCLUSIVE:
            // setFilterData drops entries that are not elements, so the rebuilt records reflect
            // only the elements kept; records from earlier providers are discarded.
            setFilterData(key, newData);
            persistRejects.clear();
            for(Iterator it = currentRejects.iterator(); it.hasNext();) {
                ITraceElement element = (ITraceElement)it.next();
                persistRejects.add(new ElementFilterPersistenceParticipant.ElementFilterPersistData(element));
            }
            rebuildRejectedElements();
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
        DynamicElementFilter result = new DynamicElementFilter();
        // The sets are new, but the elements and records in them are the same objects as in this
        // filter.
        result.currentRejects = new HashSet(currentRejects);
        result.persistRejects = new HashSet(persistRejects);
        result.rebuildRejectedElements();
        return result;
    }

    /*
     * @see com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterWithData#combine(com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterWithData)
     */
    public void combine(ITraceFilterWithData filter) {
        // Any other filter type is ignored; for a DynamicElementFilter both sets become unions.
        if(filter instanceof DynamicElementFilter) {
            DynamicElementFilter toCombine = (DynamicElementFilter)filter;
            currentRejects.addAll(toCombine.currentRejects);
            persistRejects.addAll(toCombine.persistRejects);
            rebuildRejectedElements();
        }
    }
}
