/*
 * The base class for model elements that answer memory-data queries by delegating to the collector
 * behind their session. Every query first merges the caller's criteria with this element's
 * internal filter, where internal entries win. It then goes from the session to its data
 * collection to the data collector, and forwards the merged map. When the session is missing, the
 * collector is null, or a DataCollectionException is caught, counts and maxima return 0, event
 * iterators return the shared empty iterator, and statistics return null. Subclasses scope all
 * their queries by putting entries into the map returned by getInternalFilter.
 */
package com.alrarix.tools.ide.mat.internal.core.model;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IBacktraceStatistics;
import com.alrarix.tools.ide.mat.core.collection.IDataCollector;
import com.alrarix.tools.ide.mat.core.collection.IErrorStatistics;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.collection.ITraceStatistics;
import com.alrarix.tools.ide.mat.core.collection.impl.ListMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.model.IMData;
import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.core.model.IMSession;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * This is the abstract superclass of all M* objects that produce data 
 * from a {@link IDataCollector}.  It provides convenience methods that 
 * query the data collector of the element's session.
 * 
 */
public abstract class MData extends MParent implements IMData {
    
    /**
     * One instance, backed by the immutable empty list, is shared by every element as the fallback
     * result of each event query.
     */
    static final IMemoryEventIterator EMPTY_ITERATOR = new ListMemoryEventIterator(Collections.EMPTY_LIST);
    
    /**
     * Created lazily on first use and left null until then. Always read through getInternalFilter.
     */
    Map fFilter;

    public MData(String name, int type, IMElement parent) {
        super(name, type, parent);

    }
    
    /**
     * return the modifiable internal filter map.  Objects that extend MData that 
     * need to add additional criteria to all their queries can use this reference
     * to add the criteria directly.  These criteria are added to every query and 
     * override user criteria with the same key.
     * @return the modifiable internal Map (never <code>null</code>)
     */
    protected synchronized Map getInternalFilter(){
        // Creating the map inside a synchronized method means concurrent first calls build only
        // one map. The synchronizedMap wrapper guards each individual get or put made by
        // subclasses later.
        if(fFilter == null) fFilter = Collections.synchronizedMap(new HashMap());
        return fFilter;
    }
    
    /**
     * add the internal criteria to the Map 'criteria' and return the new Map
     * @param criteria the original Map of criteria
     * @return a new Map with user and internal criteria if internal criteria exist, 
     * otherwise the original Map
     */
    public Map addInternalFilter(Map criteria){
        // getInternalFilter never returns null, so only the size test decides whether merging
        // happens.
        Map internal = getInternalFilter();
        if(internal != null && internal.size() > 0){
            // User criteria go in first and internal criteria second, so internal values replace
            // user values with the same key. For example, user {pid=5, tid=1} merged with internal
            // {pid=7} gives {pid=7, tid=1}.
            Map newMap = new LinkedHashMap();
            if(criteria != null)
                newMap.putAll(criteria);
            newMap.putAll(internal);
            criteria = newMap;
        }
        // When there are no internal criteria, the caller's reference comes back unchanged, and it
        // may be null. When merging happens, a new map is returned and the caller's map is left
        // unmodified.
        return criteria;

    }

 
    /**
     * @see com.alrarix.tools.ide.mat.core.model.IMData#getTraceEventsCount(java.util.Map)
     */
    public long getTraceEventsCount(Map filter) {
        // The filter is merged before the session check, so subclass criteria reach the collector
        // on every path that queries it.
        filter = addInternalFilter(filter);
        try {
            IMSession session = getSession();
            if (session == null)
                return 0;
            IDataCollector collector = session.getDataCollection().getDataCollector();
            if (collector == null)
                return 0;
            // Returns a long count. The 0 fallbacks above and below cannot be told apart from a
            // real empty result.
            return collector.getMemoryTracesCount(filter);
        }
        catch (DataCollectionException e) {
            return 0;
        }
    }
    
