/*
 * Paints a function sample's table cell as its share of all profiler samples: the percentage as
 * text, followed by a green bar of proportional length. Each editor creates its fill colour on the
 * item's display and releases it in dispose.
 */
package com.alrarix.tools.ide.profiler.internal.ui.views;

import com.alrarix.tools.ide.profiler.core.IProfilerFunctionSample;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.TableItem;

public class SampleTableEditor extends APainterTableEditor {

	private final Color fill_color;

	public SampleTableEditor(TableItem item, int column){
		super(item, column);
		fill_color = new Color(item.getDisplay(), 0, 200, 0);
	}

	public void dispose(){
		fill_color.dispose();
		super.dispose();
	}

	/**
	 * The item's data must be an IProfilerFunctionSample; an item that is already disposed is not
	 * painted.
	 */
	public void paintControl(PaintEvent e) {
		TableItem item = getItem();
		if(item.isDisposed()){
			return;
		}
		IProfilerFunctionSample sample = (IProfilerFunctionSample)item.getData();
		long count=sample.getHistCount();
		long total=sample.getProfiler().getSampleCountTotal();
		// The percentage is truncated: 34 hits out of 200 gives 17.
		long percent=(long)((count/(float)total)*100.0);
		Rectangle bounds = getClientArea();
		e.gc.setBackground(item.getBackground());
		e.gc.setForeground(item.getForeground());
		e.gc.fillRectangle(bounds);
		// The bar starts 45 px in, so it scales the rest: e.g. a 200 px cell at 17% gives a 25 px bar.
		bounds.width = (int)((bounds.width-45)*(percent/100.0)) -1;
		// The text sits 5 px in; the bar starts 40 px after it, 3 px lower and 6 px shorter than
		// the cell, so it stays inside the cell.
		bounds.height -= 6;
		bounds.x += 5;
		e.gc.drawText(percent+"%", bounds.x, bounds.y); //$NON-NLS-1$
		bounds.x += 40;
		bounds.y += 3;
		if ( bounds.width > 1 ) {
			e.gc.setBackground(fill_color);
			e.gc.fillRectangle(bounds);
			e.gc.drawRectangle(bounds);
		}
	}
}
