/*
 * Holds memory events in memory, in synchronized lists, and answers every query from those lists.
 * The save method sorts each incoming event into the bands, errors, usages or traces list
 * according to its type, and the query methods return counts, maxima and iterators built from
 * them. Each iterator walks a copy of its list, so events saved later do not appear in an iterator
 * already handed out. Statistics, process and thread ids, DLL names and resources always come back
 * empty, and startup and shutdown only flip the connected flag.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IBacktraceStatistics;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.collection.IErrorStatistics;
import com.alrarix.tools.ide.mat.core.collection.IMemoryBandsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryBinsEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryErrorEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryUsageEvent;
import com.alrarix.tools.ide.mat.core.collection.ITraceStatistics;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class NullDataCollector extends DataCollector {

	/**
	 * Set by startup and cleared by shutdown. Only isConnected reports it; save and the queries
	 * never check it.
	 */
	boolean fIsConnected;
	
	/**
	 * Each list is wrapped by Collections.synchronizedList, so every single add, size or copy runs
	 * under that list's lock. Loops that span several calls lock the list object themselves.
	 */
	List fListBands = Collections.synchronizedList(new ArrayList());
	List fListErrors;
	List fListUsages;
	List fListTraces;
	List fListBins = Collections.synchronizedList(new ArrayList());
	
	
	public NullDataCollector(IDataCollection dataCollection) {
		super(dataCollection);
		fListErrors = Collections.synchronizedList(new ArrayList());
		fListUsages = Collections.synchronizedList(new ArrayList());
		fListTraces = Collections.synchronizedList(new ArrayList());
	}
	

    /**
     * Each event is checked against bands, error, usage and trace in that order. An event that
     * implements more than one of these goes only into the first list that matches, and an event
     * matching none is dropped. A null array throws NullPointerException.
     */
    protected void save(IMemoryEvent[] events) throws DataCollectionException {
    	for(int i=0; i<events.length; i++) {
    		IMemoryEvent event = events[i];
    		if ( event instanceof IMemoryBandsEvent ) {
    			fListBands.add( event );
    		} else
    		if ( event instanceof IMemoryErrorEvent ) {
    			fListErrors.add( event );
    		} else
    		if ( event instanceof IMemoryUsageEvent ) {
    			fListUsages.add( event );
    		} else    			
    		if ( event instanceof IMemoryTraceEvent ) {
    			fListTraces.add( event );
    		}
    	}
    }
    public void startup() throws DataCollectionException {
    	fIsConnected = true;
    }

    public void shutdown() throws DataCollectionException {
    	fIsConnected = false;
    }

    /**
     * Empties the four lists that save fills and leaves the connected flag unchanged.
     */
    public void delete() throws DataCollectionException {
    	fListBands.clear();
    	fListErrors.clear();
    	fListUsages.clear();
    	fListTraces.clear();
    }
    
    public void prologue() throws DataCollectionException {}
    
    public void epilogue() throws DataCollectionException {}
    

	public boolean isIndexing() {
		return false;
	}
	
	
	public boolean isConnected() {
		return fIsConnected;
	}
	
    /**
     * This is the size at the moment of the call. A save on another thread can change it before
     * getMemoryErrors makes its copy.
     */
    public int getMemoryErrorsCount(Map attribute) {
    	return fListErrors.size();
    }
    public IMemoryEventIterator getMemoryErrors( Map attributes ) throws DataCollectionException {
    	ArrayList list = new ArrayList(fListErrors);
    	return new ListMemoryEventIterator( list );
    }
    
    
    public long getMemoryTracesCount( Map attributes ) throws DataCollectionException {
    	return fListTraces.size();
    }
    /**
     * The scan runs under the traces list lock and keeps the largest allocated size among the
     * kinds listed below. Because max starts at 0, an empty list, or one with no matching kind,
     * returns 0. For example, matching traces of 16 and 48 plus a trace of another kind sized 64
     * give 48.
     */
    public int getMemoryTraceMaxAllocated( Map attributes ) throws DataCollectionException {
        int max = 0;
        synchronized(fListTraces) {
            for(int i=0; i< fListTraces.size() ; i++ ) {
            	IMemoryTraceEvent traceEvent = (IMemoryTraceEvent)fListTraces.get(i);
            	int kind = traceEvent.getTraceKind();
            	// trace kinds that allocate memory
            	switch(kind) {
            		case 1:
            		case 2:
            		case 4:
            		case 7:
                        max = Math.max(max, (int)traceEvent.getAllocatedSize() ); 
                        break;
                }
            }
        }
        return max; 
    }
    /**
     * Works like getMemoryTraceMaxAllocated but matches kinds 3, 5 and 8. The value compared is
     * still getAllocatedSize of each matching trace.
     */
    public int getMemoryTraceMaxFreed( Map attributes ) throws DataCollectionException {
        int max = 0;
        synchronized(fListTraces) {
            for(int i=0; i< fListTraces.size() ; i++ ) {
            	IMemoryTraceEvent traceEvent = (IMemoryTraceEvent)fListTraces.get(i);
            	int kind = traceEvent.getTraceKind();
            	// trace kinds that free memory
            	switch(kind) {
            		case 3:
            		case 5:
            		case 8:
                        max = Math.max(max, (int)traceEvent.getAllocatedSize() ); 
                        break;
                }
            }
        }
        return max; 
    }
    public IMemoryEventIterator getMemoryTraces( Map attributes ) throws DataCollectionException {
    	ArrayList list = new ArrayList(fListTraces);
    	return new ListMemoryEventIterator( list );
    }
    
    
    public long getMemoryBandsCount(Map attributes) throws DataCollectionException {
    	return fListBands.size();
    }
    public IMemoryEventIterator getMemoryBands(Map attributes) throws DataCollectionException {
    	ArrayList list = new ArrayList(fListBands);
    	return new ListMemoryEventIterator( list );
    }
    /**
     * Returns the largest freesBlocks value over every band of every stored bands event, read
     * under the bands list lock. It returns 0 when there are no events or no bands.
     */
    public int getMemoryBandsMaxFreed( Map attributes ) throws DataCollectionException {
        int max = 0;
        synchronized(fListBands) {
            for(int i=0; i< fListBands.size() ; i++ ) {
            	IMemoryBandsEvent bandsEvent = (IMemoryBandsEvent)fListBands.get(i);
            	IMemoryBandsEvent.Band [] bands = bandsEvent.getBands();
            	for(int j=0; j< bands.length ;j++) {
            		max = Math.max(max, (int)bands[j].freesBlocks);
            	}
            }
        }
        return max;
    }
    public int getMemoryBandsMaxUsed( Map attributes ) throws DataCollectionException {
        int max = 0;
        synchronized(fListBands) {
            for(int i=0; i< fListBands.size() ; i++ ) {
            	IMemoryBandsEvent bandsEvent = (IMemoryBandsEvent)fListBands.get(i);
            	IMemoryBandsEvent.Band [] bands = bandsEvent.getBands();
            	for(int j=0; j< bands.length ;j++) {
            		// Used blocks for a band are its total minus its free blocks; 10 total and 3
            		// free gives 7. The method keeps the largest such figure over all bands.
            		int useBlocks = (int)(bands[j].totalBlocks - bands[j].freesBlocks);
            		max = Math.max(max, useBlocks);
            	}
            }
        }
        return max; 
    }
    
    
    public long getMemoryBinsCount( Map attributes ) throws DataCollectionException {
    	return fListBins.size();
    }
    public IMemoryEventIterator getMemoryBins( Map attributes ) throws DataCollectionException {
    	ArrayList list = new ArrayList(fListBins);
    	return new ListMemoryEventIterator( list );
    }
    /**
     * Returns the largest nAllocate over all bins of all stored bins events, or 0 when the bins
     * list is empty.
     */
    public int getMemoryBinsMaxAllocated( Map attributes ) throws DataCollectionException {
        int max = 0;
        synchronized(fListBins) {
            for(int i=0; i< fListBins.size() ; i++ ) {
            	IMemoryBinsEvent binsEvent = (IMemoryBinsEvent)fListBins.get(i);
            	IMemoryBinsEvent.Bin [] bins = binsEvent.getBins();
            	for(int j=0; j< bins.length ;j++) {
            		max = Math.max(max, (int)bins[j].nAllocate);
            	}
            }
        }
        return max;
    }
    
    
    public long getMemoryUsageCount( Map attributes ) throws DataCollectionException {
    	return fListUsages.size();
    }
    /**
     * Returns the largest getFreeMemory value among the stored usage events, or 0 when there are
     * none.
     */
    public int getMemoryUsageMaxFreed( Map attributes ) throws DataCollectionException {
        int max = 0;
        synchronized(fListUsages) {
            for(int i=0; i< fListUsages.size() ; i++ ) {
            	IMemoryUsageEvent  usageEvent = (IMemoryUsageEvent)fListUsages.get(i);
            	long freed = usageEvent.getFreeMemory();
            	max = Math.max(max, (int)freed );
            }
        }
        return max; 
    }
    /**
     * Returns the largest getUseMemory value among the stored usage events, or 0 when there are
     * none.
     */
    public int getMemoryUsageMaxUsed( Map attributes ) throws DataCollectionException {
        int max = 0;
        synchronized(fListUsages) {
            for(int i=0; i< fListUsages.size() ; i++ ) {
            	IMemoryUsageEvent  usageEvent = (IMemoryUsageEvent)fListUsages.get(i);
            	long used = usageEvent.getUseMemory();
            	max = Math.max(max, (int)used );
            }
        }
        return max; 
    }
    public IMemoryEventIterator getMemoryUsage( Map attributes ) throws DataCollectionException {
    	ArrayList list = new ArrayList(fListUsages);
    	return new ListMemoryEventIterator( list );
    }
    
    
    
    
    
    /**
     * Computes nothing from the stored traces. Each call builds a new statistics object from null
     * and 0.
     */
    public IBacktraceStatistics getBacktraceStatistics(Map attributes) throws DataCollectionException {
    	return new BacktraceStatistics(null,0);
    }

    public IBacktraceStatistics getOutstandingTraceBacktraceStatistics(Map attributes) throws DataCollectionException {
    	return new BacktraceStatistics(null,0);
    }

    /**
     * The iterators are null and the counts zero. TraceStatistics.close skips null iterators, so
     * closing this result does nothing.
     */
    public ITraceStatistics getTraceStatistics(Map attributes) throws DataCollectionException {
		return new TraceStatistics( null, 0, null, 0);
    }

    public IErrorStatistics getErrorStatistics(Map attributes) throws DataCollectionException {
    	return new ErrorStatistics(null);
    }
    
    
	/**
	 * There are no process ids; the same shared zero-length array comes back on every call.
	 */
	public int[] getPIDs() throws DataCollectionException {
		return EMPTY_INTS;
	}
	
	/**
	 * A zero-length array has no elements to change, so one instance can be shared by every
	 * caller.
	 */
	private static final int[] EMPTY_INTS = new int[0];
	public int[] getTIDs(int pid) throws DataCollectionException {
		return EMPTY_INTS;
	}

	private static final String[] EMPTY_STRINGS = new String[0];
	public String[] getDLLNames() throws DataCollectionException {
		return EMPTY_STRINGS;
	}
	
	public String[] getResources() throws DataCollectionException {
		return EMPTY_STRINGS;
	}
	
    /**
     * The body is empty: nothing is read from the file and nothing is thrown.
     */
    public void addMemoryEventsFormFile(File mfile) throws DataCollectionException, IOException {
    }
}