    /**
     * @see com.alrarix.tools.ide.mat.core.model.IMData#getTraceMaxAllocated(java.util.Map)
     */
    public int getTraceMaxAllocated(Map filter) {
        filter = addInternalFilter(filter);
        try {
            IMSession session = getSession();
            if (session == null)
                return 0;
            IDataCollector collector = session.getDataCollection().getDataCollector();
            if (collector == null)
                return 0;
            // Forwards the merged filter for the largest allocation among matching traces, or
            // returns 0 on any fallback path.
            return collector.getMemoryTraceMaxAllocated(filter);
        }
        catch (DataCollectionException e) {
            return 0;
        }
    }

    /**
     * @see com.alrarix.tools.ide.mat.core.model.IMData#getTraceMaxFreed(java.util.Map)
     */
    public int getTraceMaxFreed(Map filter) {
        filter = addInternalFilter(filter);
        try {
            IMSession session = getSession();
            if (session == null)
                return 0;
            IDataCollector collector = session.getDataCollection().getDataCollector();
            if (collector == null)
                return 0;
            return collector.getMemoryTraceMaxFreed(filter);
        }
        catch (DataCollectionException e) {
            return 0;
        }
    }

    /**
     * 
     * @see com.alrarix.tools.ide.mat.core.model.IMData#getTraceEvents(java.util.Map)
     */
    public IMemoryEventIterator getTraceEvents(Map filter) {
        // Event queries return the collector's iterator directly. They never return null here; the
        // empty iterator covers every failure path.
        filter = addInternalFilter(filter);
        try {
            IMSession session = getSession();
            if (session != null) {
                IDataCollector collector = session.getDataCollection().getDataCollector();
                if (collector != null)
                    return collector.getMemoryTraces(filter);
            }
        }
        catch (DataCollectionException e) {
            // break out of try block
        }
        
        // Reached when the session is missing, the collector is null, or the collector threw.
        return EMPTY_ITERATOR;
    }

    /**
     * @see com.alrarix.tools.ide.mat.core.model.IMData#getErrorEventsCount(java.util.Map)
     */
    public int getErrorEventsCount(Map filter) {
        filter = addInternalFilter(filter);
        try {
            IMSession session = getSession();
            if (session == null)
                return 0;
            IDataCollector collector = session.getDataCollection().getDataCollector();
            if (collector == null)
                return 0;
            return collector.getMemoryErrorsCount(filter);
        }
        catch (DataCollectionException e) {
            // This is the only query that prints the exception's stack trace before returning its
            // 0 fallback.
            e.printStackTrace();
            return 0;
        }    
    }

    /**
     * @see com.alrarix.tools.ide.mat.core.model.IMData#getErrorEvents(java.util.Map)
     */
    public IMemoryEventIterator getErrorEvents(Map filter) {
        filter = addInternalFilter(filter);
        try {
            IMSession session = getSession();
            if (session != null) {
                IDataCollector collector = session.getDataCollection().getDataCollector();
                if (collector != null)
                    return collector.getMemoryErrors(filter);
            }
        }
        catch (DataCollectionException e) {
            // break out of try block
        }
        
        return EMPTY_ITERATOR;
    }
 
 
    /**
     * @see com.alrarix.tools.ide.mat.core.model.IMData#getBandEventsCount(java.util.Map)
     */
    public long getBandEventsCount(Map filter) {
        // Band queries follow the same pattern: merge the filter, resolve the collector, forward,
        // and fall back to 0 on failure.
        filter = addInternalFilter(filter);
        try {
            IMSession session = getSession();
            if (session == null)
                return 0;
            IDataCollector collector = session.getDataCollection().getDataCollector();
            if (collector == null)
                return 0;
            return collector.getMemoryBandsCount(filter);
        }
        catch (DataCollectionException e) {
            return 0;
        }    
    }

    /**
     * @see com.alrarix.tools.ide.mat.core.model.IMData#getBandMaxUsed(java.util.Map)
     */
    public int getBandMaxUsed(Map filter) {
        filter = addInternalFilter(filter);
        try {
            IMSession session = getSession();
            if (session == null)
                return 0;
            IDataCollector collector = session.getDataCollection().getDataCollector();
            if (collector == null)
                return 0;
            // Forwards the merged filter for the largest band usage. Callers cannot distinguish
            // failure from a true 0.
            return collector.getMemoryBandsMaxUsed(filter);
        }
        catch (DataCollectionException e) {
            return 0;
        }    
        
    }

