/*
 * Keeps a signed integer per item so the checkbox list of ItemSelectorEditor remembers a number
 * for each entry. Parsing turns "name=5" into 5 and "name=-5" into -5, and a positive value shows
 * the item checked. On store, checking keeps the magnitude (at least 1) and unchecking negates it,
 * so the number survives toggling.
 */
package com.alrarix.tools.utils.ui.preferences;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.swt.widgets.Group;

public class ItemSelectorEditorWithNumbers extends ItemSelectorEditor {

	public ItemSelectorEditorWithNumbers() {
	}

	public ItemSelectorEditorWithNumbers(String tracesColumns, String labelText, Group fieldEditorParent) {
		super( tracesColumns, labelText, fieldEditorParent);
	}

	public Map parseString(String stringList) {
		LinkedHashMap data = new LinkedHashMap();
		String[] arr = stringList.split( "\\Q" + getListSeparator());
		for( int i = 0; i < arr.length; i++) {
			String pair = arr[i];
			if( pair.length() == 0)
				continue;
			int k = pair.lastIndexOf( '=');
			if( k >= 0) {
				String end = pair.substring( k + 1); 
				String key = pair.substring( 0, k);
				int sign = 1;
				if( end.startsWith( "-")) {
					sign = -1;
					end = end.substring(1);
				}
				Integer number;
				try {
					number = Integer.parseInt( end);
					data.put( key, Integer.valueOf( number * sign));
				}
				catch (NumberFormatException e) {
					data.put( key, Integer.valueOf(0));	 // not an integer : means false
				}
			}
			else
			{
				data.put( pair, Integer.valueOf(0));		// false
			}
		}
		return data;
	}

	/**
	 * Zero and negative values, including entries that failed to parse, show unchecked.
	 */
	protected boolean isChecked( Map map, String element) {
		int int_value = getValue( map, element);
		return (int_value > 0) ? true : false;
	}

    public int getValue( Map map, String element) {
        Object object = map.get( element);
        if( object == null)
        	return 0;
        return ((Integer)object).intValue();
    }

	/**
	 * Worked values: old -4 checked gives "4", old 0 checked gives "1", and old 4 unchecked gives
	 * "-4".
	 */
	protected String getElementValue( Map map, String element, boolean checked) {
		Integer old = (Integer)map.get( element);
		if( old != null)
			return checked ? String.valueOf(Math.max(1, Math.abs(old.intValue()))) : "-" + Math.abs(old.intValue());
		return String.valueOf(0);		// it was not in the map, keep to 0
	}

}
