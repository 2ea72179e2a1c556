package com.alrarix.tools.ide.mat.internal.ui.components;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a tooltip-like text window at a display location, for controls (such as links) whose
 * parts have no tooltip of their own. One window is shown at a time; it closes when the mouse
 * leaves it, when it is clicked or when it loses focus.
 */
public class FakeToolTip {

	private Shell fTip;

	public void createToolTip(Shell parent, String text, Point location) {
		if (fTip != null && !fTip.isDisposed()) {
			fTip.dispose();
		}
		fTip = new Shell(parent, SWT.ON_TOP | SWT.TOOL | SWT.NO_FOCUS);
		fTip.setLayout(new FillLayout());
		fTip.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		Label label = new Label(fTip, SWT.WRAP);
		label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_FOREGROUND));
		label.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND));
		label.setText(text);
		final Shell tip = fTip;
		label.addListener(SWT.MouseExit, e -> tip.dispose());
		label.addListener(SWT.MouseDown, e -> tip.dispose());
		fTip.addListener(SWT.Deactivate, e -> tip.dispose());
		Point size = fTip.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		fTip.setBounds(location.x, location.y, size.x, size.y);
		fTip.setVisible(true);
	}
}
