/*
 * Turns an event-label item into three table columns. The columns are the event's name derived
 * from its class and code, its display pattern, and its data keys joined by commas.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.eventlabels;

import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.ITraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.NeutrinoTraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.core.eventlabels.EventLabelManager;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class EventLabelItemLabelProvider extends LabelProvider implements ITableLabelProvider{
	ITraceEventNameInterpreter fNameInterpreter;
	
	public EventLabelItemLabelProvider(){
		// No trace here, so names come from the default event properties.
		fNameInterpreter = new NeutrinoTraceEventNameInterpreter(null);
	}
	
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	/**
	 * Headers are in the same order as the column indexes that getColumnText handles.
	 */
	public String[] getColumnHeaders(){
		return new String[]{"Event Type","Event Display Pattern","Event Data Keys"}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	/**
	 * Elements that are not label items show "??", and indexes other than 0 to 2 show "XX".
	 * Example: keys {a, b, c} in column 2 give "a, b, c"; an empty key array gives an empty
	 * string.
	 */
	public String getColumnText(Object element, int columnIndex) {
		if(!(element instanceof EventLabelManager.EventLabelItem)){
			return "??"; //$NON-NLS-1$
		}
		EventLabelManager.EventLabelItem label = (EventLabelManager.EventLabelItem) element;
		
		switch(columnIndex){
		case 0:
			return fNameInterpreter.getEventString(label.eventClass, label.eventCode);
		case 1:
			return label.eventDisplayPattern;
		case 2:
			StringBuffer buf = new StringBuffer();
			for(int i=0;i<label.eventKeys.length; i++){
				buf.append(label.eventKeys[i]);
				if(i != label.eventKeys.length-1){
					buf.append(", "); //$NON-NLS-1$
				}
			}
			return buf.toString();
		}
		return "XX"; //$NON-NLS-1$
	}
}
