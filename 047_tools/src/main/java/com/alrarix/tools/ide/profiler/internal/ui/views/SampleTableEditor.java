/*
 * Paints a table cell as a green bar whose width is the row's sample share of all samples; the
 * sample comes from the item's data. The bar color is created on the item's display and disposed
 * with the editor.
 */
package com.alrarix.tools.ide.profiler.internal.ui.views;

import com.alrarix.tools.ide.profiler.core.IProfilerFunctionSample;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.TableItem;

public class SampleTableEditor extends APainterTableEditor {

	/** Background for the sample bar */
	private final Color fill_color;

	public SampleTableEditor(TableItem item, int column) {
		super(item, column);
		fill_color = new Color(item.getDisplay(), 0, 200, 0);
	}

	public void dispose() {
		fill_color.dispose();
		super.dispose();
	}

	public void paintControl(PaintEvent e) {
		TableItem item = getItem();
		if (item.isDisposed()) return;
		IProfilerFunctionSample sample = (IProfilerFunctionSample) item.getData();
		int count = sample.getHistCount();
		int total = sample.getProfiler().getSampleCountTotal();
		// Truncated percentage: 50 hits out of 200 give 25. For a 121-pixel cell the bar width
		// becomes (int)(121 × 0.25) − 1 = 29, with a 3-pixel inset at top and bottom, and it is
		// drawn only when wider than 1 pixel.
		long percent = (long) (((float) count/(float)total)*100.0);

		Rectangle bounds = getClientArea();
		e.gc.setBackground(item.getBackground());
		e.gc.setForeground(item.getForeground());
		e.gc.fillRectangle(bounds);
		bounds.width=(int)(bounds.width*(percent/100.0))-1;
		bounds.height-=6;
		bounds.y+=3;
		if (bounds.width > 1) {
			e.gc.setBackground(fill_color);
			e.gc.fillRectangle(bounds);
			e.gc.drawRectangle(bounds);
		}
	}
}
