/*
 * Builds a property page that shows the name, line color and thickness of each state event in an
 * editable table, for the event class with "Id" 4. Columns are chosen from the property types of
 * event 0. Rows are added for each id in QNXProcessThread.states_ids whose event carries a color
 * entry, and the page size comes from the summed column widths. okPressed copies the edited set
 * into the destination container and saves it.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventClassProperties;
import com.alrarix.tools.ide.SystemProfiler.core.properties.events.EventPropertiesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.internal.QTableCellModifier;
import com.alrarix.tools.ide.SystemProfiler.ui.internal.QTableLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.internal.QTableManager;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.SystemProfilerPropertiesUI;
import com.alrarix.tools.utils.nto.QNXProcessThread;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.NoSuchElementException;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class StatesColorsInterface extends SystemProfilerPropertiesUI{

	/**
	 * Column keys in display order; the label provider and the cell modifier both get this array,
	 * so column indexes line up with property keys.
	 */
	private String[] eventProp = { "Name",StatesColorsContribution.STATE_COLOR,StatesColorsContribution.STATE_HEIGHT};



	public StatesColorsInterface()throws CoreException{
	}

	public void createControls(Composite parent,SystemProfilerProperties properties,int rendering){
		// Kept in the inherited field so okPressed can later transfer the edited values.
		this.properties = properties;
		EventClassProperties classProp = ((EventPropertiesContainer)properties).getClass("Id",4);
		int totalWidth = 0;
		/****************************** create the UI ***********************************/
		Composite ctrl = new Composite(parent, SWT.NONE);
		//uses the whole interface for the table display
		ctrl.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.FILL_BOTH));
		//set the number of columns
		ctrl.setLayout(new GridLayout(1,false));
		
		/*
		 * Table part
		 */
		QTableLabelProvider tlprovider = new QTableLabelProvider();
		QTableCellModifier tcmodifier = new QTableCellModifier();
		//Creates the table manager and let it create the table
		QTableManager tableManager = new QTableManager(
				ctrl, SWT.FULL_SELECTION| SWT.BORDER| SWT.V_SCROLL,tlprovider,tcmodifier);
		//keep the table instance in the table label provider
		tlprovider.setTable(tableManager.getTable());
		// Both providers get the same key list before any column is added.
		tlprovider.setColumnStrings(eventProp);
		tcmodifier.setColumnStrings(eventProp);
		for(int i =0;i < this.eventProp.length;i++){
			// Column types come from event 0 only, so every row event is taken to share its
			// property types; a type code with no matching case adds no column and no width.
			int type =classProp.getEvent("Id",0).getPropertyType(this.eventProp[i]);
			//add columns to the table, depending on the property type
			switch(type){
			case 1:
				// Only this column kind passes true as the last argument; each case adds its width
				// to totalWidth for the sizing step at the end.
				tableManager.addTableTextColumn(this.eventProp[i],140,140,true);
				totalWidth+=140;
				break;
			case 2:
				tableManager.addTableTextColumn(this.eventProp[i],200,200,false);
				totalWidth+=200;
				break;
			case 3:
				tableManager.addTableComboColumn(
					this.eventProp[i],90,90,false,new String[] { "false", "true" });
				totalWidth+=90;
				break;
			case 4:
				tableManager.addTableTextColumn(this.eventProp[i],90,90,false);
				totalWidth+=90;
				break;
			case 5:
				tableManager.addTableColorColumn(this.eventProp[i],150,150,false);
				totalWidth+=150;
				break;
			case 6:
				tableManager.addTableComboColumn(
					this.eventProp[i],90,90,false,
					classProp.getEvent("Id",0).getPropertyComboStrings(this.eventProp[i]));
				totalWidth+=90;
				break;
			case 8:
				tableManager.addTableTextColumn(this.eventProp[i],100,100,false);
				totalWidth+=100;
				break;
			default:
				break;
			}

		}
		// Clears the table before the rows are refilled.
		tableManager.resetTable();
		for(int i = 0;i< QNXProcessThread.states_ids.length;i++){
			try{
				// Probes for the color entry and discards the result; an event without it throws
				// NoSuchElementException, and the empty catch skips that state's row.
				classProp.getEvent("Id",QNXProcessThread.states_ids[i]).getPropertyData(StatesColorsContribution.STATE_COLOR);
				tableManager.add(classProp.getEvent("Id",QNXProcessThread.states_ids[i]));
			}
			catch(NoSuchElementException ex){} 
		}
		// With bit 1 of rendering set, the size is fixed at 500 by 300. Otherwise the width
		// follows the columns, capped at 700: columns of 140, 150 and 90 give 380, while a sum of
		// 800 gives 700.
		if((rendering&1)!=0){
			ctrl.setSize(ctrl.computeSize(500,300));
		}
		else{
			ctrl.setSize(ctrl.computeSize(Math.min(totalWidth,700),300));
		}
	}
	public void okPressed(SystemProfilerProperties destination) {
		((EventPropertiesContainer)destination).transfert((EventPropertiesContainer)properties);
		// Save failures are only printed; the method returns normally and gives the caller no sign
		// of the failure.
		try {
			((EventPropertiesContainer)destination).save(false);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			e.printStackTrace();
		}
	}
}
