package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Column i of the table is rendered by fields[i], so the array order must match the viewer's
 * column order.
 */
public class TableViewLabelProvider extends LabelProvider implements ITableLabelProvider {

	IField[] fields;

	/**
	 * Creates a label provider that delegates each column to the field at the same index.
	 */
	public TableViewLabelProvider(IField[] fields) {
		super();
		this.fields = fields;
	}

	/**
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		// A missing field array or an out-of-range column gives a null image instead of an
		// exception.
		if (fields != null && (columnIndex >= 0 && columnIndex < fields.length)) {
			return fields[columnIndex].getImage(element);
		}
		return null;
	}

	/**
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object,
	 *      int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		// Same guard as the image: an unknown column gets null text rather than throwing.
		if (fields != null && (columnIndex >= 0 && columnIndex < fields.length)) {
			return fields[columnIndex].getValue(element);
		}
		return null;
	}
}
