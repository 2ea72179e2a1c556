/*
 * Text cell editor for the library-name column that rejects a name already used by another row,
 * skipping the selected row being edited; with rows m and pthread, editing row 1 to m is invalid.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.ILinkLib;

import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;

final class LibNameCellEditor extends TextCellEditor {
	final ExtraLibsBlock block;

	LibNameCellEditor(ExtraLibsBlock argBlock, Composite parent) {
		super(parent);
		block = argBlock;
	}

	/* (non-Javadoc)
	 * Method declared on CellEditor.
	 */
	public boolean isValueValid() {
		Table table = block.lstLibs.getTable();
		final String newLib = (String)getValue();

		int nSelectedRow = table.getSelectionIndex();
		for (int i = 0, j = table.getItemCount(); i < j; i++){
			if (i != nSelectedRow) {
				ILinkLib lib = (ILinkLib)table.getItem(i).getData();
				if (newLib.equals(lib.getLibrary())){
					return false;
				}
			}
		}
		return true;
	}
}
