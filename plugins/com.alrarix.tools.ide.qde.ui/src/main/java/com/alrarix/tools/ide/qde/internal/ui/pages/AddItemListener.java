/*
 * Handles the Add button by appending a blank dynamic-link library to the handler's list and the
 * table, then opening the name editor on it so the user types the library name.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.ILinkLib;
import com.alrarix.tools.ide.qde.core.internal.LinkLib;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;

final class AddItemListener extends SelectionAdapter {
	final ExtraLibsBlock block;

	AddItemListener(ExtraLibsBlock argBlock) {
		block = argBlock;
	}

	public void widgetSelected(final SelectionEvent e) {
		List list = (List)block.listHandler.getValue();
		Table table = block.lstLibs.getTable();
		ControlFactory.deactivateCellEditor(block.lstLibs);
		int nItems = table.getItemCount();
		// A new row is refused while the last row still has an empty name, so at most one blank
		// row sits at the end.
		if (nItems > 0) {
			ILinkLib lib = (ILinkLib)table.getItem(nItems - 1).getData();
			if (lib.getLibrary().length() == 0){
				return;
			}
		}
		ILinkLib lib = new LinkLib("", "", "link_dynamic", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		list.add(lib);
		block.listHandler.setValue(list, true);
		block.lstLibs.add(lib);
		block.lstLibs.update(lib, null);
		table.select(nItems);
		block.lstLibs.editElement(lib, 0);
	}
}
