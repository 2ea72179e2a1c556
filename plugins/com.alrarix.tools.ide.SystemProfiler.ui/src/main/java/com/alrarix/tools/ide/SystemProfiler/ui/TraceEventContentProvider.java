/*
 * Builds a two-level tree for a JFace viewer: the top level holds one node per distinct event
 * class, and each class node's children are template trace events, one per unique header reported
 * by the UniqueEventProcessor registered for the input's event provider. getElements resolves the
 * provider and builds the header, event and class arrays once, caching them. getChildren and
 * getParent only read those arrays, so getElements must run first. inputChanged drops the header
 * cache, so the next getElements call rebuilds everything.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipantRegistry;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor;

import java.util.ArrayList;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class TraceEventContentProvider implements ITreeContentProvider{
	/**
	 * Tree node for one event class. Equality and hash use only the class number, so nodes built
	 * in different passes compare equal. toString uses the enclosing provider's current name
	 * interpreter, so it needs an input to have been set.
	 */
	public class TraceEventClassObject {
		public int fEventClass;
		public TraceEventClassObject( int event_class ) {
			fEventClass = event_class;
		}
		
		public String toString() {
			return fNameInterpreter.getClassString(fEventClass);
		}
		
		public boolean equals( Object o ) {
			if( o instanceof TraceEventClassObject ) {
				if( ((TraceEventClassObject)o).fEventClass == fEventClass ) {
					return true;
				} else {					
					return false;
				}
			} else {
				return super.equals(o);
			}
		}

		public int hashCode() {
			return fEventClass;
		}
	}
	ITraceEventProvider fEventProvider;
	ITraceEventNameInterpreter fNameInterpreter;
	ITraceFilter fTraceFilters;
	int			 fFlags= 0;
	/**
	 * A null value marks all three caches as stale; getElements rebuilds the event and class
	 * arrays only when this is null.
	 */
	int[] fCachedHeaders;
	TraceEvent[] fCachedTraceEvents;
	TraceEventClassObject[] fCachedTraceEventClasses;
	public TraceEventContentProvider( int flags ) {
		fFlags = flags;
		fTraceFilters = null;
		
	}
	public void dispose() {
		
	}
	public void setFilters( ITraceFilter filters ) {
		fTraceFilters = filters;
	}
	public ITraceFilter getFilters( ) {
		return fTraceFilters;
	}
	
	public void inputChanged(Viewer viewer, Object oldinput, Object newinput) {
		fCachedHeaders = null;
		fNameInterpreter = null;		
		updateInput( newinput );
		
	}
	
	/**
	 * Takes the provider from the input either directly or through IAdaptable, and creates a fresh
	 * name interpreter for it. If an adaptable yields no provider, fNameInterpreter is left as it
	 * was.
	 */
	protected ITraceEventProvider updateInput( Object newinput ) {
		if( newinput instanceof ITraceEventProvider ) {
			fEventProvider = (ITraceEventProvider) newinput;
			fNameInterpreter =  fEventProvider.createTraceEventNameInterpreter(fEventProvider.getEventPropertiesContainer());
		} else if( newinput instanceof IAdaptable ) {
			fEventProvider= ((IAdaptable)newinput).getAdapter( ITraceEventProvider.class ) ;			
			if( fEventProvider != null ) {
				fNameInterpreter = fEventProvider.createTraceEventNameInterpreter(fEventProvider.getEventPropertiesContainer());
			}
		} else {
			fEventProvider = null;
		}
		return fEventProvider;
	}
	
	
	
	public Object[] getElements(Object input) {
		updateInput(input);
		if( fEventProvider == null ) return new Object[0]; 
		if( fCachedHeaders == null ) {
			
			// With no registered processor the tree is empty and fCachedHeaders stays null, so a
			// later call tries the lookup again.
			UniqueEventProcessor processor = ( UniqueEventProcessor ) (Object)
												ITraceLoadParticipantRegistry.INSTANCE.getTraceLoadParticipant( UniqueEventProcessor.class, fEventProvider );
			if( processor == null ) return new Object[0]; 
			fCachedHeaders = processor.getUniqueHeaders();
			ArrayList traceEventList = new ArrayList();			
			for( int i=0; i<fCachedHeaders.length; i++ ) {
				// Each header is split into class, code and CPU. Times of -1 make the event a
				// template for an event kind rather than a real occurrence.
				TraceEvent tempEvent = new TraceEvent( TraceCodes.getEventClass(fCachedHeaders[i]), TraceCodes.getEventCode(fCachedHeaders[i]), TraceCodes.getCPU(fCachedHeaders[i]), -1L, -1L, null, true, null, fEventProvider );								
				if( fTraceFilters==null || fTraceFilters.select( tempEvent ) ) {
					traceEventList.add( tempEvent );
				}
			}
			fCachedTraceEvents = (TraceEvent[])traceEventList.toArray(new TraceEvent[traceEventList.size()]);
			// Classes keep first-seen order, and addClass skips duplicates with a linear scan. For
			// example, events with class ids 3, 1, 3 give the nodes [3, 1].
			ArrayList eventClasses = new ArrayList();
			for( int i=0; i< fCachedTraceEvents.length; i++ ) {
				addClass( eventClasses, fCachedTraceEvents[i].getClassId() );												
			}
			fCachedTraceEventClasses = (TraceEventClassObject[]) eventClasses.toArray(new TraceEventClassObject[eventClasses.size()]);
		} 		
		return fCachedTraceEventClasses;
	}
		
	private void addClass( ArrayList allClasses, int eventClass ) {
		for( int i=0; i<allClasses.size(); i++ ) {
			TraceEventClassObject cl = (TraceEventClassObject)allClasses.get(i);
			if( cl.fEventClass == eventClass ) return;
		}
		allClasses.add( new TraceEventClassObject(eventClass) );
	}

	/**
	 * The filter is checked again here, so a filter set after caching can hide more events. It
	 * cannot restore events that were dropped when the cache was built.
	 */
	public Object[] getChildren(Object parent) {
		if( !(parent instanceof TraceEventClassObject ) ) {
			return new Object[0];
		}
		int eventClass = ((TraceEventClassObject)parent).fEventClass;
		ArrayList allEvents = new ArrayList();
		for( int i=0; i< fCachedTraceEvents.length; i++ ) {
			if( fCachedTraceEvents[i].getClassId() == eventClass ) {
				if( fTraceFilters == null || fTraceFilters.select( fCachedTraceEvents[i] ) ) {
					allEvents.add(  fCachedTraceEvents[i] );
				}
			}
		}
		return allEvents.toArray(new TraceEvent[0] );
		
	}

	/**
	 * Returns null for anything that is not a TraceEvent, or for a class that is not in the cache.
	 */
	public Object getParent(Object element) {
		if(element instanceof TraceEvent ) {
			int eventClass = ( ( TraceEvent )element ).getClassId();
			for(int i=0; i<fCachedTraceEventClasses.length; i++) {
				if(fCachedTraceEventClasses[i].fEventClass == eventClass) {
				return fCachedTraceEventClasses[i];
				}
			}
		}
		return null;
	
	}

	/**
	 * Every class node reports children, even when filtering leaves it with none.
	 */
	public boolean hasChildren(Object element) {
		if( element instanceof TraceEventClassObject ) {
			return true;
		}
		return false;
	}

}
