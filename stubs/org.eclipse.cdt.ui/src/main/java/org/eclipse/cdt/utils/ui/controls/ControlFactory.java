/*
 * Stand-in for CDT's ControlFactory (CDT is not served): makes the SWT controls of C/C++ option pages.
 */
package org.eclipse.cdt.utils.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ControlFactory {
	public static Composite createComposite(Composite parent, int numColumns) {
		Composite c = new Composite(parent, SWT.NONE);
		c.setLayout(new GridLayout(numColumns, false));
		c.setLayoutData(new GridData(GridData.FILL_BOTH));
		return c;
	}

	public static Label createLabel(Composite parent, String text) {
		Label l = new Label(parent, SWT.LEFT);
		l.setText(text == null ? "" : text); //$NON-NLS-1$
		return l;
	}

	public static Button createCheckBox(Composite parent, String label) {
		Button b = new Button(parent, SWT.CHECK);
		b.setText(label == null ? "" : label); //$NON-NLS-1$
		return b;
	}

	public static Text createTextField(Composite parent, int style) {
		Text t = new Text(parent, style);
		t.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return t;
	}

	public static Label createSeparator(Composite parent, int span) {
		Label l = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = span;
		l.setLayoutData(gd);
		return l;
	}

	/** A combo of the comma-separated items, with selection selected. */
	public static Combo createSelectCombo(Composite parent, String items, String selection, int style) {
		Combo c = new Combo(parent, style | SWT.DROP_DOWN);
		if (items != null && !items.isEmpty())
			c.setItems(items.split(",")); //$NON-NLS-1$
		int at = selection == null ? -1 : c.indexOf(selection);
		if (at >= 0)
			c.select(at);
		c.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return c;
	}

	public static Combo createSelectCombo(Composite parent, String items, String selection) {
		return createSelectCombo(parent, items, selection, SWT.READ_ONLY);
	}
}
