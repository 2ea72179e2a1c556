/*
 * Supplies table cell text and images for memory event rows by handing each column to the IField
 * at the same index in the array given to the constructor. Non-event rows, a null array or a
 * column past its end get no image and empty text.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

class MarkerLabelProvider extends LabelProvider implements ITableLabelProvider {
	IField[] properties;
	public MarkerLabelProvider(IField[] properties) {
		this.properties = properties;
	}
	public Image getColumnImage(Object element, int columnIndex) {
		if (element != null && element instanceof IMemoryEvent) {
			// Columns map to fields by position, so a table with more columns than fields shows
			// blank extra cells.
			if (properties != null && columnIndex < properties.length)
				return properties[columnIndex].getImage(element);
		}
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		if (element != null && element instanceof IMemoryEvent) {
			if (properties != null && columnIndex < properties.length)
				return properties[columnIndex].getValue(element);
		}
		return "";
	}
}
