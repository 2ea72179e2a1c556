/*
 * Lets a JFace table edit QProperties objects cell by cell. The viewer's property string is a
 * decimal column index that picks a property name from the column array. The property's type code
 * then decides how the value is converted: types 2 and 4 are shown and edited as strings and
 * parsed back, types 1, 3, 5 and 6 are passed through unchanged, and type 8 hands conversion to
 * the IQPropertyData object itself. For any other type code, getValue returns null and modify does
 * nothing.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.internal;

import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertyData;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.TableItem;

public class QTableCellModifier implements ICellModifier 
{

	/**
	 * Starts empty, so setColumnStrings must supply names before any cell is edited. For example,
	 * with names {"Name","Count"}, property "1" selects "Count".
	 */
	String[] fColumnNames = new String[0];
	public QTableCellModifier()
	{
		this(null);
	}
	public QTableCellModifier( String[] columnNames )
	{
		setColumnStrings( columnNames );
	}
	public void setColumnStrings( String[] columnNames ){
		if( columnNames == null )
			fColumnNames = new String[0];
		else
			fColumnNames = columnNames;
	}

	public boolean canModify(Object element, String property) 
	{
		//there are only certain cases we can edit
		QProperties event = (QProperties)element;
		// The property string must parse as an int that is a valid index into the column names.
		int name_index = Integer.parseInt(property);
		if(event.isPropertyEditable(fColumnNames[name_index]))
			return true;
		return false;
	}
	public Object getValue(Object element, String property) 
	{
		QProperties event = (QProperties)element;		
		int name_index = Integer.parseInt(property);
		int type = event.getPropertyType(fColumnNames[name_index]);

		switch(type)
		{
		case 1:
			return (String)event.getPropertyData(fColumnNames[name_index]);
		case 2:{
			Integer value = (Integer)event.getPropertyData(fColumnNames[name_index]);
			// Integers are returned as strings, so a text cell editor can show them; modify parses
			// them back.
			return value.toString();
		}
		case 3:
			return (Integer)event.getPropertyData(fColumnNames[name_index]);
		case 4:
		{
			Double value = (Double)event.getPropertyData(fColumnNames[name_index]);
			return value.toString();
		}
		case 5:
			return (RGB)event.getPropertyData(fColumnNames[name_index]);
		case 6:
			return (Integer)event.getPropertyData(fColumnNames[name_index]);
		case 8:
			//user defined types only allow conversion to be performed externally
			Object data = event.getPropertyData(fColumnNames[name_index]);
			// The 1 selects the string form that setDataFromString(1, ...) reads back in modify.
			return ((IQPropertyData)data).toString(1);
		} 
		
		return null;
	}
	public void modify(Object element, String property, Object value) 
	{
		// For modify, the viewer passes the table item rather than the model, so the QProperties
		// object is taken from its data.
		TableItem item = (TableItem)element;
		QProperties event  = (QProperties)item.getData();
		int name_index = Integer.parseInt(property);
		int type = event.getPropertyType(fColumnNames[name_index]);
		switch(type)
		{
		case 1:
			event.setPropertyData(fColumnNames[name_index] , value); 
			break;
		case 2:
			// A non-numeric string throws NumberFormatException, and the property is left
			// unchanged.
			event.setPropertyData(fColumnNames[name_index] , Integer.parseInt((String) value)); 
			break;
		case 3:
			event.setPropertyData(fColumnNames[name_index] , value); 
			break;
		case 4:
			event.setPropertyData(fColumnNames[name_index] , Double.parseDouble((String) value)); 
			break;
		case 5:
			event.setPropertyData(fColumnNames[name_index] , value); 
			break;
		case 6:
			event.setPropertyData(fColumnNames[name_index] , value); 
			break;
		case 8:
			//user defined types only allow conversion  to be performed externally
			((IQPropertyData)event.getPropertyData(fColumnNames[name_index])).setDataFromString(1,(String)value);
			break;
		}
	}
}
