/*
 * Paints a thread's share of all samples inside a table cell, as a percentage label followed by a
 * red bar scaled to that share. Each editor allocates its own fill colour and releases it in
 * dispose.
 */
package com.alrarix.tools.ide.profiler.internal.ui.views;

import com.alrarix.tools.ide.profiler.core.IProfilerThreadInfo;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.TableItem;

public class ThreadTableEditor extends APainterTableEditor {

	private final Color fill_color;
	public ThreadTableEditor(TableItem item) {
		super(item, 2);
		fill_color = new Color(item.getDisplay(), 200, 0, 0);
	}

	public void dispose() {
		fill_color.dispose();
		super.dispose();
	}


	public void paintControl(PaintEvent e) {
		TableItem item = getItem();
		if (item.isDisposed()) {
			return;
		}

		IProfilerThreadInfo thread = (IProfilerThreadInfo) item.getData();
		long count = thread.getSampleCount();
		long total = thread.getProfiler().getSampleCountTotal();
		long percent = (long) ((float) count / (float) total * 100.0);
		Rectangle bounds = getClientArea();
		e.gc.setBackground(item.getBackground());
		e.gc.setForeground(item.getForeground());
		e.gc.fillRectangle(bounds);
		// The bar gets the width left after a 45-pixel label area, scaled by the percent, minus
		// one, so a 245-pixel cell at 50% gives 99. It starts 40 pixels right of the text and is
		// inset 3 pixels top and bottom.
		bounds.width = (int) ((bounds.width - 45) * (percent / 100.0)) - 1;
		bounds.height -= 6;
		bounds.x += 5;
		e.gc.drawText((new StringBuffer()).append(percent).append("%")
				.toString(), bounds.x, bounds.y);
		bounds.x += 40;
		bounds.y += 3;
		// Shares too small for a visible bar show only the text.
		if (bounds.width > 1) {
			e.gc.setBackground(this.fill_color);
			e.gc.fillRectangle(bounds);
			e.gc.drawRectangle(bounds);
		}

	}

}