    /**
     * @see com.alrarix.tools.ide.mat.core.model.IMData#getBandMaxFreed(java.util.Map)
     */
    public int getBandMaxFreed(Map filter) {
        filter = addInternalFilter(filter);
        try {
            IMSession session = getSession();
            if (session == null)
                return 0;
            IDataCollector collector = session.getDataCollection().getDataCollector();
            if (collector == null)
                return 0;
            return collector.getMemoryBandsMaxFreed(filter);
        }
        catch (DataCollectionException e) {
            return 0;
        }    
    }

    /**
     * @see com.alrarix.tools.ide.mat.core.model.IMData#getBandEvents(java.util.Map)
     */
    public IMemoryEventIterator getBandEvents(Map filter) {
        
        filter = addInternalFilter(filter);
        try {
            IMSession session = getSession();
            if (session != null) {
                IDataCollector collector = session.getDataCollection().getDataCollector();
                if (collector != null)
                    return collector.getMemoryBands(filter);
            }
        }
        catch (DataCollectionException e) {
            // break out of try block
        }
        
        return EMPTY_ITERATOR;
    }

    /**
     * @see com.alrarix.tools.ide.mat.core.model.IMData#getBinsEventsCount(java.util.Map)
     */
    public long getBinsEventsCount(Map filter) {
        // Bins queries use the same pattern; the count comes back as a long.
        filter = addInternalFilter(filter);
        try {
            IMSession session = getSession();
            if (session == null)
                return 0;
            IDataCollector collector = session.getDataCollection().getDataCollector();
            if (collector == null)
                return 0;
            return collector.getMemoryBinsCount(filter);
        }
        catch (DataCollectionException e) {
            return 0;
        }    
    }

    /**
     * @see com.alrarix.tools.ide.mat.core.model.IMData#getBinsEvents(java.util.Map)
     */
    public IMemoryEventIterator getBinsEvents(Map filter) {
        filter = addInternalFilter(filter);
        try {
            IMSession session = getSession();
            if (session != null) {
                IDataCollector collector = session.getDataCollection().getDataCollector();
                if (collector != null)
                    return collector.getMemoryBins(filter);
            }
        }
        catch (DataCollectionException e) {
            // break out of try block
        }
        
        return EMPTY_ITERATOR;
    }

    /**
     * @see com.alrarix.tools.ide.mat.core.model.IMData#getBinsMaxAllocated(java.util.Map)
     */
    public int getBinsMaxAllocated(Map filter) {
        // The maximum allocated across matching bins, or 0 on failure.
        filter = addInternalFilter(filter);
        try {
            IMSession session = getSession();
            if (session == null)
                return 0;
            IDataCollector collector = session.getDataCollection().getDataCollector();
            if (collector == null)
                return 0;
            return collector.getMemoryBinsMaxAllocated(filter);
        }
        catch (DataCollectionException e) {
            return 0;
        }    
    }

    /**
     * @see com.alrarix.tools.ide.mat.core.model.IMData#getUsageEventsCount(java.util.Map)
     */
    public long getUsageEventsCount(Map filter) {
        // Usage queries use the same pattern; the long fallbacks are written as 0L.
        filter = addInternalFilter(filter);
        try {
            IMSession session = getSession();
            if (session == null)
                return 0L;
            IDataCollector collector = session.getDataCollection().getDataCollector();
            if (collector == null)
                return 0L;
            return collector.getMemoryUsageCount(filter);
        }
        catch (DataCollectionException e) {
            return 0L;
        }        
    }

    /**
     * @see com.alrarix.tools.ide.mat.core.model.IMData#getUsageMaxFreed(java.util.Map)
     */
    public int getUsageMaxFreed(Map filter) {
        filter = addInternalFilter(filter);
        try {
            IMSession session = getSession();
            if (session == null)
                return 0;
            IDataCollector collector = session.getDataCollection().getDataCollector();
            if (collector == null)
                return 0;
            return collector.getMemoryUsageMaxFreed(filter);
        }
        catch (DataCollectionException e) {
            return 0;
        }    
    }

