/*
 * Combo cell editor for the debug/release column; it accepts any chosen index of 0 or more and
 * rejects a negative index, which means no item is chosen.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import org.eclipse.jface.viewers.ComboBoxCellEditor;
import org.eclipse.swt.widgets.Composite;

final class DebugReleaseCellEditor extends ComboBoxCellEditor {
	final ExtraLibsBlock block;

	DebugReleaseCellEditor(ExtraLibsBlock argBlock, Composite parent, String items[]) {
		super(parent, items);
		block = argBlock;
	}

	public boolean isValueValid() {
		int newValueIndex = ((Integer)getValue()).intValue();
		if (newValueIndex >= 0) {
			return true;
		}
		return false;
	}
}
