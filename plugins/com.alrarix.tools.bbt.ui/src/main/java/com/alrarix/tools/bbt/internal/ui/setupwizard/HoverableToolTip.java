/*
 * A JFace DefaultToolTip that can stay open while the pointer moves from its control into the tip,
 * and that a mouse press on the control can open at once. createToolTipContentArea builds a Label,
 * or a Link when a selection listener is set, through doCreateToolTipContentArea. While the tip is
 * showing, a MouseExit listener on the control decides whether to hide it. afterHideToolTip
 * removes that listener and restores the mouse-down listener, so the two listeners take turns on
 * the control. The popupDelay field keeps the configured delay so it can be restored after an
 * immediate show.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import org.eclipse.jface.window.DefaultToolTip;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class HoverableToolTip extends DefaultToolTip {

	public static final int STANDARD_DELAY = 1000;

	private class TooltipShowListener implements Listener {
		@Override
		public void handleEvent(Event event) {
			switch (event.type) {
			case SWT.MouseDown:
				// Any tip already showing is closed first, and the delay is set to zero so that
				// show appears at once. super.setPopupDelay is called instead of the override, so
				// the stored popupDelay field is left alone and can be restored below.
				hide();
				HoverableToolTip.super.setPopupDelay(0);
				Point cursorAbsLocation = tooltipControl.getDisplay().getCursorLocation();
				Point containerAbsLocation = tooltipControl.getParent().toDisplay(tooltipControl.getLocation());
				// The cursor's position relative to the control's top-left corner, which is what
				// show(Point) takes: a cursor at (500,300) over a control whose origin is at
				// (480,290) on the display gives (20,10).
				int relativeX = cursorAbsLocation.x - containerAbsLocation.x;
				int relativeY = cursorAbsLocation.y - containerAbsLocation.y;
				show(new Point(relativeX, relativeY));
				HoverableToolTip.super.setPopupDelay(popupDelay);
				break;

			default:
				break;
			}
		}

	}

	private class TooltipHideListener implements Listener {
		@Override
		public void handleEvent(Event event) {
			// composite is the most recently built content area, which may already be disposed
			// once the tip has closed.
			if (composite.isDisposed())
				return;
			Shell shell = composite.getShell();

			switch (event.type) {
			case SWT.MouseExit:
				// The tip is hidden only when the pointer leaves the control and is not over the
				// tip's shell. This lets the user move into the tip, where focusOnHover activates
				// the shell so a link in it can be clicked.
				if (!shell.getBounds().contains(composite.getDisplay().getCursorLocation())) {
					hide();
				} else if (focusOnHover) {
					shell.setActive();
					composite.setFocus();
				}
				break;
			case SWT.MouseDown:
				if (isHideOnMouseDown()) {
					hide();
				}
			default:
				break;
			}

		}
	}

	/**
	 * Holds the content area from the latest doCreateToolTipContentArea call, and is read by the
	 * hide listener.
	 */
	private Composite composite;

	private TooltipHideListener hideListener = new TooltipHideListener();

	private TooltipShowListener showListener = new TooltipShowListener();

	/**
	 * Holds the last value passed to setPopupDelay, which is restored after a show triggered by a
	 * mouse press.
	 */
	private int popupDelay;

	private boolean showOnMouseDown = false;

	/**
	 * Stays null until the constructor body runs, while the super constructor's activate call has
	 * already happened; the null checks in deactivate and setShowOnMouseDown depend on this.
	 */
	private Control tooltipControl;

	private boolean focusOnHover;

	private SelectionListener linkListener;

	public HoverableToolTip(Control control) {
		super(control, ToolTip.NO_RECREATE, false);
		this.tooltipControl = control;
		// Goes through the override, so the popupDelay field also holds 1000.
		setPopupDelay(STANDARD_DELAY);
		// The super constructor's activate ran before tooltipControl was set, so registration is
		// brought in line with the flag here.
		setShowOnMouseDown(showOnMouseDown);
	}

	public void setActive(boolean active) {
		if (active) {
			activate();
		} else {
			deactivate();
		}
	}

	@Override
	public void deactivate() {
		super.deactivate();
		if (tooltipControl != null) {
			// Without this, a mouse press could still open a deactivated tip.
			tooltipControl.removeListener(SWT.MouseDown, showListener);
		}
	}

	@Override
	public void activate() {
		super.activate();
		setShowOnMouseDown(showOnMouseDown);
	}

	@Override
	protected final Composite createToolTipContentArea(Event event, Composite parent) {
		composite = doCreateToolTipContentArea(event, parent);

		// While the tip is open, a press on the control does not restart it; afterHideToolTip
		// registers the listener again.
		tooltipControl.removeListener(SWT.MouseDown, showListener);

		if (composite != null) {
			// The hide listener is added only when content was actually built.
			tooltipControl.addListener(SWT.MouseExit, hideListener);
		}
		return composite;
	}

	protected Composite doCreateToolTipContentArea(Event event, Composite parent) {
		String msg = getText(event);
		Color fgColor = getForegroundColor(event);
		Color bgColor = getBackgroundColor(event);
		Font font = getFont(event);
		SelectionListener linkListener = getLinkListener(event);
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());

		Control control;
		if (linkListener != null) {
			// A link listener turns focusOnHover on, so that moving the pointer into the tip
			// activates its shell and the link can take clicks.
			setFocusOnHover(true);
			control = new Link(composite, getStyle(event) | SWT.WRAP);
			((Link) control).addSelectionListener(linkListener);
			if (msg != null) {
				((Link) control).setText(msg);
			}
		} else {
			control = new Label(composite, getStyle(event) | SWT.WRAP);
			if (msg != null) {
				((Label) control).setText(msg);
			}
		}
		// This is the unwrapped preferred width. Above 350 pixels, a width hint caps it so
		// SWT.WRAP breaks the text: a 600-pixel line becomes about two 350-pixel lines.
		int widthSize = control.computeSize(-1, -1).x;
		if (widthSize > 350) {
			GridData gd = new GridData();
			gd.widthHint = 350;
			control.setLayoutData(gd);
		}
		if (fgColor != null) {
			control.setForeground(fgColor);
		}
		if (bgColor != null) {
			composite.setBackground(bgColor);
			control.setBackground(bgColor);
		}
		if (font != null) {
			control.setFont(font);
		}
		return composite;
	}

	protected final Composite createStandardToolTipContentArea(Event event, Composite parent) {
		// Gives subclasses DefaultToolTip's own content, without the listener handling in
		// createToolTipContentArea.
		return super.createToolTipContentArea(event, parent);
	}

	/**
	 * @see <code>linkListener</code>
	 * 
	 * @param event
	 * @return the link listener
	 */
	protected SelectionListener getLinkListener(Event event) {
		return linkListener;
	}

	/**
	 * Sets a SelectionListener. Without a listener a Label will be used as tooltip content area instead of
	 * a Link widget.
	 * 
	 * @param linkListener
	 *            SelectionListener or <code>null</code>
	 */
	public void setLinkListener(SelectionListener linkListener) {
		this.linkListener = linkListener;
	}

	@Override
	protected void afterHideToolTip(Event event) {
		// Removing before adding keeps at most one registration of the show listener.
		tooltipControl.removeListener(SWT.MouseDown, showListener);
		if (showOnMouseDown) {
			tooltipControl.addListener(SWT.MouseDown, showListener);
		}
		tooltipControl.removeListener(SWT.MouseExit, hideListener);

		super.afterHideToolTip(event);
	}

	@Override
	public void setPopupDelay(int popupDelay) {
		this.popupDelay = popupDelay;
		super.setPopupDelay(popupDelay);
	}

	/**
	 * Turns display of the tooltip on mouse down on or off.
	 * 
	 * @param showOnMouseDown
	 */
	public void setShowOnMouseDown(boolean showOnMouseDown) {
		this.showOnMouseDown = showOnMouseDown;
		if (tooltipControl != null) {
			// Removing first means repeated calls never register the listener twice, and false
			// leaves it unregistered.
			tooltipControl.removeListener(SWT.MouseDown, showListener);
			if (showOnMouseDown) {
				tooltipControl.addListener(SWT.MouseDown, showListener);
			}
		}
	}

	/*
	 * @see #setShowOnMouseDown(boolean)
	 */
	public boolean isShowOnMouseDown() {
		return showOnMouseDown;
	}

	/**
	 * Specifies whether the tooltip should get focus when hovered. Enabled automatically when a SelectionListener has been set.
	 * 
	 * @param focusOnHover
	 *            default false
	 */
	public void setFocusOnHover(boolean focusOnHover) {
		this.focusOnHover = focusOnHover;
	}

	/**
	 * @see #setFocusOnHover(boolean)
	 * @return the focusOnHover
	 */
	public boolean isFocusOnHover() {
		return focusOnHover;
	}

}
