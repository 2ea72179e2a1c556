/*
 * Labels StateQueue rows in two table columns: the state key name and the number of elements the
 * queue contains. The view reads getColumnHeaders to create its tree columns, so the order of the
 * headers must match the column indices handled in getColumnText.
 */
package com.alrarix.tools.ide.SystemProfiler.statestack.ui;

import com.alrarix.tools.ide.SystemProfiler.statestack.core.StateQueue;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class StateQueueLabelProvider extends LabelProvider implements
		ITableLabelProvider {

	/**
	 * Plain single-label requests reuse column 0, the state name. The view's ViewerSorter gets its
	 * sort text this way.
	 */
	public String getText(Object element) {
		return getColumnText(element, 0);
	}
	
	/**
	 * Index 0 is "State" and index 1 is "Count", matching the switch in getColumnText.
	 */
	public String[] getColumnHeaders() {
		ArrayList headers = new ArrayList();
		headers.add("State");
		headers.add("Count");
		
		return (String[]) headers.toArray(new String[headers.size()]);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		// Non-StateQueue elements fall back to LabelProvider's text for every column.
		if(!(element instanceof StateQueue)) {
			return super.getText(element);
		}
		StateQueue stateQueue = (StateQueue)element;
		
		switch(columnIndex) {
		case 0:
			return stateQueue.getStateKeyName();
		case 1:
			// The count is the length of the contained-elements array. For example, a queue
			// holding three elements shows "3".
			return Integer.toString(stateQueue.getContainedElements().length);
		}
		// Column indices other than 0 and 1 get no text.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return super.getImage(element);
	}

}
