/*
 * Draws a percent bar in a tree cell. The subclass supplies the percent, which is clamped to the
 * range 0 to 100, written as text at the left and drawn as a filled bar in the space after it.
 * Each editor creates its own fill color and disposes of it in dispose.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct.columns;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.TreeItem;

public abstract class PercentBarTreeEditor extends APainterTreeEditor {

	private final Color fill_color;

	public PercentBarTreeEditor(TreeItem item, int column) {
		super(item, column);
		fill_color = barColor(item);
	}
	
	/**
	 * Subclasses may override this to change the color. The returned Color is owned and disposed
	 * by this editor.
	 */
	protected Color barColor(TreeItem item){
		return new Color(item.getDisplay(), 0, 200, 0);
	}

	public void dispose() {
		fill_color.dispose();
		super.dispose();
	}
	
	public void paintControl(PaintEvent e) {
		TreeItem item = getItem();
		// Paint events can still arrive after the row is gone, and reading a disposed item would
		// fail.
		if (item.isDisposed()) {
			return;
		}
		double percent = getPercent(item); 
		if(percent<0.0){
			percent = 0.0;
		}
		if(percent>100.0){
			percent = 100.0;
		}
		Rectangle bounds = getClientArea();
		e.gc.setBackground(item.getBackground());
		e.gc.setForeground(item.getForeground());
        e.gc.fillRectangle(bounds);
		// Width 200 at 50% gives a 76-pixel bar.
		bounds.width = (int) (((double) (bounds.width - 45)) * (percent / 100.0)) - 1;
		// The bar is inset 3 pixels at top and bottom and starts 45 pixels in: a 5-pixel margin
		// plus 40 reserved for the text.
		bounds.height -= 6;
		bounds.x += 5;
		e.gc.drawText(percent + "%", bounds.x, bounds.y);
		bounds.x += 40;
		bounds.y += 3;
		// A very small percent gives a width of 1 or less, so no bar is drawn and only the text
		// remains.
		if (bounds.width > 1) {
			e.gc.setBackground(fill_color);
			e.gc.fillRectangle(bounds);
			e.gc.drawRectangle(bounds);
		}
	}

	protected abstract double getPercent(TreeItem item);

}
