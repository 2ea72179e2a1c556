package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBacktraceElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBinary;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryErrorEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryTraceEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.ISourceElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.ISourceLocator;
import com.alrarix.tools.ide.dbgmalloc.internal.core.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * The <code>SessionManager</code> handles all the data and operations for
 * a specified analysis session.
 * 
 *
 */
public class SessionManager {
    
    private static final IResource[] NO_RESOURCES = new IResource[0];
	private static final int INITIAL_CACHE_SIZE = 500;
    
    private IAnalysisSession fSession;
	private AnalysisInfoCache fInfoCache;
	private BacktraceManager fBacktraceManager;
	private ArrayList fAllEvents;
	private Map fAllocationPairs;
    private Map fLeaks;
	private EventWriter fEventWriter;
	
	/**
	 * Initialize the SessionManager.
	 * 
	 * @param session The IAnalysisSession associated with this manager
	 */
	public SessionManager( IAnalysisSession session ){
		fSession = session;
		fInfoCache = new AnalysisInfoCache( INITIAL_CACHE_SIZE );
		fBacktraceManager = new BacktraceManager( fSession );
		fAllEvents = new ArrayList();
		fAllocationPairs = new HashMap();
        fLeaks = new HashMap();
		fEventWriter = new EventWriter( fSession );
	}
	
	/**
	 * Get the AnalysisInfoCache for this manager.
	 * 
	 * @return AnalysisInfoCache
	 */
	public AnalysisInfoCache getInfoCache(){
		return fInfoCache;
	}
	
	/**
	 * Get the IAnalysisSession for this manager.
	 * 
	 * @return IAnalysisSession
	 */
	public IAnalysisSession getSession(){
		return fSession;
	}
	
    /**
     * Get the ISourceLocator for this manager.
     * 
     * @return ISourceLocator
     */
    public ISourceLocator getSourceLocator(){
        return fBacktraceManager;
    }
	
	/**
	 * Create an IBinary instance for the specified library.
	 * 
	 * @param library Library string
	 * @return IBinary instance
	 */
	public IBinary createSharedLib( String library ){
		return fBacktraceManager.createSharedLib( library );
	}
	
	/**
	 * Create an IBacktraceElement instance for the specified IBinary and IAddress.
	 * 
	 * @param library The IBinary library
	 * @param address The original address for this backtrace element or null
	 * @return the IBacktraceElement object
	 */
	public IBacktraceElement createBacktraceElement( IBinary library,
			IAddress address ){
		return fBacktraceManager.createBacktraceElement( library, address );
	}
	
	/**
	 * Create an ISourceElement instance for the specified function, offset, source path, and
	 * source line for the specified library.
	 * 
     * @param library The IBinary library
	 * @param function The function name or null
	 * @param offset The offset in the function or -1
	 * @param source The source path or null
	 * @param line The source line or -1
	 * @return the ISourceElement instance associated with the specified parameters
	 */
    public ISourceElement createSourceElement( IBinary library, String function,
    		int offset, IPath source, int line ){
		return fBacktraceManager.createSourceElement( library, function, offset, source, line );
    }

	/**
	 * Create an ISourceElement instance for the specified function, offset, source path, and
	 * source line for the specified backtrace element.
	 * 
     * @param btrace The IBacktraceElement to which this source element belongs
	 * @param function The function name or null
	 * @param offset The offset in the function or -1
	 * @param source The source path or null
	 * @param line The source line or -1
	 * @return the ISourceElement instance associated with the specified parameters
	 */
    public ISourceElement createSourceElement( IBacktraceElement btrace, 
            String function, int offset, IPath source, int line ){
		return fBacktraceManager.createSourceElement( btrace, function, offset, source, line );
    }
	
	/**
	 * Associate the specified ISourceElement instance to IBacktraceElement instance.
	 * 
	 * @param source ISourceElement instance to be associated
	 * @param backtrace IBacktraceElement instance for association
	 */
	public void associate( ISourceElement source, IBacktraceElement backtrace ){
		fBacktraceManager.associate( source, backtrace );
	}
	
