/*
 * Draws stacked histogram columns. At each sampling step, every enabled plot of type 8 or 9 adds a
 * block on top of the previous one; in 3D only plots of the given dimension take part. A block is
 * a filled rectangle in 2D, or a filled prism face with outlined edges in 3D. last_y carries the
 * top of the stack within a column and restarts at the bottom edge for each new column.
 */
package com.alrarix.tools.utils.ui.chart.ChartEngine;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

class Histogram {
	static void draw(final int dimension, final ChartEngineSetup setup, final GC gc, final Rectangle area,
			final IPlotDataProvider provider, final boolean in3D) {
		if (setup.YMax == setup.YMin || setup.XMax == setup.XMin) {
			return;
		}
		final int frequency = provider.getSamplingFrequency();
		final int[] poly = new int[12];
		gc.setAlpha(setup.alphaBlending);
		/*
		 * First loop: x = The bottom left corner of the histogram block (both 2D and
		 * 3D) xf = The bottom right corner and also the bottom corner in 3D.
		 */
		for (int x = area.x; x < area.x + area.width - 1; x += frequency) {
			final int xf = Math.min(x + frequency, area.x + area.width - 1);
			double value = 0;
			int last_y = area.y + area.height;
			for (int i = 0; i < setup.plots.length; i++) {
				if ((setup.plots[i].getType() == 8 || setup.plots[i].getType() == 9)
						&& (!in3D || setup.plots[i].getDimension() == dimension) && setup.plots[i].isEnable()) {
					value = provider.getValue(setup.plots[i], x, xf);
					// Height scales the raw value by the Y range without subtracting YMin. Area
					// height 200, range 100 and value 30 give 60 pixels, clamped to the area
					// height.
					int height = (int) (area.height * value / (setup.YMax - setup.YMin));
					height = Math.min(height, area.height);
					gc.setBackground(setup.plots[i].getColor());
					gc.setForeground(setup.backgroundColor);
					if (in3D) {
						// Blocks below 0.01 are skipped in 3D, and blocks below 1 are skipped in
						// 2D, yet last_y still moves up by their height.
						if (value >= 1.0e-2) {
							final int x1 = x;
							final int x2 = xf;
							final int x4 = x2 + setup._3DOffset;
							final int x3 = x1 + setup._3DOffset;
							final int y1 = last_y;
							final int y2 = y1 - setup._3DOffset;
							final int y3 = y1 - height;
							// Keeps the top back edge inside the area.
							final int y4 = Math.max(y3 - setup._3DOffset, area.y);
							poly[0] = x1;
							poly[1] = y1;
							poly[2] = x2;
							poly[3] = y1;
							poly[4] = x4;
							poly[5] = y2;
							poly[6] = x4;
							poly[7] = y4;
							poly[8] = x3;
							poly[9] = y4;
							poly[10] = x1;
							poly[11] = y3;
							gc.setLineStyle(1);
							gc.fillPolygon(poly);
							gc.drawLine(x1, y3, x3, y4);
							gc.drawLine(x1, y1, x1, y3);
							gc.drawLine(x2, y1, x2, y3);
							gc.drawLine(x1, y3, x2, y3);
							gc.drawLine(x2, y3, x4, y4);
						}
					} else if (value >= 1) {
						gc.setLineStyle(1);
						gc.fillRectangle(x, last_y - height, xf - x, height);
					}
					last_y -= height;
				}
			}
		}
		gc.setAlpha(-1);
	}
}
