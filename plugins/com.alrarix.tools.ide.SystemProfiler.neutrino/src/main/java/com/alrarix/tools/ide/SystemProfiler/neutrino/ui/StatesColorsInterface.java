/*
 * Builds the table that lets the user edit the colour and thickness of each thread state.
 * createControls keeps the passed properties, adds one column per property with a width chosen by
 * that property's type, then adds a row for every state in QNXProcessThread.states_ids that
 * carries a state colour. okPressed copies the edited properties into the target object and saves
 * it.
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

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class StatesColorsInterface extends SystemProfilerPropertiesUI {

	/**
	 * Column names double as property keys; the last two match STATE_COLOR and STATE_HEIGHT in
	 * StatesColorsContribution.
	 */
	private String eventProp[] = {
			"Name", 
			"State Line Color", 
			"State Line Thickness"
	};

	@Override
	public void createControls(Composite parent, SystemProfilerProperties prop, int style) {

		// Kept in the inherited field so okPressed can later transfer from this same object.
		properties = prop;

		EventClassProperties eventClassProp 
				= ((EventPropertiesContainer)properties).getClass("Id", 4);
		
		Composite tableContainer = new Composite(parent, SWT.NONE);

		tableContainer.setLayoutData(new GridData(GridData.FILL_BOTH
				| GridData.HORIZONTAL_ALIGN_FILL
				| GridData.VERTICAL_ALIGN_FILL));
		tableContainer.setLayout(new GridLayout(1, false));

		QTableLabelProvider labelProvider = new QTableLabelProvider();
		QTableCellModifier cellModifier = new QTableCellModifier();
		QTableManager tableManager = new QTableManager(tableContainer, SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION, labelProvider, cellModifier);

		labelProvider.setTable(tableManager.getTable());
		labelProvider.setColumnStrings(eventProp);
		cellModifier.setColumnStrings(eventProp);

		// One column per property, sized by its type
		int width = 0;
		for (int i = 0; i < eventProp.length; ++i) {
			// Column types come from the event with id 0 and apply to every row; a property type
			// not listed below, such as 7, adds no column and no width.
			switch (eventClassProp.getEvent("Id", 0).getPropertyType(eventProp[i])) {
			case 1:
				tableManager.addTableTextColumn(eventProp[i], 140, 140, true);
				width += 140;
				break;
			case 2:
				tableManager.addTableTextColumn(eventProp[i], 200, 200, false);
				width += 200;
				break;
			case 3:
				tableManager.addTableComboColumn(eventProp[i], 90, 90, false, new String[] { "false", "true"});
				width += 90;
				break;
			case 4:	
				tableManager.addTableTextColumn(eventProp[i], 90, 90, false);
				width += 90;
				break;
			case 5:
				tableManager.addTableColorColumn(eventProp[i], 150, 150, false);
				width += 150;
				break;
			case 6:	
				tableManager.addTableComboColumn(eventProp[i], 90, 90, false, eventClassProp.getEvent("Id", 0).getPropertyComboStrings(eventProp[i]));
				width += 90;
				break;
			case 8:
				tableManager.addTableTextColumn(eventProp[i], 100, 100, false);
				width += 100;
				break;

			}
		}

		tableManager.resetTable();
		// Add existing states property
		for(int i=0; i<QNXProcessThread.states_ids.length; ++i) {
			// A state with no STATE_COLOR data makes the lookup throw NoSuchElementException and
			// is left out, while the remaining states are still added.
			try {
				/* Test if the event is present or not */
				eventClassProp.getEvent("Id", QNXProcessThread.states_ids[i]).getPropertyData(StatesColorsContribution.STATE_COLOR);
				tableManager.add(eventClassProp.getEvent("Id", QNXProcessThread.states_ids[i]));
			}
			catch(NoSuchElementException exc) {
				/* Skip this state */
			}
		}

		// Style bit 1 fixes a 500 by 300 size; otherwise the width is the column total capped at
		// 700, e.g. columns of 140, 150 and 90 give 380.
		if ((style & 1) != 0)
			tableContainer.setSize(tableContainer.computeSize(500, 300));
		else
			tableContainer.setSize(tableContainer.computeSize(Math.min(width, 700), 300));
	}

	@Override
	public void okPressed(SystemProfilerProperties prop) {
		((EventPropertiesContainer)prop).transfert((EventPropertiesContainer)properties);
		try {
			((EventPropertiesContainer)prop).save(false);
		} catch (UnsupportedEncodingException e) {
			// Save failures are only printed, so the caller gets no error and prop keeps the
			// transferred values in memory.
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
