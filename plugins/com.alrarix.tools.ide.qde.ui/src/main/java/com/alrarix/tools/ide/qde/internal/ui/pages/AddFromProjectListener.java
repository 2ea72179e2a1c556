/*
 * Handles the add-from-project button. It asks the library-directory block for a library from the
 * project and, when one comes back, appends it to both the handler's list and the table, then
 * selects the new row.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.ILinkLib;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.util.List;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Table;

final class AddFromProjectListener extends SelectionAdapter {
	final ExtraLibsBlock block;

	AddFromProjectListener(ExtraLibsBlock argBlock) {
		block = argBlock;
	}

	public void widgetSelected(final SelectionEvent e) {
		List list = (List)block.listHandler.getValue();
		
		ILinkLib lib = block.libDirectoryBlock.getLibraryFromProject();
		// A null library means none was offered, so nothing changes.
		if( lib != null ){
			Table table = block.lstLibs.getTable();
			ControlFactory.deactivateCellEditor(block.lstLibs);
			int nItems = table.getItemCount();
			list.add(lib);
			block.listHandler.setValue(list, true);
			block.lstLibs.add(lib);
			block.lstLibs.update(lib, null);
			table.select(nItems);
		}
	}
}
