/*
 * Builds the CPU properties editor: a one-column composite holding a table whose columns come from
 * the property entries of the CPU with id 0, with one row for each CPU from id 0 to MAX_CPU-1. The
 * table edits the CPUProperties object passed to createControls in place. okPressed copies that
 * object into the destination and saves it. createControls has to run before okPressed, which
 * needs both the stored properties and the table's shell.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.properties.cpu;

import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.internal.QTableCellModifier;
import com.alrarix.tools.ide.SystemProfiler.ui.internal.QTableLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.internal.QTableManager;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.SystemProfilerPropertiesUI;

import java.io.IOException;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class CPUPropertiesInterface extends SystemProfilerPropertiesUI {
	/**
	 * Set in createControls; okPressed uses its table's shell as the parent of the error dialogs.
	 */
	QTableManager TableManager;
	CPUProperties cpuProperties = null ;
	

	public CPUPropertiesInterface() {
	}
	
	public void createControls(Composite parent, SystemProfilerProperties systemProfilerProperties, int style) {
		// create a composite with a grid layout with 1 column
		Composite ctrl = new Composite(parent, SWT.NONE);
		ctrl.setLayoutData(new GridData(GridData.FILL_BOTH));
        ctrl.setLayout(new GridLayout(1, false));

		cpuProperties = (CPUProperties) systemProfilerProperties;
		// Column headers come from the property names of the CPU with id 0, and every other CPU is
		// shown under those same columns.
		String columnsNames[] = new String[cpuProperties.getCPU(0).getProperties().length];
		for(int i=0;i<cpuProperties.getCPU(0).getProperties().length;i++) {
			columnsNames[i] = cpuProperties.getCPU(0).getProperties()[i].getName();
		}

		QTableLabelProvider tlprovider = new QTableLabelProvider();
		QTableCellModifier  tcmodifier = new QTableCellModifier();
		TableManager = new QTableManager(ctrl, SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.BORDER, tlprovider, tcmodifier);
		tlprovider.setTable(TableManager.getTable());
		tlprovider.setColumnStrings(columnsNames);
		tcmodifier.setColumnStrings(columnsNames);
		// Sums the widths of the columns that are added, to size the composite afterwards; a
		// string, an int and a colour column give 125 + 90 + 140 = 355.
		int totalWidth = 0;
		for(int i=0;i<cpuProperties.getCPU(0).getProperties().length;i++) {
			int type = cpuProperties.getCPU(0).getProperties()[i].getType();
			// Each type code picks a column editor and width. A code not listed here, such as 7,
			// adds no column and no width.
			switch(type) {
				case 2: // int
					TableManager.addTableTextColumn(columnsNames[i], 90, 90, false);
					totalWidth += 90;
					break;
				case 3: // boolean
					TableManager.addTableComboColumn(columnsNames[i], 90, 90, false, new String[] {"false", "true" });
					totalWidth += 90;
					break;
				case 4: // double
					TableManager.addTableTextColumn(columnsNames[i], 90, 90, false);
					totalWidth += 90;
					break;
				case 5: // color
					TableManager.addTableColorColumn(columnsNames[i], 140, 140, false);
					totalWidth += 140;
					break;
				case 6: // combo
					TableManager.addTableComboColumn(columnsNames[i], 90, 90, false, cpuProperties.getCPU(0).getPropertyComboStrings(columnsNames[i]));
					totalWidth += 90;
					break;
				case 1: // string
					TableManager.addTableTextColumn(columnsNames[i], 125, 125, true);
					totalWidth += 125;
					break;
				case 8: // unit
					TableManager.addTableTextColumn(columnsNames[i], 100, 100, false);
					totalWidth += 100;
					break;
			}
		}
		TableManager.resetTable();
		// Rows are added by id, so getCPU throws NoSuchElementException unless every id from 0 to
		// 15 exists.
		for(int i=0;i<CPUProperties.MAX_CPU;i++) {
			TableManager.add(cpuProperties.getCPU(i));
		}
		// When bit 1 of style is set, the size is fixed at 400 by 300. Otherwise the width follows
		// the columns but is capped at 600, so a width of 355 stays 355 and 700 becomes 600.
		if( (style & 1) != 0) {
			ctrl.setSize(ctrl.computeSize(400,300));	
		}
		else {
			ctrl.setSize(ctrl.computeSize(Math.min(totalWidth,600),300));	
		}

	}

	/**
	 * The edited values are copied into destination before saving. A save failure is shown in an
	 * error dialog, and the copied values remain in destination.
	 */
	public void okPressed(SystemProfilerProperties destination) {
		((CPUProperties)destination).transfert(cpuProperties);
		try {
			((CPUProperties)destination).save(false);
		}
		catch (java.io.UnsupportedEncodingException e) {
			MessageDialog.openError(TableManager.getTable().getShell(), "Unable to save", "Unable to save the CPU properties: " + e.getMessage());
		}
		catch (IOException e) {
			MessageDialog.openError(TableManager.getTable().getShell(), "Unable to save", "Unable to save the CPU properties: " + e.getMessage());
		} 
		catch (ParserConfigurationException e) {
			MessageDialog.openError(TableManager.getTable().getShell(), "Unable to save", "Unable to save the CPU properties: " + e.getMessage());
		} 
		catch (FactoryConfigurationError e) {
			MessageDialog.openError(TableManager.getTable().getShell(), "Unable to save", "Unable to save the CPU properties: " + e.getMessage());
		}
	}
}
