/*
 * Supplies the text for a three-column table of EventLabelItem rows: event name, display pattern
 * and comma-separated data keys.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.eventlabels;

import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.TraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.neutrino.eventlabels.EventLabelManager.EventLabelItem;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class EventLabelItemLabelProvider extends LabelProvider implements ITableLabelProvider {
	TraceEventNameInterpreter fNameInterpreter;
	public EventLabelItemLabelProvider(){
		super();
		fNameInterpreter = new TraceEventNameInterpreter(null);
	}	
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String[] getColumnHeaders(){
		return new String[]{"Event Type", "Event Display Pattern", "Event Data Keys"};
	}
	public String getColumnText(Object element, int columnIndex) {
		if(!(element instanceof EventLabelItem)){
			// Rows that are not EventLabelItem show this marker text in every column.
			return "??";
		}
		EventLabelItem item = (EventLabelItem)element;
		switch (columnIndex) {
		case 0:
			return fNameInterpreter.getEventString(item.eventClass, item.eventCode);
		case 1:
			return item.eventDisplayPattern;
		case 2:
			// Keys are joined with ", " and no separator after the last one; no keys give an empty
			// cell.
			StringBuffer buffer = new StringBuffer();
			for(int i=0; i < item.eventKeys.length; i++){
				buffer.append(item.eventKeys[i]);
				if(i != item.eventKeys.length-1)
					buffer.append(", ");
			}
			return buffer.toString();
		default:
			// Any column index beyond the three headers shows this marker.
			return "XX";
		}
	}	
}
