/*
 * An Eclipse view that shows the TFTP server's address and a scrolling column of status panels,
 * one per transfer. createPartControl registers the view as the server's output provider, and
 * dispose unregisters it. The server calls start to get an opaque handle, then status, worked and
 * finish with that handle. Every widget change is run on the UI thread through Display.syncExec,
 * so the server's threads wait until each update is done. Finished panels stay visible until the
 * toolbar's clear action removes them.
 */
package com.alrarix.tools.ide.tftp.internal.ui;

import com.alrarix.tools.ide.tftp.core.ITftpServer;
import com.alrarix.tools.ide.tftp.core.ITftpStatusOutputProvider;
import com.alrarix.tools.ide.tftp.core.TftpPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.net.URL;
import java.util.LinkedList;
import java.util.Vector;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.part.ViewPart;

public class TftpView 
	extends ViewPart
	implements ITftpStatusOutputProvider, SelectionListener
{
	private Composite panel;
	private Label ip;
	private Label port;
	private LinkedList queue;
	/**
	 * Holds every live panel in creation order, whether or not it has finished. The clear action
	 * removes finished ones from it.
	 */
	private Vector status_areas;
	private ScrolledComposite scroller;
	private Composite content;
	
	/**
	 * This is one transfer's panel: a group titled with the client, a filename label, a progress
	 * bar and a status label.
	 */
	private class StatusWidget
	{
		private Group group;
		private ProgressBar pbar;
		private Label filename;
		private Label status;
		/**
		 * Once dispose has run, every setter checks this flag and becomes a no-op, so late updates
		 * aimed at a cleared panel do nothing.
		 */
		private boolean disposed; 
		private boolean finished;
		
		public StatusWidget( Composite parent )
		{
			group = new Group( parent, SWT.SHADOW_ETCHED_IN );
			group.setLayout( new GridLayout( ) );

			filename = new Label( group, SWT.NONE );
			GridData data = new GridData( GridData.HORIZONTAL_ALIGN_END |
				GridData.VERTICAL_ALIGN_BEGINNING );
			filename.setLayoutData( data );

			pbar = new ProgressBar( group, SWT.HORIZONTAL | SWT.SMOOTH );
			data = new GridData( GridData.HORIZONTAL_ALIGN_FILL | 
				GridData.VERTICAL_ALIGN_CENTER );
			data.grabExcessHorizontalSpace = true;
			pbar.setLayoutData( data );
			
			status = new Label( group, SWT.CENTER );
			data = new GridData( GridData.HORIZONTAL_ALIGN_FILL |
				GridData.VERTICAL_ALIGN_CENTER );
			data.grabExcessHorizontalSpace = true;
			status.setLayoutData( data );
			
			setTitle( "Remote Host/Port" );
			setFilename( "<filename>" );
			setStatus( "Idle." );
			
			disposed = false;
			finished = false;
		}
		
		public Control getControl( )
		{
			return group;
		}
		
		/**
		 * Disposes the child widgets and then the group, and drops the references so the flag is
		 * the only thing setters rely on.
		 */
		public void dispose( )
		{
			status.dispose( );
			status = null;
			filename.dispose( );
			filename = null;
			pbar.dispose( );
			pbar = null;
			group.dispose( );
			group = null;
			disposed = true;
		}
		
		public void setLayoutData( GridData data )
		{
			if( !disposed ) {
				group.setLayoutData( data );
			}
		}

		public void setTitle( String title )
		{
			if( !disposed ) {
				group.setText( title );
				group.update( );
			}
		}
		
		public void setFilename( String f )
		{
			if( !disposed ) {
				filename.setText( f );
				filename.update( );
			}
		}
		
		public void setStatus( String s )
		{
			if( !disposed ) {
				status.setText( s );
				status.update( );
			}
		}
		
		/**
		 * The progress range runs from 0 to the total. For example, setWorkUnits(10) followed by
		 * didWork(3) twice shows 6 of 10.
		 */
		public void setWorkUnits( int work_units )
		{
			if( !disposed ) {
				pbar.setMaximum( work_units );
				pbar.setMinimum( 0 );
				pbar.setSelection( 0 );
			}
		}
		
		public void didWork( int amount )
		{
			if( !disposed ) {
				int current = pbar.getSelection( );
				pbar.setSelection( current + amount );
			}
		}
		
		public boolean isFinished( )
		{
			return finished;
		}
		
		public void setFinished( )
		{
			finished = true;
		}
	}
	
	/**
	 * The toolbar action that disposes every panel already marked finished.
	 */
	private static class ClearAction extends Action {
		final TftpView view;
		
		protected ClearAction( TftpView view )
		{
			this.view = view;
		}
		protected ClearAction( TftpView view, String text )
		{
			super( text );
			this.view = view;
		}
		protected ClearAction( TftpView view, String text, ImageDescriptor image )
		{
			super( text, image );
			this.view = view;
		}
		
		public void run( )
		{
			// The loop walks a copy of the vector, so removing entries from status_areas inside it
			// does not disturb the iteration.
			StatusWidget[] widgets = (StatusWidget[]) 
				view.status_areas.toArray( new StatusWidget[0] );
			for( int i = 0; i < widgets.length; i++ ) {
				if( widgets[i].isFinished( ) ) {
					view.status_areas.remove( widgets[i] );
					widgets[i].dispose( );
					widgets[i] = null;
				}
			}
			view.updateScrollArea( );
		}
	}
	
	/**
	 * Holds the most recently created panel, so the next one can be placed above it and the newest
	 * stays on top.
	 */
	private StatusWidget last_added = null;
	
	public void widgetDefaultSelected( SelectionEvent e ) {}
	public void widgetSelected( SelectionEvent e ) {}
	
	/**
	 * The scroller's minimum size is set to the content's preferred size, so scrollbars appear
	 * once the panels outgrow the view.
	 */
	private void updateScrollArea( )
	{
		content.layout( true );
		Point pt = content.computeSize( SWT.DEFAULT, SWT.DEFAULT );
		scroller.setMinWidth( pt.x );
		scroller.setMinHeight( pt.y );
		scroller.update( );
	}
	
	/**
	 * Builds the panel on the UI thread. syncExec blocks until run completes, so runner.w is set
	 * before it is returned as the handle.
	 */
	public synchronized Object start( 
		final String client, final String filename, final int work_units )
	{
		class StartRunner implements Runnable 
		{ 
			private String filename;
			private String client;
			private int work_units;
			public StatusWidget w;
			
			public StartRunner( String c, String f, int w )
			{
				this.client = c;
				this.filename = f;
				this.work_units = w; 
			}

			public void run( )
			{
				w = new StatusWidget( content );
				
				if( last_added != null ) {
					Control c = w.getControl( );
					// moveAbove changes the panel's position in the grid, putting the new panel
					// before the previous newest one.
					c.moveAbove( last_added.getControl( ) );
				}
				last_added = w;
				
				GridData data = new GridData( GridData.HORIZONTAL_ALIGN_FILL |
					GridData.VERTICAL_ALIGN_BEGINNING );
				data.grabExcessHorizontalSpace = true;
				w.setLayoutData( data );
				w.setFilename( filename );
				w.setTitle( client );
				w.setWorkUnits( work_units );
				status_areas.add( w );
				updateScrollArea( );
			}
		}
		
		StartRunner runner = new StartRunner( client, filename, work_units );
		Display.getDefault( ).syncExec( runner );
		return runner.w;
	}
	
	/**
	 * This only sets the flag and touches no widgets, so it needs no syncExec. The panel stays
	 * visible until it is cleared.
	 */
	public synchronized void finish( Object hdl, boolean success )
	{
		try {
			StatusWidget w = (StatusWidget) hdl;
			w.setFinished( );
		} catch( ClassCastException ccex ) {
			return;
		}
	}
	
	public void status( Object hdl, final String message )
	{
		StatusWidget w;
		
		// A handle that is not a StatusWidget makes the call return silently.
		try {
			w = (StatusWidget) hdl;
		} catch( ClassCastException ccex ) {
			return;
		}

		class StatusRunner implements Runnable {
			private StatusWidget w;
			private String message;
			
			public StatusRunner( StatusWidget w, String m )
			{
				this.w = w;
				this.message = m;
			}
			
			public void run( )
			{
				w.setStatus( message );
			}
		}
		
		StatusRunner runner = new StatusRunner( w, message );
		// This blocks the calling thread until the label is updated.
		Display.getDefault( ).syncExec( runner );
	}

	public void worked( Object hdl, final int how_much )
	{
		StatusWidget w;
		
		try {
			w = (StatusWidget) hdl;
		} catch( ClassCastException ccex ) {
			return;
		}
		
		class WorkRunner implements Runnable
		{
			private StatusWidget w;
			private int how_much;
			
			public WorkRunner( StatusWidget w, int h )
			{
				this.how_much = h;
				this.w = w;
			}
			
			public void run( )
			{
				w.didWork( how_much );
			}
		}
		
		WorkRunner runner = new WorkRunner( w, how_much );
		Display.getDefault( ).syncExec( runner );
	}
	
	public void dispose( )
	{
		// Failures while unregistering are ignored, so super.dispose always runs.
		try {
			ITftpServer server = TftpPlugin.getServer( );
			if( server != null ) {
				server.removeOutputProvider( this );
			}
		} catch( Exception ex ) {}

		super.dispose( );
	}

	public TftpView( ) {
		queue = new LinkedList( );
		// The vector starts with room for 8 panels and grows as needed.
		status_areas = new Vector( 8 ); 
	}

	private void addToToolBar( ) {
		IToolBarManager tb = getViewSite( ).getActionBars( ).getToolBarManager( );
		Action action = new ClearAction( this );
		action.setToolTipText( "Clear all completed transactions" );
		// If the icon cannot be loaded, the action is still added without an image.
		try {
			URL url = TftpPlugin.getDefault( ).getBundle( ).
				getEntry( "icons/clear_co.gif" );
			ImageDescriptor desc = ImageDescriptor.createFromURL( url );
			action.setImageDescriptor( desc );
		} catch( Exception ex ) {}
		tb.add( action );
	}

	public void createPartControl( Composite parent )
	{
		panel = new Composite( parent, SWT.NONE );
		panel.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		panel.setLayout( new GridLayout( ) );
		Composite labelContainer = new Composite( panel, SWT.NONE );
		labelContainer.setLayoutData( 
			new GridData( GridData.FILL_HORIZONTAL ) );
		GridLayout layout = new GridLayout( );
		layout.numColumns = 2;
		labelContainer.setLayout( layout );
		Label l = ControlFactory.createBoldLabel( labelContainer, "Host IP: " );
		ip = new Label( labelContainer, SWT.NONE );
		l = ControlFactory.createBoldLabel( labelContainer, "Host Port: " );
		port = new Label( labelContainer, SWT.NONE );

		l = new Label( panel, SWT.SEPARATOR | SWT.HORIZONTAL );
		GridData data = new GridData( GridData.HORIZONTAL_ALIGN_FILL | 
			GridData.VERTICAL_ALIGN_BEGINNING );
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = 5;
		l.setLayoutData( data );
		
		scroller = new ScrolledComposite( panel, 
			SWT.H_SCROLL | 
			SWT.V_SCROLL );
		scroller.setLayoutData( new GridData( GridData.FILL_BOTH ) );
		content = new Composite( scroller, SWT.NONE );
		content.setLayout( new GridLayout( ) );
		scroller.setContent( content );
		scroller.setExpandHorizontal( true );
		scroller.setExpandVertical( true );

		ITftpServer server = null;
		try {
			server = TftpPlugin.getServer( );
		} catch( Exception ex ) {
		} finally {
			// When the server cannot be obtained, the view shows the message and returns here. The
			// view is then not registered as an output provider and gets no clear button.
			if( server == null ) {
				ip.setText( "Unable to start service." );
				port.setText( "" );
				return;
			}
		}
		
		if( !server.isProxied( ) ) {
			try {
				port.setText( ( new StringBuffer( ) ).
					append( server.getPort( ) ).
					toString( ) );
			} catch( Exception ex ) {
				port.setText( "<Unknown>" );
			}
			
			try {
				ip.setText( server.getInetAddress( ).toString( ) );
			} catch( Exception ex ) {
				ip.setText( "<Unknown>" );
			}
		} else {
			// A proxied server shows fixed placeholders instead of a port and address.
			port.setText( "--" );
			ip.setText( "<Proxy>" );
		}
		
		// Registering last means the server calls start only after content and scroller exist.
		server.addOutputProvider( this );
		addToToolBar( );
	}

	public void setFocus( )
	{
	}
}
