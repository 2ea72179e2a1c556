/*
 * Maps table cell edits onto named properties of a QProperties element. The column property string
 * is parsed as an integer index into fColumnNames, and the name found there selects the property.
 * getValue and modify switch on the property's type code: Integer and Double data reach the editor
 * as strings and are parsed back on write. Code 8 goes through the IQPropertyData string form, and
 * other codes pass through unchanged.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.internal;

import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertyData;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.TableItem;

public class QTableCellModifier implements ICellModifier {
	
	String[] fColumnNames = new String[0];
	
	public QTableCellModifier(){
		this(null);
	}
	
	public QTableCellModifier(String[] column_names ){
		setColumnStrings( column_names );
	}
	
	/**
	 * A null argument becomes an empty array, so any later column lookup throws
	 * ArrayIndexOutOfBoundsException; otherwise the given array itself is stored.
	 */
	public void setColumnStrings(String[] column_names ) {
		if( column_names == null ){
			fColumnNames = new String[0];
		} else {
			fColumnNames = column_names;
		}
	}

	public boolean canModify(Object element, String property) {
		QProperties event = (QProperties)element; 
		// The property is a decimal column index, e.g. "2" selects fColumnNames[2]; a non-numeric
		// string throws NumberFormatException.
		int name_index = Integer.parseInt( property );

		// Only editable properties can be modified
		if( event.isPropertyEditable( fColumnNames[name_index] ) ){
			return true;
		}
		
		return false;
	}

	public Object getValue(Object element, String property) {
		QProperties event = (QProperties)element; 
		int name_index = Integer.parseInt( property );
		int type = event.getPropertyType( fColumnNames[name_index] );

		switch( type ){
		case 1:
			return event.getPropertyData( fColumnNames[name_index] );
		case 2:{
			// Integer data is handed to the editor as text, e.g. 42 becomes "42", and modify
			// parses it back.
			Integer value = (Integer)event.getPropertyData( fColumnNames[name_index] );
			return value.toString();
		}
		case 3:{
			return event.getPropertyData( fColumnNames[name_index] );
		}
		case 4:{
			Double value = (Double)event.getPropertyData( fColumnNames[name_index] );
			return value.toString();
		}
		case 5:{
			return event.getPropertyData( fColumnNames[name_index] );
		}
		case 6:{
			return event.getPropertyData( fColumnNames[name_index] );
		}
		case 8:{
			Object data = event.getPropertyData( fColumnNames[name_index] );
			return ((IQPropertyData)data).toString( 1 );
		}
		default:
			return null;
		}
	}
	
	public void modify(Object element, String property, Object value) {
		// given element is TableItem, but
		// value is a data of the field
		TableItem item = (TableItem)element;
		// Unlike canModify and getValue, the element here is the TableItem, and the QProperties is
		// its attached data.
		QProperties event = (QProperties)item.getData(); 
		int name_index = Integer.parseInt( property );
	
		int type = event.getPropertyType( fColumnNames[name_index] );
			
		switch( type ){
		case 1:
			event.setPropertyData( fColumnNames[name_index], value );
			break;
		case 2:{
			// Text such as "4x" makes parseInt throw, so setPropertyData is never reached and the
			// property keeps its old value.
			event.setPropertyData( fColumnNames[name_index], Integer.parseInt( (String)value )  );
			break;
		}
		case 3:{
			event.setPropertyData( fColumnNames[name_index], value );
			break;
		}
		case 4:{
			event.setPropertyData( fColumnNames[name_index] , Double.parseDouble( (String)value ) );
			break;
		}
		case 5:{
			event.setPropertyData( fColumnNames[name_index] , value );
			break;
		}
		case 6:{
			event.setPropertyData( fColumnNames[name_index] , value );
			break;
		}
		// Code 8 changes the existing IQPropertyData object in place instead of storing a new
		// value through setPropertyData.
		case 8:{
		    ((IQPropertyData)event.getPropertyData( fColumnNames[name_index])).setDataFromString( 1, (String)value );  
		}
		}
	}

}
