package com.alrarix.tools.utils.ui.navbar;

import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A tool tip shown on hover and, when set, on a mouse click on its control.
 */
public class HoverableToolTip extends DefaultToolTip {

	private final Control control;

	private boolean showOnMouseDown;

	private final Listener showListener = new Listener() {
		public void handleEvent(Event event) {
			show(new Point(event.x, event.y));
		}
	};

	public HoverableToolTip(Control control) {
		super(control, ToolTip.NO_RECREATE, false);
		this.control = control;
	}

	public void setShowOnMouseDown(boolean showOnMouseDown) {
		this.showOnMouseDown = showOnMouseDown;
		// The super constructor activates the tool tip before the control is set here.
		if (control != null) {
			control.removeListener(SWT.MouseDown, showListener);
			if (showOnMouseDown) {
				control.addListener(SWT.MouseDown, showListener);
			}
		}
	}

	@Override
	public void activate() {
		super.activate();
		setShowOnMouseDown(showOnMouseDown);
	}

	@Override
	public void deactivate() {
		super.deactivate();
		if (control != null) {
			control.removeListener(SWT.MouseDown, showListener);
		}
	}
}
