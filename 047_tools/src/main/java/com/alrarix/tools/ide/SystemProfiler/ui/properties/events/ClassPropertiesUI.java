/*
 * Builds the editing panel for one event class: an optional grid of class-level property controls
 * above a table with one row per event. Each name in eventProp becomes a column whose editor kind
 * is picked from the property type the first event reports. Rows are added in event order, so a
 * row index equals an event index, which the context menu relies on to open the selected event's
 * full editor and refresh its row.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.properties.events;

import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.internal.QTableCellModifier;
import com.alrarix.tools.ide.SystemProfiler.ui.internal.QTableLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.internal.QTableManager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ClassPropertiesUI {
	QTableManager TableManager;	
	EventClassProperties properties;
	
	public ClassPropertiesUI( Composite parent, EventClassProperties classProperties, String[] classProp, String[] eventProp){
		properties = classProperties;

		Composite ctrl = new Composite(parent, SWT.NONE);
		ctrl.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.FILL_VERTICAL));
		ctrl.setLayout(new GridLayout(1, false));		

		// Class-level controls appear only when the class has properties and the caller passed
		// names to show; otherwise the table fills the panel alone.
		if(properties.getProperties() != null && classProp != null){
			Composite top_ctrl = new Composite(ctrl, SWT.NONE);
			GridLayout top_layout = new GridLayout();
			top_layout.horizontalSpacing = 14;
			top_layout.numColumns = 4;
			top_ctrl.setLayout(top_layout);
			// The visible names are stored on the properties object before createControls builds
			// them into the four-column grid.
			properties.VisiblePropNames = classProp;
			properties.createControls(top_ctrl);
		}
		
		Composite bottom_ctrl = new Composite(ctrl, SWT.NONE);
		bottom_ctrl.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.FILL_VERTICAL));
		bottom_ctrl.setLayout(new GridLayout(1, false));		
		
		QTableLabelProvider tlprovider = new QTableLabelProvider();
		QTableCellModifier  tcmodifier = new QTableCellModifier();
		
		TableManager = new QTableManager(  bottom_ctrl, 
		                                   SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION, 
		                                   tlprovider, 
		                                   tcmodifier );
		
		// The table exists only once QTableManager has been constructed, so this call must come
		// after it.
		tlprovider.setTable( TableManager.getTable() );
		
		// Both helpers get the same array, so column i means the same property name for display
		// and for editing.
		tlprovider.setColumnStrings( eventProp );
		tcmodifier.setColumnStrings( eventProp );

		for( int i = 0; i < eventProp.length; i++ ){
			int type = properties.getEvent(0).getPropertyType( eventProp[i] );
			
			// the column kind follows the property type of the first event
			switch( type ){
				case 1: TableManager.addTableTextColumn( eventProp[i], 115, 115, true ); break;
				case 2: TableManager.addTableTextColumn( eventProp[i], 70, 70, false ); break;
				case 3: TableManager.addTableComboColumn( eventProp[i], 70, 70, false, new String[]{ "false", "true" } ); break;
				case 4: TableManager.addTableTextColumn( eventProp[i], 70, 70, false ); break;
				case 5: TableManager.addTableColorColumn( eventProp[i], 90, 90, false ); break;
				case 6: TableManager.addTableComboColumn( eventProp[i], 70, 70, false, properties.getEvent(0).getPropertyComboStrings(eventProp[i]) ); break;
				case 8: TableManager.addTableTextColumn( eventProp[i], 70, 70, false ); break;
				// A type code with no case here, such as 7, adds no column for that property.
				default: break;
			}
		}
		
		TableManager.resetTable();

		if( properties.getTotalEvents() > 0 ){
				for(int i = 0; i < properties.getTotalEvents(); i++){
					TableManager.add( properties.getEvent(i) );
				}
		}
		
		TableManager.addMenuItem("More...", new SelectionListener(){
			public void widgetDefaultSelected(SelectionEvent e) {}
			public void widgetSelected(SelectionEvent e) {
				// A selection index of -1 means no row is selected, so nothing happens; otherwise
				// it maps straight to the event index because rows were added from event 0 upward.
				if( properties.getTotalEvents() > 0 && TableManager.getTable().getSelectionIndex() >= 0 ) {
					properties.getEvent(TableManager.getTable().getSelectionIndex()).editProperties(null);
					TableManager.updateSelection();
				}
			}
		}, 1);
		
		ctrl.setSize(ctrl.computeSize(325, 300));
	}
}
