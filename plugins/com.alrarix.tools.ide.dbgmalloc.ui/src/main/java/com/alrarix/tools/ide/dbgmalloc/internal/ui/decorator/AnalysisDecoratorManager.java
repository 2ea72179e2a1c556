/*
 * Computes overlay flags for analysis elements and runs a pool of up to five low-priority daemon
 * threads that fill a result cache and notify registered decorators. Elements passed to
 * queueForDecoration wait in awaitingDecoration. Workers take them through next(), which moves
 * each one into workingSet, then store a DecorationResult under resultLock and add the element to
 * pendingUpdate. decorated() hands pendingUpdate to the UI thread, where fireListeners sends one
 * label change event to each decorator. The manager's own monitor guards the queue, resultLock
 * guards the cache and the pending set, and shutdown stops the workers once the last decorator
 * deregisters.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.decorator;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisFile;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.EventMarkerManager;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;

public class AnalysisDecoratorManager 
{
	/**
	 * Cached outcome for one element: label text, plus image bits that are OR-ed into the live
	 * flags.
	 */
	class DecorationResult 
	{
		String label;
		int image;
		
		public DecorationResult( String label, int image) {
			this.label = label;
			this.image = image;
		}
	}
	/**
	 * Caps the worker pool. It is also the pendingUpdate size above which a worker flushes updates
	 * early.
	 */
	private final int MAX_DECORATOR_THREADS = 5;
	
	/**
	 * Maps each element to its DecorationResult. findDecorationImageForElement reads it, and
	 * workers write it under resultLock.
	 */
	Map resultCache = new HashMap();
	Object resultLock = new Object();
	/**
	 * FIFO queue of elements waiting for a worker, touched by queueForDecoration and next under
	 * the manager's monitor.
	 */
	List awaitingDecoration = new ArrayList();
	/**
	 * Holds elements that a worker has taken but not yet stored. Together with awaitingDecoration
	 * it keeps the same element from being queued twice.
	 */
	Set workingSet  = new HashSet();	
	/**
	 * Elements whose results are ready but whose viewers have not yet been told.
	 */
	Set pendingUpdate = new HashSet();
	Vector decoratorUpdateThreadList = new Vector(MAX_DECORATOR_THREADS);
	boolean shutdown = false;
	
	
	/**
	 * Package-private, so instances come from getDefault.
	 */
	AnalysisDecoratorManager() {}
	public int findDecorationImageForElement( IAnalysisElement element ) 
	{	
		if( element == null )
			return 0;
			
		int type = 0;
		IAnalysisFile file = null;

		// Only files get live sync and marker flags. Other elements get only their cached bits.
		if( element instanceof IAnalysisFile ) {
			file = (IAnalysisFile) element;
			try {
				// For example, an out-of-sync file with markers yields 0x10 | 0x20 = 0x30, and any
				// cached image value is OR-ed on top of that.
				if( ! file.isInSync() )
					type |= AnalysisImageDescriptor.OUT_OF_SYNC_FLAG;
			}
			catch( CoreException e ) {
				// A failing sync check is logged and leaves the out-of-sync bit clear.
				Util.log( e );
			}
			if(	EventMarkerManager.getDefault().hasMarkers( file ))
				type |= AnalysisImageDescriptor.HAS_MARKERS_FLAG;
		}	
		DecorationResult decoration = (DecorationResult) resultCache.get( element );
		if( decoration == null ) 
			return type;

		return type |= decoration.image;
	}
	
	public String findDecorationTextForElement( Object element) 
	{
		if( element == null )
			return "";
			
		return "";
	}	
	static AnalysisDecoratorManager fManager;
	public static AnalysisDecoratorManager getDefault() {
		// Lazily creates a single shared instance on the first call.
		if( fManager == null )
			fManager = new AnalysisDecoratorManager();
			
		return fManager;
	}
	
	private static List fDecorators = new ArrayList( 1 );
	public void register( AnalysisDecorator decorator ) {
		fDecorators.add( decorator );
		// Registering again after a shutdown clears the flag, so new worker threads can run.
		shutdown = false;
	}
	public void deregister( AnalysisDecorator decorator ) {
		fDecorators.remove( decorator );
		if( fDecorators.size() == 0 )
			shutdown();
	}
	
	
	synchronized String queueForDecoration( Object element ) {
		// An element that is already queued or in progress gets the placeholder text and is not
		// queued again.
		if( awaitingDecoration.contains( element ) || workingSet.contains( element ))
			return "Calculating Analysis...";
		
		// A new thread starts only while fewer than five exist. Otherwise the element waits for an
		// existing worker.
		if( decoratorUpdateThreadList.size() < MAX_DECORATOR_THREADS ) {
			Thread decoratorUpdateThread = createDecoratorThread();
			decoratorUpdateThreadList.add( decoratorUpdateThread );
			decoratorUpdateThread.start();
		
		}		
		awaitingDecoration.add( element );
		// Wakes one worker that is blocked in next's wait.
		notify();
		return "Calculating Analysis...";
	} 
	synchronized IAnalysisElement next() {
		try {
			if( shutdown )
				return null;
			if( ! shutdown && awaitingDecoration.isEmpty() ) 
				wait( 2000 );			
			if( shutdown )
				return null;			
			if( ! awaitingDecoration.isEmpty() ) {
				IAnalysisElement next =  (IAnalysisElement) awaitingDecoration.remove(0);
				// Moving the element into workingSet keeps queueForDecoration from queuing it
				// again while it is being processed.
				workingSet.add( next );
				return next;
			}
		}
		catch( InterruptedException e ) {}
		return null;
	}
	public void decorated() {
		if( ! shutdown ) {
			// Runs on the UI thread because label change events update widgets.
			Display.getDefault().asyncExec( new Runnable() {
				public void run() 
				{
					if( pendingUpdate.isEmpty() )
						return;
					
					synchronized( resultLock ) {
						// The snapshot and clear happen under resultLock, so workers adding to
						// pendingUpdate cannot interleave with the copy.
						Object[] updated = pendingUpdate.toArray( new Object[ pendingUpdate.size()]);
						pendingUpdate.clear();
						fireListeners( updated );
						if( awaitingDecoration.isEmpty() )
							// We have completely recalculated, no need to worry about old values.
							resultCache.clear();
					}
				}
			});
		}
	}
	void fireListeners( Object[] updated ) {
		for( int i = 0; i < fDecorators.size(); i++ ) {
			final AnalysisDecorator decorator = (AnalysisDecorator) fDecorators.get( i );
			// Each decorator gets its own event, with itself as the source, over the same element
			// array.
			final LabelProviderChangedEvent event = new LabelProviderChangedEvent( decorator, updated );
			// SafeRunnable isolates a failing decorator so the others still get their event.
			// handleException discards the error.
			Platform.run( new SafeRunnable() {
				public void run() {
					decorator.postLabelEvent( event );					
				}
				public void handleException( Throwable e ) {}
			});
		}
	}
	private Thread createDecoratorThread() 
	{		
		Runnable decorationRunnable = new Runnable() 
		{
			public void run() {				
				while( true ) {	
					boolean elementIsCached = true;					
					// null here means shutdown, an interrupt, or a queue that stayed empty for two
					// seconds.
					IAnalysisElement currentElement = next();
					if( currentElement == null ) {
						if( ! shutdown )
							// idle timeout: drop this thread from the pool
							decoratorUpdateThreadList.remove( Thread.currentThread());
						return;
					}
					synchronized( resultLock ) {
						// An element that already has a cached result is only marked for refresh
						// and is not recomputed.
						elementIsCached = resultCache.containsKey( currentElement );
						if( elementIsCached ) {
							pendingUpdate.add( currentElement );
							workingSet.remove( currentElement );
						}
					}
					if( ! elementIsCached  ) {						
						// No decoration is computed yet: empty text and no overlay image
						String text = "";
						int type = 0;
											
						DecorationResult result = new DecorationResult( text, type );						
						if( result != null ) {	
							synchronized( resultLock ) {
										resultCache.put( currentElement, result );
										pendingUpdate.add( currentElement );
										workingSet.remove( currentElement );
							}
						}
					}	
					// Flushes when the queue is drained or when more than five results are
					// pending. For example, a sixth finished element triggers one batched refresh.
					if( awaitingDecoration.isEmpty() || pendingUpdate.size() > MAX_DECORATOR_THREADS )
						decorated();
				}				
			} 
	   	};
		Thread decoratorUpdateThread = new Thread( decorationRunnable , "Analysis Decoration");
		// Daemon threads do not keep the JVM alive, and the minimum priority keeps this work
		// behind UI work.
		decoratorUpdateThread.setDaemon( true );
		decoratorUpdateThread.setPriority( Thread.MIN_PRIORITY );
		return decoratorUpdateThread;
	}
	void shutdown() {
		// The flag is set before notifyAll, so workers woken in next see it and return null.
		shutdown = true;		
		synchronized( this ) {
			notifyAll();
		}
		try {
			for( Iterator iter = decoratorUpdateThreadList.iterator(); iter.hasNext(); ) {
				Thread decoratorUpdateThread = (Thread) iter.next();
				// The joins run outside the manager's monitor, so workers can still enter next,
				// see the flag and finish.
				decoratorUpdateThread.join();  // will return as soon as current decoration completes.
				iter.remove();
			}
		} 
		catch( InterruptedException e ) {}
	}
}
