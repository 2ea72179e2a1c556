/*
 * Builds a two-level tree: class-only ClassCodeContainer roots, each with class/code children. The
 * input selects a filler runnable that collects packed event headers, either from the provider's
 * UniqueEventProcessor or by listing every event in an EventPropertiesContainer. After a new
 * input, the first getElements, getChildren or getParent runs the filler, on a background thread
 * or, with FLAG_WAIT_FOR_UPDATE, on the caller. The filler passes the headers to
 * updateDataStructures, which filters them and rebuilds the caches on the display thread, then
 * refreshes the viewer when called from another thread.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipantRegistry;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.processor.builtin.UniqueEventProcessor;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;

import java.util.ArrayList;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

public class ClassCodeTreeContentProvider implements ITreeContentProvider {

	/**
	 * With this flag the filler runs on the calling thread. From the display thread its results
	 * are stored at once; from any other thread they go through the stale-filler check and are
	 * normally dropped.
	 */
	public static final int FLAG_WAIT_FOR_UPDATE = 0x01;
	
	/**
	 * Null keeps every header. The filter is also skipped for EventPropertiesContainer input,
	 * because no TraceEvent can be built without a provider.
	 */
	ITraceFilter fTraceFilters;
	
	int fFlags = 0; 
	
	/**
	 * Null means the caches must be rebuilt. It becomes an empty array as soon as a build starts,
	 * so later calls do not start another filler.
	 */
	int[] fCachedHeaders;
	ClassCodeContainer[] fCachedFilteredEvents;
	/**
	 * Holds one class-only node per distinct class among the filtered events, in order of first
	 * appearance; these are the tree roots. The filtered class/code nodes, in header order, are
	 * held above.
	 */
	ClassCodeContainer[] fCachedEventClasses;
	
	Viewer fLastViewer;
	
	Runnable fRunnableFiller;
	
	/**
	 * The latest background filler; updateDataStructures drops results from any other non-display
	 * thread.
	 */
	Thread fFillerThread;
	
	/**
	 * The key is the input object, compared with equals to decide whether a new input needs a new
	 * fill.
	 */
	interface IRunnableKey {
		Object getKey ( );
	}
	
	class EventProviderRunnable implements Runnable, IRunnableKey {	
		ITraceEventProvider fLocalEventProvider;
		
		public EventProviderRunnable ( ITraceEventProvider provider )
		{
			fLocalEventProvider = provider;
		}
		
		public void run ()
		{
			UniqueEventProcessor processor =
				ITraceLoadParticipantRegistry.INSTANCE.getTraceLoadParticipant(
					UniqueEventProcessor.class,
					fLocalEventProvider );
			// If no unique-event processor is registered for this provider, the caches stay the
			// empty arrays set by buildCachedHeaders.
			if ( processor == null )
				return;
			int[] cachedHeaders = processor.getUniqueHeaders( );
			
			updateDataStructures ( 
					fLocalEventProvider,
					cachedHeaders );
		}

		public Object getKey() {
			return fLocalEventProvider;
		}
	};
	
	class EventPropertiesRunnable implements Runnable, IRunnableKey {
		EventPropertiesContainer fEventProperties;
		
		public EventPropertiesRunnable ( EventPropertiesContainer eventProperties )
		{
			fEventProperties = eventProperties;
		}
		
		public void run ()
		{
			ArrayList fullList = new ArrayList ( );
			// Each class and each of its events is read through its "Id" property and packed with
			// makeEventHeader, so every declared event appears in the tree.
			for ( int c = 0; c < fEventProperties.getTotalClasses(); c ++ )
			{
				EventClassProperties classProps = fEventProperties.getClass(c);
				int classCode = classProps.getPropertyDataInt( "Id" );
				for ( int d = 0; d < classProps.getTotalEvents(); d ++ )
				{
					EventProperties eventProps = (EventProperties)classProps.getEvent(d);
					int eventCode = eventProps.getPropertyDataInt( "Id" );
					fullList.add ( new Integer ( TraceCodes.makeEventHeader(classCode, eventCode) ) );
				}
			}
			int[] cachedHeaders = new int[fullList.size( )];
			for ( int i = 0; i < cachedHeaders.length; i ++ )
				cachedHeaders[i] = ((Integer)fullList.get ( i )).intValue();
			updateDataStructures ( 
					null, 
					cachedHeaders);
		}

		public Object getKey() {
			return fEventProperties;
		}
		
	}
	
	public ClassCodeTreeContentProvider ( int flags ) {
		fFlags = flags;
		fTraceFilters = null;
	}
		
	public void dispose() {   }

	public void setFilters ( ITraceFilter filters )
	{
		fTraceFilters = filters;
	}
	
	public ITraceFilter getFilters ( ) { return fTraceFilters; }
	
	public void inputChanged(Viewer viewer, Object oldinput, Object newinput) {
		fLastViewer = viewer;
		updateInput ( newinput );
	}

	protected void updateInput ( Object newinput )
	{
		Runnable newRunnable = null;
		if ( newinput instanceof ITraceEventProvider ) 
		{	
			newRunnable = new EventProviderRunnable ( (ITraceEventProvider)newinput );
		}
		else if ( newinput instanceof EventPropertiesContainer ) 
		{	
			newRunnable = new EventPropertiesRunnable ( (EventPropertiesContainer)newinput );
		}
		else if ( newinput instanceof IAdaptable )
		{
			ITraceEventProvider newProvider = (ITraceEventProvider)
				((IAdaptable)newinput).getAdapter( ITraceEventImageProvider.class );
			if ( newProvider != null )
			{
				newRunnable = new EventProviderRunnable ( newProvider );
			}
		}
		
		// Unrecognised input clears the filler so the tree reports no elements; the old caches are
		// left in place.
		if ( newRunnable == null )
		{
			fRunnableFiller = null;
			return;
		}
	
		if ( fRunnableFiller != null )
		{			
			IRunnableKey oldKey = (IRunnableKey)fRunnableFiller;
			IRunnableKey newKey = (IRunnableKey)newRunnable;
			// Same input as before: the caches are kept, because getElements calls this on every
			// viewer request.
			if ( newKey.getKey ( ).equals( oldKey.getKey( ) ) )
				return;
		}
		
		// Marks the caches stale so the next access runs the new filler.
		fCachedHeaders = null;
		fRunnableFiller = newRunnable;
	}
	
	public Object[] getElements(Object input) {
		updateInput ( input );
		
		if ( fRunnableFiller == null )
		{
			return new Object[0];
		}
		
		if ( fCachedHeaders == null )
		{
			buildCachedHeaders ( );
		}
		
		return fCachedEventClasses;
	}

	private void buildCachedHeaders ( )
	{
		// The caches are set to empty arrays first, so the tree shows nothing while a background
		// fill runs.
		fCachedHeaders = new int[0];
		fCachedEventClasses = new ClassCodeContainer[0];
		fCachedFilteredEvents = new ClassCodeContainer[0];
		if ( ( fFlags & FLAG_WAIT_FOR_UPDATE ) == 0 )
		{
			Thread fillerThread = new Thread ( fRunnableFiller, "Class Code Tree Filler" );
			fFillerThread = fillerThread;
			fillerThread.start ( );
		}
		else
		{
			fRunnableFiller.run ( );
		}
	}
	
	protected void updateDataStructures ( 
			final ITraceEventProvider provider,
			final int[] headers )
	{
		if ( fLastViewer == null ) return;
		
		final Control control = fLastViewer.getControl ( );
		if ( control.isDisposed ( ) ) return;
		
		// True when called off the display thread. Only then must the viewer be refreshed, because
		// a display-thread caller reads the caches right after this returns.
		final boolean refresh = ! control.getDisplay ( ).getThread( ).equals( Thread.currentThread() );
		final Thread callerThread = Thread.currentThread ( );
		
		// syncExec keeps every cache write on the display thread and blocks the filler until the
		// writes are done.
		control.getDisplay().syncExec ( new Runnable ( ) {

			public void run() {
				if ( control.isDisposed() )
				{
					return;
				}
				if ( fLastViewer == null )
				{
					return;
				}				
				// A background filler that is no longer the latest one must not overwrite the caches.
				if ( refresh && callerThread != fFillerThread )
				{
					return;
				}
				fCachedHeaders = headers;
				
				ArrayList filteredClassOnlyList = new ArrayList ( );
				ArrayList filteredClassCodeList = new ArrayList ( );
				for ( int i = 0; i < fCachedHeaders.length; i ++ )
				{
					int eventClass = TraceCodes.getEventClass(fCachedHeaders[i]);
					int eventCode = TraceCodes.getEventCode(fCachedHeaders[i]);
					
					TraceEvent tempEvent;
					// A temporary TraceEvent is built only so the trace filter can judge the
					// header. Without a provider, every header is kept.
					if ( provider != null )
					{
						tempEvent = new TraceEvent ( 
								eventClass,
								eventCode,
								TraceCodes.getCPU(fCachedHeaders[i]),
								-1l,
								-1l,
								null,
								true,
								null,
								provider );
					}
					else
					{
						tempEvent = null;
					}
					
	
					if ( fTraceFilters == null || tempEvent == null || 
							fTraceFilters.select( tempEvent ) )
					{
						filteredClassCodeList.add ( new ClassCodeContainer ( eventClass, eventCode ) );
						// addClass scans the list linearly, so each class is added once, at its
						// first passing event.
						addClass ( filteredClassOnlyList, eventClass );
					}
				}
				fCachedFilteredEvents =
					(ClassCodeContainer[])filteredClassCodeList.toArray( new ClassCodeContainer[filteredClassCodeList.size()] );
				fCachedEventClasses =
					(ClassCodeContainer[])filteredClassOnlyList.toArray( new ClassCodeContainer[filteredClassOnlyList.size()] );
				
				// only refresh when called from outside the UI thread
				if ( refresh )
					fLastViewer.refresh ( );				
			}

			
			
		});
	}
	
	private void addClass ( ArrayList allClasses, int eventClass )
	{
		for ( int i=0; i < allClasses.size( ); i ++ )
		{
			ClassCodeContainer cl = (ClassCodeContainer)allClasses.get(i);
			if ( cl.getClassID( ) == eventClass )
				return;
		}
		allClasses.add ( new ClassCodeContainer ( eventClass ) );
	}
	
	/**
	 * Class nodes return their cached filtered events. For example, with filtered events (3,1),
	 * (3,2) and (5,0), the class-3 node gets (3,1) and (3,2). Class/code nodes and other objects
	 * have no children.
	 */
	public Object[] getChildren(Object parent) {
		if ( fRunnableFiller == null )
		{
			return new Object[0];
		}
		
		if ( fCachedHeaders == null )
		{
			buildCachedHeaders ( );
		}
		
		if ( !( parent instanceof ClassCodeContainer ) )
		{
			return new Object[0];
		}
		if ( ((ClassCodeContainer)parent).isCodeValid( ) )
		{
			return new Object[0];
		}
		
		ArrayList allEvents = new ArrayList ( );
		int eventClass = ((ClassCodeContainer)parent).getClassID();
		for ( int i = 0 ; i < fCachedFilteredEvents.length; i ++ )
		{
			if ( fCachedFilteredEvents[i].getClassID( ) == eventClass )
				allEvents.add ( fCachedFilteredEvents[i] );
		}
		return allEvents.toArray( new ClassCodeContainer[allEvents.size( )] );
	}

	public Object getParent(Object element) {
		if ( fRunnableFiller == null )
		{
			return null;
		}
		
		if ( fCachedHeaders == null )
		{
			buildCachedHeaders ( );
		}
		
		if ( !( element instanceof ClassCodeContainer ) )
		{
			return null;
		}
		if ( ! ( (ClassCodeContainer )element ).isCodeValid( ) )
			return null;
		
		int eventClass = ((ClassCodeContainer)element).getClassID();
		// Returns the cached class node itself, so the parent is the same object the viewer holds
		// as a root.
		for ( int i = 0; i < fCachedEventClasses.length; i ++ )
		{
			if ( fCachedEventClasses[i].getClassID() == eventClass )
				return fCachedEventClasses[i];
		}
		
		return null;
	}

	public boolean hasChildren(Object element) {
		if ( element instanceof ClassCodeContainer )
		{
			// Class nodes always claim children, even when the filter left none; this check does
			// not start a build.
			return !((ClassCodeContainer)element).isCodeValid( );
		}
		return false;
	}

}
