/*
 * Builds the editor for one event class: an optional grid of class-level property controls above a
 * table with one row per event of the class. Each column is an event property whose editor kind
 * comes from the first event's property type. A class change listener refreshes the changed row,
 * and disposing the table removes that listener. The "More..." menu item edits the selected event
 * alone. The button copies only the properties changed in a one-off edit onto every selected row.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.properties.events;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertiesChangeListener;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QPropertiesChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.ClassChangeEvent;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.IClassChangeListener;
import com.alrarix.tools.ide.SystemProfiler.ui.internal.QTableCellModifier;
import com.alrarix.tools.ide.SystemProfiler.ui.internal.QTableLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.internal.QTableManager;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class ClassPropertiesUI  {
		
	/**
	 * Owns the event table; the listeners and the button handler below reach the table and its
	 * selection through it.
	 */
	QTableManager 	TableManager;
	/**
	 * Class whose events fill the table rows, in the same order, so table selection indices are
	 * used directly as event indices.
	 */
	EventClassProperties properties;
	/**
	 * Kept in a field so the dispose handler can remove the same instance it registered.
	 */
	IClassChangeListener listener;
		
	/**
	 * Builds all controls at once. When eventProp is non-empty, the class needs at least one
	 * event, because column types are read from event 0.
	 */
	public ClassPropertiesUI(Composite parent, EventClassProperties class_props, String[] classProp, String[] eventProp){
		properties = class_props;
			
		// create the base composite
		Composite ctrl = new Composite(parent,SWT.NONE);
		ctrl.setLayoutData( new GridData(GridData.FILL_BOTH));
		ctrl.setLayout(new GridLayout(1,false));

		// The class-level controls are built only when the class has properties and the caller
		// named some to show; otherwise only the table area is built.
		if( properties.getProperties() != null && classProp != null){
			// create top control
			Composite top_ctrl = new Composite(ctrl,SWT.NONE);
		    GridLayout top_layout = new GridLayout();
		    top_layout.horizontalSpacing = 14;
		    top_layout.numColumns = 4;
			top_ctrl.setLayout(top_layout);
			// Limits the controls that createControls builds to the names in classProp.
			properties.VisiblePropNames = classProp;
			properties.createControls( top_ctrl );			
		}	
		
		// create bottom control
		Composite bottom_ctrl = new Composite(ctrl,SWT.NONE);
		bottom_ctrl.setLayoutData( new GridData(GridData.FILL_BOTH));
		bottom_ctrl.setLayout(new GridLayout(1,false));
		
		// initialize the table labels provider and the table cell modifier
	    QTableLabelProvider tlprovider = new QTableLabelProvider();
	    QTableCellModifier tcmodifier = new QTableCellModifier();
	  
	    TableManager = new QTableManager(bottom_ctrl,SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL,tlprovider, tcmodifier);
	    // The label provider and the cell modifier get the same eventProp array, so column
	    // positions line up with property names in both.
	    tlprovider.setTable(TableManager.getTable());
	    tlprovider.setColumnStrings(eventProp);
	    tcmodifier.setColumnStrings(eventProp);
	    // one column per event property, its editor chosen by the property type
	    for(int i=0;i<eventProp.length; i++) {
	    	// Column kinds come from event 0 only, so all events of the class are shown with that
	    	// event's types; a type value not listed below adds no column.
	    	int type = properties.getEvent(0).getPropertyType(eventProp[i]);
	    	switch( type ) {
	    	case 2:
	    		TableManager.addTableTextColumn(eventProp[i], 70, 70, false);
	    		break;
	    	case 3:
	    		// Type 3 gets a fixed two-entry combo, while type 6 takes its entries from the
	    		// event's own combo strings.
	    		TableManager.addTableComboColumn(eventProp[i], 70, 70, false,  new String[] {"false", "true"});
	    		break;
	    	case 4:
	    		TableManager.addTableTextColumn(eventProp[i], 70, 70, false);
	    		break;
	    	case 1:
	    		// Type 1 is the only column added with a wider width of 115 and the last flag set
	    		// to true.
	    		TableManager.addTableTextColumn(eventProp[i], 115, 115, true);
	    		break;
	    	case 5:
	    		TableManager.addTableColorColumn(eventProp[i], 90, 90, false);
	    		break;
	    	case 6:
	    		TableManager.addTableComboColumn(eventProp[i], 70, 70, false, properties.getEvent(0).getPropertyComboStrings(eventProp[i]) );
	    		break;
	    	case 8:
	    		TableManager.addTableTextColumn(eventProp[i], 70, 70, false);
	    		break;
	    	}
	     }

	    // update the table 
	   TableManager.resetTable();
	    // Rows are added in event index order, so row i is event i, which the menu and button
	    // handlers rely on.
	    for(int i=0; i < properties.getTotalEvents(); i++) {
	        TableManager.add( properties.getEvent(i) );
	    }
	    
	 	/* update UI properties from the properties */
		listener = new IClassChangeListener() {
			public void classChanged(ClassChangeEvent event) {
				// Passes the event's PropertySource so the table refreshes the affected element.
				TableManager.update(event.PropertySource, null);
			}			
		};
		properties.addChangeListener(listener);
		
		/* Remove the change listener on dispose */
	    TableManager.getTable().addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				// Without this, the class would keep calling update on a table that no longer
				// exists.
				properties.removeChangeListener(listener);				
			}	    	
	    });	
	    
		TableManager.addMenuItem("More...", new SelectionAdapter(){       			
			public void widgetSelected(SelectionEvent e) {
  			  // Guards against an empty class and against no selection, where getSelectionIndex
  			  // returns -1.
  			  if (properties.getTotalEvents() > 0 && TableManager.getTable().getSelectionIndex() >= 0) {
  			    QProperties prop = properties.getEvent(TableManager.getTable().getSelectionIndex());
  			    prop.editProperties(null);  		    
  			    TableManager.updateSelection();
  			  }  				
			}
		},1);
		
		// Passes 325 by 300 as width and height hints to computeSize, then resizes the base
		// composite to the result.
		ctrl.setSize(ctrl.computeSize(325,300));
		// Element-wise copy, so later changes to the caller's array do not alter the names the
		// button handler iterates.
		final String[] propertyListCopy = new String[eventProp.length];
        for (int i = 0; i < propertyListCopy.length; i++){
          propertyListCopy[i] = eventProp[i];
        }
        Button button = new Button( bottom_ctrl, SWT.NONE );
        button.setText("Set All Selected Properties To ...");
        button.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL));
        // Starts disabled when nothing is selected; the table selection listener at the end keeps
        // this state current.
        button.setEnabled(TableManager.getTable().getSelectionCount() != 0);
                  
        button.addSelectionListener( new SelectionAdapter() {
          public void widgetSelected(SelectionEvent ev) {
              // The event at the table's selection index serves as the template for the group
              // edit, and its values prefill the dialog.
              final QProperties refProp = properties.getEvent(TableManager.getTable().getSelectionIndex());
            // Edits go to a clone so the template row stays unchanged if the dialog is cancelled.
            QProperties cloneProp = (QProperties)refProp.clone();
            ArrayList editablePropertyNameList = new ArrayList();
            for (int i = 0; i < propertyListCopy.length; i++) {
            	if (refProp.isPropertyEditable(propertyListCopy[i])) {
            		editablePropertyNameList.add(propertyListCopy[i]);
            	}
            }
            // Example: if none of the copied names is editable on the template, no dialog opens.
            if (editablePropertyNameList.size() == 0) {
            	/* nothing editable, we are done here */
            	return;
            }
            final ArrayList diffedPropertyNameList = new ArrayList();
            // Records each property name changed in the clone once, so only values the user
            // touched are copied, not every field shown in the dialog.
            cloneProp.addPropertiesChangeListener(new IQPropertiesChangeListener() {
              public void propertyChanged(QPropertiesChangeEvent ev) {
                if (!diffedPropertyNameList.contains(ev.PropertyName)) {
                  diffedPropertyNameList.add(ev.PropertyName);
                }
              }
            });
            boolean ret = cloneProp.editProperties((String[])editablePropertyNameList.toArray(new String[editablePropertyNameList.size()]));
            // A false return is taken as a cancelled dialog, and nothing is applied.
            if (!ret) {
              /* dialog was canceled */
              return;
            } else if (diffedPropertyNameList.size() == 0) {
              /* properties were unchanged */
              return;
            }

            String[] diffedPropertyNames = (String[])diffedPropertyNameList.toArray(new String[diffedPropertyNameList.size()]);
            
            // Applies the changes to every selected row, including the template row, since the
            // clone is its separate copy.
            final int[] selectedItems = TableManager.getTable().getSelectionIndices();
            for (int i = 0; i < selectedItems.length; i++) {
              QProperties target = properties.getEvent(selectedItems[i]);
              for (int p = 0; p < diffedPropertyNames.length; p++) {
                // Each property is tried separately: a failure is logged and the remaining
                // properties and rows still get updated.
                try {
                  if (target.isPropertyEditable(diffedPropertyNames[p])) {
                    target.setPropertyData(diffedPropertyNames[p], cloneProp.getPropertyData(diffedPropertyNames[p]));
                  }
                } catch (Exception ex) {
                  SystemProfilerCorePlugin.log(ex);
                }
              }
            }
            // Refreshes the selected rows so the copied values are shown.
            TableManager.updateSelection();
          }
        });
        TableManager.getTable().addSelectionListener( new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
          	// Keeps the group edit button usable only while at least one row is selected.
          	button.setEnabled(TableManager.getTable().getSelectionCount() != 0);
          }
        });
	}
}
