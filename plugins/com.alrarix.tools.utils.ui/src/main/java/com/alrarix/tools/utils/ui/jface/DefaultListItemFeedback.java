/*
 * Paints a control like a list row: selection colours when selected, normal list colours
 * otherwise, both taken from the display's system colours. The mouseOver and active flags have no
 * effect.
 */
package com.alrarix.tools.utils.ui.jface;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class DefaultListItemFeedback implements IControlFeedback<Control> {

	public DefaultListItemFeedback() {
		super();
	}

	@Override
	public void applyStyle(Control control, boolean mouseOver, boolean selected, boolean active) {
		// System colours belong to the display, so nothing here needs disposing.
		Display display = control.getDisplay(); 
		if (selected) {
			control.setBackground(display.getSystemColor(SWT.COLOR_LIST_SELECTION));
			control.setForeground(display.getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
		}
		else {
			control.setBackground(display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			control.setForeground(display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		}
	}		
}