	/**
	 * Add the specified events to the allEvents list.
	 * 
	 * @param events Array of IMemoryEvent instances
	 */
	public void addEvents( IMemoryEvent[] events ){
		// Events are appended in arrival order. The allocation, free and leak matching below
		// depends on this list order. The same lock also guards fLeaks and fAllocationPairs.
		synchronized ( fAllEvents ){
			for ( int i = 0; i < events.length; i++ ) {
				fAllEvents.add( events[i] );
			}
		}
	}
	
	void writeEvents( IMemoryEvent[] events ) {
        try {
            for ( int i = 0; i < events.length; i++ ) {
        		IMemoryEvent event = events[i];
        		// Don't write out the leak error events (severity 2)
        		if ( event instanceof IMemoryErrorEvent &&
        				((IMemoryErrorEvent)event).getSeverity() == 2 ) {
        			continue;
        		}
                fEventWriter.writeEvent( event );
            }
            fEventWriter.flush();
        } catch ( IOException e ) {
            Util.log( e );
        }
	}
	
	/**
	 * Get a current listing of all the events added to this session.
	 * 
	 * @return all the IMemoryEvent instances in this session
	 */
	public IMemoryEvent[] getEvents() {
		synchronized ( fAllEvents ){
			// The copy is taken under the lock, so callers get a snapshot that later addEvents
			// calls do not change.
			return (IMemoryEvent[])fAllEvents.toArray( new IMemoryEvent[fAllEvents.size()] );
		}
	}
	
	/**
	 * Get the event with the specified identifier from this session.
	 * 
     * @param eventID The event identifier
	 * @return The IMemoryEvent with the specified identifier or null
	 */
	public IMemoryEvent getEvent( long eventID ) {
		synchronized ( fAllEvents ){
			// Linear scan; the first event with a matching ID wins.
			for ( int i = 0; i < fAllEvents.size(); i++ ) {
			    IMemoryEvent event = (IMemoryEvent)fAllEvents.get( i );
			    if ( event.getEventID() == eventID ) {
			        return event;
			    }
			}
		}
		return null;
	}

	/**
	 * Dispose event cache, object binding cache, etc.
	 *
	 */
	public void dispose(){
	    fInfoCache.flush();
		fBacktraceManager.dispose();
		fAllEvents.clear();
		fEventWriter.dispose();
	}
	
	/**
	 * Return the IResources in the specified IContainer that are
	 * part of this analysis session.
	 * 
	 * @param container An IContainer to search
	 * @return Array of all IResource associated with this session
	 * @throws CoreException
	 */
	public IResource[] getAnalysisResources( IContainer container ) throws CoreException {
		IProject project = container.getProject();
		if ( fSession.containsProject( project ) ){
			return fBacktraceManager.getAnalysisResources( container );
		}
		// Shared empty array when the container's project is not part of this session.
		return NO_RESOURCES;
	}

    /**
     * Check if the specified event is leaked.
     * 
     * @param event The IMemoryTraceEvent to check
     * @return boolean true if leaked, false otherwise
     */
    public boolean isLeaked( IMemoryTraceEvent event ){
    	// Only positive results are cached in fLeaks; a "not leaked" answer is recomputed on every
    	// call.
    	synchronized ( fAllEvents ){
    		// check cached leak error events first
    		IMemoryErrorEvent leak = (IMemoryErrorEvent)fLeaks.get( event );
    		if ( leak == null ){
    			// kind 1 is an allocation
    			if ( event.getActivity().getKind() == 1 &&
        			getAllocationMatch( event ) == null ){
    				// Live allocation, so present leak error if there is one
            		leak = getNearestLeak( event );
    			}
        		if ( leak != null ){
        			fLeaks.put( event, leak );
        		}
    		}
    		return leak != null;
    	}
    }

