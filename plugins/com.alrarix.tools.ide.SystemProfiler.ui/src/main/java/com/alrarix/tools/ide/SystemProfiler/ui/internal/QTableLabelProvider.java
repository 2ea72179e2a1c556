/*
 * Supplies the text and colour swatch for each cell of a table whose rows are QProperties. Each
 * cell finds its property by the column's name in fColumnNames and switches on the property's type
 * code. Text is built per code: numbers through toString, RGB as "r,g,b", code 6 through the combo
 * string and code 8 through IQPropertyData. For code 5 columns getColumnImage also draws a small
 * swatch and caches one Image per RGB in fImages. These images live until dispose() releases them.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.internal;

import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertyData;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;

public class QTableLabelProvider extends LabelProvider implements ITableLabelProvider {

	Table fTable;
	
	String[] fColumnNames = new String[0];
	
	/**
	 * Keyed by RGB, whose equality compares components, so rows sharing a colour share one Image.
	 */
	Map<RGB, Image> fImages = new HashMap<RGB, Image>();
	
	public QTableLabelProvider(){
		this(null, null);
	}
	
	public QTableLabelProvider(Table table, String[] column_names ){
		super();
		setTable( table );
		setColumnStrings( column_names );
	}
	

	public void setTable( Table t) {
		fTable = t;
	}

	public void setColumnStrings(String[] column_names ) {
		if( column_names == null ){
			fColumnNames = new String[0];
		} else {
			fColumnNames = column_names;
		}
	}

	
	public Image getColumnImage(Object element, int columnIndex) {
		QProperties event;
		try {
		 event = (QProperties)element;
		}
		catch( Exception e ){
			// Elements that aren't QProperties get no image instead of a ClassCastException.
			return null;
		}

		// Need to make sure that there is a mapping 
		// between this index in the table and property 
		// in the property list.
		if( columnIndex >= fColumnNames.length ){
			// A column with no mapped name gets no image, while getColumnText shows "??" for it.
			return null;
		}

		int type = event.getPropertyType( fColumnNames[columnIndex] );

		switch( type ){
		case 5: {
			// Without a live table no swatch is drawn and the method falls through to return null.
			if( fTable != null && !fTable.isDisposed()){
				// One 12x12 swatch is created per colour, kept for reuse and released in
				// dispose().
				Device display = Display.getDefault(); 

				// Extract the data
				RGB value = (RGB)event.getPropertyData( fColumnNames[columnIndex] );
				Image cached = fImages.get( value );
				// A cache hit avoids allocating a new native image on every repaint of the cell.
				if( cached != null ){
					return cached;
				}

				// Create our resources
				Image image = new Image( display, 12, 12);
				GC gc = new GC( image );
				// The swatch is an 8x8 square starting at (2,2), leaving a 2-pixel margin inside
				// the 12x12 image.
				Rectangle rectangle = new Rectangle(2,2,8,8);

				Color c = new Color(display, value);

				gc.setBackground( c );
				// The outline uses the GC's foreground colour and the fill uses the background, so
				// only the fill takes the property's colour.
				gc.drawRectangle( rectangle );
				gc.fillRectangle( rectangle );

				// The GC and Color are released at once, while the Image is kept because it is
				// cached and returned to the table.
				gc.dispose();
				c.dispose();
				fImages.put( value, image );
				
				return image;
			}
			break;
		}
		default:
			break;
		}
		return null;
	}
	
	public String getColumnText(Object element, int columnIndex) {
		QProperties event;
		try {
		 event = (QProperties)element;
		}
		catch( Exception e ){
			return null;
		}
		// Need to make sure that there is a mapping 
		// between this index in the table and property 
		// in the property list.
		if( columnIndex >= fColumnNames.length ){
			// This placeholder is also returned at the end for type codes the switch does not
			// handle.
			return "??"; //$NON-NLS-1$
		}

		int type = event.getPropertyType( fColumnNames[columnIndex] );

		switch( type ){
		case 1:{
			return (String)event.getPropertyData( fColumnNames[columnIndex] );
		}
		case 2:{
			Integer value = (Integer)event.getPropertyData( fColumnNames[columnIndex] );
			return value.toString();
		}
		case 3:{
			Integer value = (Integer)event.getPropertyData( fColumnNames[columnIndex] );
			// Code 3 holds an Integer shown as a boolean: 0 gives "false", and any other value,
			// e.g. 1 or -1, gives "true".
			if( value.intValue() == 0 ){
				return "false"; //$NON-NLS-1$
			} else {
				return "true"; //$NON-NLS-1$
			}
		}
		case 4:{
			Double value = (Double)event.getPropertyData( fColumnNames[columnIndex] );
			return value.toString();
		}
		case 5:{
			RGB value = (RGB)event.getPropertyData( fColumnNames[columnIndex] );

			// The leading "" forces string concatenation instead of integer addition, so
			// RGB(255,128,0) shows as "255,128,0".
			return ""+value.red+","+value.green+","+value.blue; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		case 6: {
			return event.getPropertyComboString( fColumnNames[columnIndex] );
		}
		case 8:{
			return ((IQPropertyData)event.getPropertyData( fColumnNames[columnIndex])).toString( 1 );			
		}
		}

		return "??"; //$NON-NLS-1$
	}
	
	@Override
    public void dispose() {
		// Clearing the map after disposal means a later getColumnImage creates fresh swatches
		// instead of returning disposed ones.
		for( Image image : fImages.values() ){
			image.dispose();
		}
		fImages.clear();
		super.dispose();
	}

}
