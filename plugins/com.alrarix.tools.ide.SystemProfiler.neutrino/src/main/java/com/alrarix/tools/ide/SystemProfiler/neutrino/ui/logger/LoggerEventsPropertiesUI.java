/*
 * Extends the events properties panel so that its parts appear only when the logging mode calls
 * for them. The constructor registers the panel as a change listener on the container and on every
 * class that has events. It ties their removal to disposal of the tab folder, then sets visibility
 * for all tabs. After that, any events or class change refreshes only the selected tab. The panel
 * below the tabs is shown only when the container mode is Class Specific, and a tab's event table
 * only when that class's mode is Event Specific.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.ClassChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventsChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.IClassChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.IEventsChangeListener;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.events.EventsPropertiesUI;

import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TabItem;

/**
 * UI Component which displays *all* events related properties 
 */
public class LoggerEventsPropertiesUI extends EventsPropertiesUI implements IEventsChangeListener, IClassChangeListener 
{
	EventPropertiesContainer properties  = null; // Cached reference to model object

	/**
	 * The cast requires an EventPropertiesContainer. Classes with no events get no listener, and
	 * removeListeners uses the same test, so the two loops must change together.
	 */
	public LoggerEventsPropertiesUI( Composite parent, SystemProfilerProperties properties , String[] events_modes, String[] class_modes, String[] event_modes )
	{
		super( parent, properties , events_modes, class_modes, event_modes );
		this.properties = (EventPropertiesContainer) properties;
		this.properties.addChangeListener( this );
		for ( int i = 0 ; i < ((EventPropertiesContainer)properties).getTotalClasses() ; i++ )
		{
			if ( ((EventPropertiesContainer)properties).getClass( i ).getTotalEvents() > 0 )
			{
				((EventPropertiesContainer)properties).getClass( i ).addChangeListener( this );
			}
		}
		// Disposal of the folder is where the listeners are removed; without this, the model would
		// keep notifying the panel after its widgets are gone.
		folder.addDisposeListener( new DisposeListener()
		{
			public void widgetDisposed( DisposeEvent e )
			{
				removeListeners();
			}
		} );
		updateUIFromProperties( false );
	}

	private void removeListeners()
	{
		properties.removeChangeListener( this );
		for ( int i = 0 ; i < properties.getTotalClasses() ; i++ )
		{
			if ( properties.getClass( i ).getTotalEvents() > 0 )
				properties.getClass( i ).removeChangeListener( this );
		}
	}

	/**
	 * Also removes the listeners when the object is finalized, so removeListeners can run after
	 * the dispose listener has already run.
	 */
	protected void finalize() throws Throwable
	{
		removeListeners();
		super.finalize();
	}
	
	public void eventsChanged(EventsChangeEvent changeEvent)
	{
		updateUIFromProperties( true );
	}

	public void classChanged(ClassChangeEvent changeEvent)
	{
		updateUIFromProperties( true );
	}

	/**
	 * With isSelectionUpdate false, every tab is walked; with true, only the tabs in
	 * folder.getSelection(). Each tab is matched to its class by comparing the tab text with the
	 * class Name property.
	 */
	public void updateUIFromProperties( boolean isSelectionUpdate )
	{
		if ( properties.getPropertyComboString( LoggerEventsContribution.LOGGING_MODE ).equals( LoggerEventsContribution.CLASS_SPECIFIC ) )
			bottom_ctrl.setVisible( true );
		else
			bottom_ctrl.setVisible( false );

		TabItem[] items = isSelectionUpdate ? folder.getSelection() : folder.getItems();
		for ( int i = 0 ; i < items.length ; i++ )
		{
			String class_name = items[ i ].getText();
			String mode = properties.getClass( "Name" , class_name ).getPropertyComboString( LoggerEventsContribution.LOGGING_MODE ); //$NON-NLS-1$
			// The UI component has two elements, controls and table. Always interested in grabbing the table object = index[1]
			Composite tab_composite = (Composite)items[ i ].getControl();
			Composite group = (Composite) tab_composite.getChildren()[ 0 ];
			Control event_table = group.getChildren()[ 1 ];
			if ( mode.equals( LoggerEventsContribution.EVENT_SPECIFIC ) )
				event_table.setVisible( true );
			else
				event_table.setVisible( false );
		}
	
	}


}
