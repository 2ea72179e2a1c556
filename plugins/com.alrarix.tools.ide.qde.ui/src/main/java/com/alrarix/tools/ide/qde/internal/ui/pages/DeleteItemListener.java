/*
 * Handles the Delete button. It removes the selected row from both the table and the handler's
 * list at the same index, then moves the selection to a remaining row.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;

final class DeleteItemListener extends SelectionAdapter {
	final ExtraLibsBlock block;

	DeleteItemListener(ExtraLibsBlock argBlock) {
		block = argBlock;
	}

	public void widgetSelected(final SelectionEvent e) {
		List list = (List)block.listHandler.getValue();
		Table table = block.lstLibs.getTable();
		int selected = table.getSelectionIndex();
		if (selected >= 0){
			block.lstLibs.cancelEditing();
			table.remove(selected);
			list.remove(selected);
			block.listHandler.setValue(list, true);
			int count = table.getItemCount();
			// Clamps the selection to the new last row: deleting row 2 of 3 leaves 2 rows and
			// selects row 1.
			if (count > 0) table.select(Math.min(selected, count-1));
			block.btnDelete.setEnabled(count > 0);
			block.notifyOnChange(table);
		}
	}
}
