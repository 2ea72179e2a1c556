/*
 * Base for profiler action delegates whose enabled state must follow debug events. Initialising
 * against a window or a view registers the instance as a debug event listener with DebugPlugin,
 * and dispose removes it again. Each incoming event batch is passed to the UI thread, where every
 * event with a non-null source goes to doHandleDebugEvent, which by default re-runs update when a
 * termination arrives.
 */
package com.alrarix.tools.ide.profiler.internal.ui.actions;

import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;

import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.IDebugEventSetListener;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

public abstract class AbstractProfilerListenerActionDelegate 
						extends AbstractProfilerActionDelegate 
						implements IDebugEventSetListener, IActionDelegate2 {

	/**
	 * Left empty because listener registration happens in the window and view init overloads.
	 */
	public void init( IAction action ) {
	}

	public void dispose() {
		// Unregisters before the superclass tears down, so later event batches no longer reach
		// this delegate.
		DebugPlugin.getDefault().removeDebugEventListener( this );
		super.dispose();
	}
	
	public void handleDebugEvents( final DebugEvent[] events ) {
		// Events can arrive before init or after the workbench closes; with no page or action
		// there is nothing to update, so the batch is dropped.
		if( getPage() == null || getAction() == null )
			return;

		Shell shell =  getWindow().getShell();
		if( shell == null || shell.isDisposed() )
			return;	

		Runnable r = new Runnable() {
			public void run() {
				// The shell is checked again inside the runnable because it may be disposed
				// between queuing and running.
				Shell shell =  getWindow().getShell();
				if( shell == null || shell.isDisposed() )
					return;	
				
				for ( int i=0; i < events.length; i++ )
				{
					if ( events[i].getSource() != null )
					{
						doHandleDebugEvent(events[i]);
					}
				}
			}
		};

		// asyncExec queues the work on the display thread without blocking the thread that fired
		// the events.
		getPage().getWorkbenchWindow().getShell().getDisplay().asyncExec( r );
	}
	
	/**
	 * Prefers the window this delegate was initialised with, falls back to the plugin's active
	 * workbench window, and returns null when neither exists.
	 */
	protected IWorkbenchPage getPage() {
		if( getWindow() != null ) {
			return getWindow().getActivePage();		
		} 		
		IWorkbenchWindow window = ProfilerUIPlugin.getActiveWorkbenchWindow();
		if (window != null) {
			return window.getActivePage();
		}
					
		return null;
	}
	
	/**
	 * Performs the action for the specified <code>DebugEvent</code>
	 * 
	 * @param event
	 */
	protected void doHandleDebugEvent(DebugEvent event) {
		// Only TERMINATE is acted on, since it can change whether the current selection still
		// qualifies, so update recomputes enablement.
		switch (event.getKind()) {			
			case DebugEvent.TERMINATE:
				update(getAction(), getSelection());
				break;		
		}
		
	}	

	/**
	 * add this listener to the plugin's debug event listeners
	 */
	public void init( IWorkbenchWindow window ) {
		super.init(window);	
		DebugPlugin.getDefault().addDebugEventListener( this );
	}
	
	public void init( IViewPart view ) {
		super.init( view );
		DebugPlugin.getDefault().addDebugEventListener( this );
		// Stores the view's workbench window so getPage and handleDebugEvents can reach its shell.
		setWindow( view.getViewSite().getWorkbenchWindow() );
	}
	public void runWithEvent( IAction action, Event event ) {
		// The SWT event is ignored, so every invocation path ends in run.
		run( action );
	}
}
