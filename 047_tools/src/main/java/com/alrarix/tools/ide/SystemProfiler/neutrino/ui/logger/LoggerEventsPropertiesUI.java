/*
 * Extends the shared events properties panel so that its controls show or hide according to "Mode"
 * settings. The constructor registers this panel as a change listener on the events container and
 * on each class that has at least one event. It then sets the initial state: the bottom control is
 * visible only in "Class Specific" mode, and a tab's event-specific controls are visible only when
 * that tab's class is in "Event Specific" mode. eventsChanged and classChanged repeat those checks
 * whenever a "Mode" property changes. Disposing the tab folder removes the listeners again.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger;

import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertiesChangeListener;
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
import org.eclipse.swt.widgets.TabItem;

public class LoggerEventsPropertiesUI extends EventsPropertiesUI implements IEventsChangeListener, IClassChangeListener {
	protected IQPropertiesChangeListener listener = null;
	EventPropertiesContainer properties = null;
	
	
	public LoggerEventsPropertiesUI(Composite parent, SystemProfilerProperties properties, String[] eventsProp, String[] classProp, String[] eventProp) {
		super(parent, properties, eventsProp, classProp, eventProp);
		
		// The parameter must really be an EventPropertiesContainer or this cast throws
		// ClassCastException; the field keeps the cast reference so removeListeners can reach it
		// after the constructor returns.
		this.properties = (EventPropertiesContainer) properties;
		this.properties.addChangeListener(this);
		
		// listen to every class that contains events
		for(int i = 0; i < ((EventPropertiesContainer) properties).getTotalClasses(); i++) {
			// removeListeners repeats this exact test, so that it unregisters from the same set of
			// classes that were registered here.
			if( ((EventPropertiesContainer) properties).getClass(i).getTotalEvents() > 0) {
				((EventPropertiesContainer) properties).getClass(i).addChangeListener(this);
			}
		}
		// Unregistering when the folder is disposed stops the property objects from calling back
		// into a panel whose widgets are gone.
		folder.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				removeListeners();
			}
		});
		
		// The initial visibility has to be set here because eventsChanged only reacts to later
		// changes.
		if (properties.getPropertyComboString("Mode").equals("Class Specific")) {
			bottom_ctrl.setVisible(true);
		} else {
			bottom_ctrl.setVisible(false);
		}
		
		
		//Add the event mode for all the TAB
		TabItem[] item = folder.getItems();
		for(int i = 0; i < item.length; i++) {
			String name = item[i].getText();
			// Each tab is matched to a class by looking it up with the tab text as its "Name". The
			// chained getChildren calls below assume that each tab control is a Composite whose
			// first child is a Composite with at least two children; any other layout throws
			// ClassCastException or ArrayIndexOutOfBoundsException.
			if( ((EventPropertiesContainer)properties).getClass("Name", name).getPropertyComboString("Mode").equals("Event Specific")) {
				// show the event-specific controls of the tab
				((Composite)((Composite)item[i].getControl()).getChildren()[0]).getChildren()[1].setVisible(true);
			} else {
				((Composite)((Composite)item[i].getControl()).getChildren()[0]).getChildren()[1].setVisible(false);
			}
		}
	}

	private void removeListeners() {
		// This can run twice, once from the folder's dispose listener and again from finalize.
		properties.removeChangeListener(this);
		for(int i = 0; i < properties.getTotalClasses(); i++) {
			if(properties.getClass(i).getTotalEvents() > 0 ) {
				properties.getClass(i).removeChangeListener(this);
			}
		}
	}

	protected void finalize() throws Throwable {
		removeListeners();
		super.finalize();
	}

	public void eventsChanged(EventsChangeEvent event) {
		// Only a change of "Mode" matters, and the source's current value decides the outcome:
		// "Class Specific" shows bottom_ctrl, and any other value hides it.
		if (event.PropertyName.equals("Mode")) {
			if( event.PropertySource.getPropertyComboString("Mode").equals("Class Specific") ){
				bottom_ctrl.setVisible(true);
			} else {
				bottom_ctrl.setVisible(false);
			}
		} 
	}

	public void classChanged(ClassChangeEvent event) {
		if (event.PropertyName.equals("Mode")) {
			// This toggles the controls of the tab whose text is the name of the class that
			// raised the event.
			TabItem[] item = folder.getItems();
			for(int i = 0; i < item.length; i++) {
				if (!item[i].getText().equals(event.ClassName))
					continue;
				if( event.PropertySource.getPropertyComboString("Mode").equals("Event Specific") ){
					((Composite)((Composite)item[i].getControl()).getChildren()[0]).getChildren()[1].setVisible(true);
				} else {
					((Composite)((Composite)item[i].getControl()).getChildren()[0]).getChildren()[1].setVisible(false);
				}
			}
		} 
	}
}