    /**
     * @see com.alrarix.tools.ide.mat.core.model.IMData#getUsageMaxUsed(java.util.Map)
     */
    public int getUsageMaxUsed(Map filter) {
        filter = addInternalFilter(filter);
        try {
            IMSession session = getSession();
            if (session == null)
                return 0;
            IDataCollector collector = session.getDataCollection().getDataCollector();
            if (collector == null)
                return 0;
            // The maximum usage over matching usage events, or 0 on failure.
            return collector.getMemoryUsageMaxUsed(filter);
        }
        catch (DataCollectionException e) {
            return 0;
        }    
    }

    /**
     * @see com.alrarix.tools.ide.mat.core.model.IMData#getUsageEvents(java.util.Map)
     */
    public IMemoryEventIterator getUsageEvents(Map filter) {
        // Returns the collector's usage-event iterator, or the shared empty iterator on failure.
        filter = addInternalFilter(filter);
        try {
            IMSession session = getSession();
            if (session != null) {
                IDataCollector collector = session.getDataCollection().getDataCollector();
                if (collector != null)
                    return collector.getMemoryUsage(filter);
            }
        }
        catch (DataCollectionException e) {
            // break out of try block
        }
        
        return EMPTY_ITERATOR;
    }

    /**
     * @see com.alrarix.tools.ide.mat.core.model.IMData#getBacktraceStatistics(java.util.Map)
     */
    public IBacktraceStatistics getBacktraceStatistics(Map filter) {
        // Statistics queries return null rather than an empty object on every fallback path, so
        // callers must check for null.
        filter = addInternalFilter(filter);
        try {
            IMSession session = getSession();
            if (session == null)
                return null;
            IDataCollector collector = session.getDataCollection().getDataCollector();
            if (collector == null)
                return null;
            return collector.getBacktraceStatistics(filter);
        }
        catch (DataCollectionException e) {
            return null;
        }    


    }

    /**
     * 
     * @see com.alrarix.tools.ide.mat.core.model.IMData#getOutstandingTraceBacktraceStatistics(java.util.Map)
     */
    public IBacktraceStatistics getOutstandingTraceBacktraceStatistics(Map filter) {
        // Forwards the merged filter for backtrace statistics of outstanding traces, with the same
        // null fallback.
        filter = addInternalFilter(filter);
        try {
            IMSession session = getSession();
            if (session == null)
                return null;
            IDataCollector collector = session.getDataCollection().getDataCollector();
            if (collector == null)
                return null;
            return collector.getOutstandingTraceBacktraceStatistics(filter);
        }
        catch (DataCollectionException e) {
            return null;
        }    
    }

    /**
     * 
     * @see com.alrarix.tools.ide.mat.core.model.IMData#getTraceStatistics(java.util.Map)
     */
    public ITraceStatistics getTraceStatistics(Map filter) {
        // Trace statistics for the merged filter, or null when unavailable.
        filter = addInternalFilter(filter);
        try {
            IMSession session = getSession();
            if (session == null)
                return null;
            IDataCollector collector = session.getDataCollection().getDataCollector();
            if (collector == null)
                return null;
            return collector.getTraceStatistics(filter);
        }
        catch (DataCollectionException e) {
            return null;
        }    
    }

    /**
     * @see com.alrarix.tools.ide.mat.core.model.IMData#getErrorStatistics(java.util.Map)
     */
    public IErrorStatistics getErrorStatistics(Map filter) {
        
        // Error statistics for the merged filter. A DataCollectionException is caught and null is
        // returned, without printing, unlike getErrorEventsCount.
        filter = addInternalFilter(filter);
        try {
            IMSession session = getSession();
            if (session == null)
                return null;
            IDataCollector collector = session.getDataCollection().getDataCollector();
            if (collector == null)
                return null;
            return collector.getErrorStatistics(filter);
        }
        catch (DataCollectionException e) {
            return null;
        }   
    }

}
