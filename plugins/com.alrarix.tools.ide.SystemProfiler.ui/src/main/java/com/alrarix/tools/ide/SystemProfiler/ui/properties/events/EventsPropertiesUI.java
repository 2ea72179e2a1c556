/*
 * Builds the events category editor: optional top-level property controls, then a tab folder with
 * one tab per event class. Each tab is filled by a ClassPropertiesUI for that class. The column
 * and control name lists are passed through unchanged to every tab. The index of the selected tab
 * is tracked in CurrentTabIndex.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.properties.events;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.internal.RestrictedComposite;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
	This class handles all the UI generation for viewing/editting all the Events Category properites, including the events classes properties.

	It handles viewing and editting of properties
*/
public class EventsPropertiesUI {

	/**
	 * Width and height hints used for the final computeSize call.
	 */
	private static final int CTRL_WIDTH = 400;
	private static final int CTRL_HEIGHT= 350;
		  
	/**
	 * Index into the folder's tabs, not into the container's classes, since some classes get no
	 * tab.
	 */
	protected int 	    CurrentTabIndex  = 0;
	public  Composite 	bottom_ctrl      = null;
	public  TabFolder 	folder           = null;
	
	/*---------------------------------------------------------------------------------------*/	
	/* 						PUBLIC FUNCTIONS 												 */
	/*---------------------------------------------------------------------------------------*/
	public EventsPropertiesUI(Composite parent, SystemProfilerProperties events_props, String[] eventsProp, String[] classProp, String[] eventProp){
	
		// create base control 
		Composite BaseCtrl = new RestrictedComposite(parent,SWT.NONE);
		BaseCtrl.setLayoutData(new GridData(GridData.FILL_BOTH));
		BaseCtrl.setLayout(new GridLayout(1,false));	
		
	    // The top controls appear only when the properties exist and at least one name is given to
	    // show.
	    if(events_props.getProperties() != null && eventsProp != null && eventsProp.length > 0){
	     
			// create top control
	    	Composite top_ctrl = new Composite(BaseCtrl,SWT.NONE);
	    	top_ctrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
	    	GridLayout topLayout;
	    	// More than one visible name gets 2 columns; a single name gets 4.
	    	if (eventsProp.length > 1) {
	    		topLayout = new GridLayout(2, false);
	    	} else {
	    		topLayout = new GridLayout(4, false);
	    	}
	    	top_ctrl.setLayout(topLayout);
	    	events_props.VisiblePropNames = eventsProp;
	    	events_props.createControls(top_ctrl);
	    }	
		
	    // create the bottom control
	    bottom_ctrl = new Composite(BaseCtrl,SWT.NONE);
	    bottom_ctrl.setLayoutData(new GridData(GridData.FILL_BOTH));
	    bottom_ctrl.setLayout(new GridLayout(1,false));	
	    
		folder = new TabFolder(bottom_ctrl,SWT.NONE);
		folder.setLayoutData(new GridData(GridData.FILL_BOTH));
		folder.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				// Kept in step with user tab changes; tab creation does not fire this, so it is
				// reset below.
				CurrentTabIndex = folder.getSelectionIndex();
			}			
		});
		
		// loop and create the pages for each properties/tab, skipping empty classes and the class with Id 1
	    for(int i = 0; i < ((EventPropertiesContainer)events_props).getTotalClasses(); i++){
	        // events_props must actually be an EventPropertiesContainer, or these casts throw
	        // ClassCastException.
	        EventClassProperties eventProperties = ((EventPropertiesContainer)events_props).getClass(i);        
	        // Skipping classes without events also keeps ClassPropertiesUI from reading event 0 of
	        // an empty class. Example: classes with Ids 1, 2, 3 where class 3 has no events yield
	        // a single tab, for class 2.
	        if(eventProperties.getTotalEvents() <= 0 || 1 == eventProperties.getPropertyDataInt("Id")){
	          continue;
	        }
	    	createTabFolder(folder,eventProperties, classProp, eventProp );
	    }
	    CurrentTabIndex = 0;    	
	    
		// The base composite is resized from these hints once all tabs exist, so the size reflects
		// the full contents.
		BaseCtrl.setSize(BaseCtrl.computeSize(CTRL_WIDTH, CTRL_HEIGHT)); // resize
	}	
	
	/**
	 * Adds one tab whose content composite is handed to ClassPropertiesUI, which builds its
	 * controls inside it.
	 */
	private void createTabFolder( TabFolder folder, EventClassProperties properties, String[] classProp, String[] eventProp) {
    	Composite ctrl = new Composite(folder,SWT.NONE);
    	ctrl.setLayoutData(new GridData(GridData.FILL_BOTH));
     	GridLayout layout = new GridLayout();
    	layout.numColumns = 1;
    	ctrl.setLayout(layout);

    	TabItem item = new TabItem(folder,SWT.NONE);
    
    	// The tab title is the class's "Name" property, which must hold a String for this cast.
    	String name = (String)properties.getPropertyData("Name");
    	item.setText(name);
    	item.setControl(ctrl);    
    	    		    	
    	new ClassPropertiesUI(ctrl, properties, classProp, eventProp);
	}
}
