/*
 * On mouse release, scans rows from the top visible one and tests each column's bounds to find the
 * cell under the pointer. It then opens the viewer's cell editor for that column on the row's
 * element.
 */
package com.alrarix.tools.utils.ui.controls;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * Perform cell editing when single clicking on items in tables.
 */

public class TableMouseAdapter extends MouseAdapter {
	private TableViewer viewer;
	/**
	 * Constructs a new instance of this adapter.
	 * @param viewer
	 */
	public TableMouseAdapter(TableViewer viewer) {
		super();
		this.viewer = viewer;
	}
	
	public void mouseUp(MouseEvent e) {
		Table table = viewer.getTable();
		int nRows = table.getItemCount();
		int nCols = table.getColumnCount();
		// Rows above the top index are scrolled out of view, so the pointer cannot be over them.
		int i = table.getTopIndex();
		for (; i < nRows; i++) {
			TableItem item = table.getItem(i);
			for(int j = 0; j < nCols; j++) {
				Rectangle rect = item.getBounds(j);
				if (rect.contains(e.x, e.y)) {
					// cell editor found, edit it
					CellEditor[] editors = viewer.getCellEditors();
					if (editors == null)
						return;
					if (editors[j] == null)
						return;
					// A column without an editor, or whose editor is already open, is left alone.
					if (editors[j].isActivated())
						return;

					Object data = item.getData();
					if (data != null)
						viewer.editElement(data, j);
					return;
				}
			}
    	}
	}
}
