/*
 * Chart plotter that scrolls within its parent by moving itself: each parent scroll bar's
 * selection sets the matching negative x or y offset of its location. Dispose listeners detach
 * those bar listeners when the plotter goes away. On resize, the bars are resized to match the
 * plotter and the visible client area, and the location is pulled back when the selection lies
 * past the last page. When the engine reports the event type handled below, the plotter's bounds
 * grow.
 */
package com.alrarix.tools.utils.ui.chart.plotter;

import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineEvent;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ScrollBar;

public class ScrollableChartPlotter extends ChartPlotter {
	ScrollBar fHBar;
	ScrollBar fVBar;
	
	public ScrollableChartPlotter(Composite parent, int style) {
		super(parent, style);
		fHBar = parent.getHorizontalBar();
		if (fHBar != null) {
			final Listener hListener = new Listener() {
				public void handleEvent(Event e) {
					Point p = getLocation();
					p.x = -fHBar.getSelection();
					setLocation(p);
				}
			};
			fHBar.addListener(SWT.Selection, hListener);
			addListener(SWT.Dispose, new Listener() {
				public void handleEvent(Event e) {
					// Removing a listener from an already disposed bar would make SWT throw, hence
					// the check.
					if (!fHBar.isDisposed()) fHBar.removeListener(SWT.Selection, hListener);
				}
			});
		}
		fVBar = parent.getVerticalBar();
		if (fVBar != null) {
			final Listener vListener = new Listener() {
				public void handleEvent(Event e) {
					Point p = getLocation();
					p.y = -fVBar.getSelection();
					setLocation(p);
				}
			};
			fVBar.addListener(SWT.Selection, vListener);
			addListener(SWT.Dispose, new Listener() {
				public void handleEvent(Event e) {
					if (!fVBar.isDisposed()) fVBar.removeListener(SWT.Selection, vListener);
				}
			});
		}
	}

	public void controlResized(ControlEvent e) {
		super.controlResized(e);
		// Both bars are needed; with either one missing, only the base resize handling runs.
		if (fVBar == null || fHBar == null) return ;
		Point p = getSize();
		Rectangle r = getParent().getClientArea();
		fHBar.setMaximum(p.x);
		fVBar.setMaximum(p.y);
		fHBar.setThumb(Math.min(p.x, r.width));
		fVBar.setThumb(Math.min(p.y, r.height));
		// Example: plotter 800 wide and client area 500 give maximum 800, thumb 500 and hPage 300.
		// A selection of 350 moves x to -350. With a client area of 900, hPage is -100, so the
		// selection is treated as 0 and x becomes 0.
		int hPage = p.x - r.width;
		int vPage = p.y - r.height;
		int hSelection = fHBar.getSelection();
		int vSelection = fVBar.getSelection();
		p = getLocation();
		if (hSelection >= hPage) {
			if (hPage <= 0) hSelection = 0;
			p.x = -hSelection;
		}
		if (vSelection >= vPage) {
			if (vPage <= 0) vSelection = 0;
			p.y = -vSelection;
		}
		setLocation(p);
	}

	public void eventEmited(ChartEngineEvent event) {
		super.eventEmited(event);
		switch (event.type) {
			// Grow the plotter when the chart reports drawing out of bounds
			case 32: {
					Rectangle r = getBounds();
					// Grows by the reported x and y plus a 20-pixel margin. Example: 400x300 with
					// x=50 and y=10 becomes 470x330.
					r.height += event.y + 20;
					r.width += event.x + 20;
					setBounds(r);
				}
				break;
		}
	}
}