    /**
     * Find and return the leak memory error event associated with the specified
     * trace event.
     * 
     * @param alloc The IMemoryTraceEvent to check
     * @return IMemoryErrorEvent instance or null
     */
    private IMemoryErrorEvent getNearestLeak( IMemoryTraceEvent alloc ) {
        // indexOf uses equals, so the first equal event in the list is the starting point. The
        // scan looks forward for the first leak error on the same pointer. Example: alloc of p at
        // index 4 and a severity-2 error on p at index 9 give index 9.
        int limit = fAllEvents.indexOf( alloc );
        if ( limit < 0 ) {
            return null;
        }
        IAddress pointer = alloc.getPointer();
        for ( int i = limit + 1; i < fAllEvents.size(); i++ ) {
            IMemoryEvent e = (IMemoryEvent)fAllEvents.get( i );
            if ( e instanceof IMemoryErrorEvent ) {
            	IMemoryErrorEvent error = (IMemoryErrorEvent)e;
            	// severity 2 is a leak
            	if ( error.getSeverity() == 2 &&
            			error.getPointer().equals( pointer ) ) {
            		return error;
            	}
            }
        }
        return null;
    }
	
	/**
	 * Return the matching allocation or free event for the specified event.
	 * 
     * @param event The memory event inside this session
	 * @return IMemoryTraceEvent instance or null
	 */
	public IMemoryTraceEvent getAllocationMatch( IMemoryTraceEvent event ){
    	synchronized ( fAllEvents ){
    		// A match is cached in both directions, so a later lookup from either the allocation
    		// or the free hits the map. Null results are not cached, and kinds other than 1 and 2
    		// always return null.
    		IMemoryTraceEvent match = (IMemoryTraceEvent)fAllocationPairs.get( event );
    		if ( match == null ) {
    			// kind 2 is a free, kind 1 an allocation
    			if ( event.getActivity().getKind() == 2 ) {
    				match = getNearestAlloc( event );
    			} else if ( event.getActivity().getKind() == 1 ) {
    				match = getNearestFree( event );
    			}
    			if ( match != null ) {
    				fAllocationPairs.put( event, match );
    				fAllocationPairs.put( match, event );
    			}
    		}
    		return match;
    	}
	}

	/**
	 * Find and return the nearest allocation event associated with the specified
	 * free event.
	 * 
     * @param free The free event to match
	 * @return IMemoryTraceEvent instance or null
	 */
	private IMemoryTraceEvent getNearestAlloc( IMemoryTraceEvent free ) {
        int limit = fAllEvents.indexOf( free );
        // An event at index 0 has nothing before it, so it cannot have an earlier allocation.
        if ( limit <= 0 ) {
            return null;
        }
        IAddress pointer = free.getPointer();
        // The scan runs backwards. A free of the same pointer met first means that earlier
        // allocation belongs to it, so the result is null. Example: [alloc p, free p, free p]
        // gives null for the free at index 2.
        for ( int i = limit - 1; i >= 0; i-- ) {
            IMemoryEvent e = (IMemoryEvent)fAllEvents.get( i );
            if ( e instanceof IMemoryTraceEvent ) {
            	IMemoryTraceEvent trace = (IMemoryTraceEvent)e;
            	if ( !trace.equals( free ) && trace.getPointer().equals( pointer ) ) {
                	if ( trace.getActivity().getKind() == 1 ){
                		return trace;
                	} else if ( trace.getActivity().getKind() == 2 ){
                		return null;
                	}
            	}
            }
        }
        return null;
	}
	
	/**
	 * Find and return the nearest deallocation event associated with the specified allocation.
	 * 
     * @param alloc The memory event inside this session
	 * @return IMemoryTraceEvent instance or null
	 */
	private IMemoryTraceEvent getNearestFree( IMemoryTraceEvent alloc ) {
        int limit = fAllEvents.indexOf( alloc );
        if ( limit < 0 ) {
            return null;
        }
        IAddress pointer = alloc.getPointer();
        // The scan runs forwards. An allocation of the same pointer met before any free means this
        // block has no free of its own, so the result is null. Example: [alloc p, alloc p, free p]
        // gives null for index 0 and index 2 for index 1.
        for ( int i = limit + 1; i < fAllEvents.size(); i++ ) {
            IMemoryEvent e = (IMemoryEvent)fAllEvents.get( i );
            if ( e instanceof IMemoryTraceEvent ) {
            	IMemoryTraceEvent trace = (IMemoryTraceEvent)e;
            	if ( !trace.equals( alloc ) && trace.getPointer().equals( pointer ) ) {
                	if ( trace.getActivity().getKind() == 2 ){
                		return trace;
                	} else if ( trace.getActivity().getKind() == 1 ){
                		return null;
                	}
            	}
            }
        }
        return null;
	}
	
}
