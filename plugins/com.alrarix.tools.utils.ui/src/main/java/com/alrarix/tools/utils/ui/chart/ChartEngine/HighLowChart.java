/*
 * Draws high/low bars. Enabled plots of the matching type are paired in setup order. At each
 * sampling step, the two values of a pair are mapped to pixel rows and joined by a 2D line with
 * end markers, or by an extruded 3D block. getTotalPlots sizes the arrays with the same filter
 * that draw uses to fill them, so the two filters must stay in step.
 */
package com.alrarix.tools.utils.ui.chart.ChartEngine;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;

public class HighLowChart {
	// Plots are taken in pairs; each pair is drawn between the lower and the
	// higher of its two values
	static void draw(final int dimension, final ChartEngineSetup setup, final GC gc, final Rectangle area,
			final IPlotDataProvider provider, final boolean in3D) {
		if (setup.YMax == setup.YMin || setup.XMax == setup.XMin) {
			return; /* Don't do anything if both are equal (division by 0) */
		}
		// Counted with the same filter as the loop below, so the array is filled exactly.
		final int totalPlots = getTotalPlots(setup, dimension, in3D);
		final int frequency = provider.getSamplingFrequency();
		final ChartEnginePlot[] plots = new ChartEnginePlot[totalPlots];
		final double[] values = new double[totalPlots];
		final double totalValue = setup.YMax - setup.YMin;
		int index = 0;
		// Adding enabled plots of the right type to the array
		for (int i = 0; i < setup.plots.length; i++) {
			if (setup.plots[i].isEnable() && (!in3D || setup.plots[i].getType() == 11)
					&& (in3D || setup.plots[i].getType() == 10)
					&& (!in3D || setup.plots[i].getDimension() == dimension)) {
				plots[index++] = setup.plots[i];
			}
		}
		gc.setAlpha(setup.alphaBlending);
		// Steps by the provider's sampling frequency in pixels, and xf is clamped to the last
		// usable column. For example, x starting at 0 with width 100 and frequency 8 ends with a
		// step of x=96, xf=99.
		for (int x = area.x; x < area.x + area.width - 1; x += frequency) {
			final int xf = Math.min(x + frequency, area.x + area.width - 1);
			if (x + 2 * setup._3DOffset > area.x + area.width) {
				break; // We are drawing on the last 3D block, we don't have
						// room to draw high/low blocks here
			}
			for (int i = 0; i < plots.length; i++) {
				if (plots[i] != null) {
					values[i] = provider.getValue(plots[i], x, xf);
				}
			}
			// Pairs are (0,1), (2,3) and so on. With an odd count, the last plot has no partner
			// and is not drawn.
			for (int i = 0; i < plots.length - 1; i += 2) {
				final double valueMin = Math.min(values[i], values[i + 1]);
				final double valueMax = Math.max(values[i], values[i + 1]);
				// YMin 0, YMax 100, height 200, area.y 10 and value 25 give 10 + 0.75*200 = 160.
				// Smaller values land lower, so yMin is the larger row number.
				final int yMin = area.y + (int) ((setup.YMax - valueMin) / totalValue * area.height);
				final int yMax = area.y + (int) ((setup.YMax - valueMax) / totalValue * area.height);
				if (in3D) {
					// Six-point outline: the front edge at x runs from yMin to yMax, and the shape
					// is raised by _3DOffset toward x + 2*offset. Color and line style come from
					// the first plot of the pair.
					final int[] poly = new int[12];
					gc.setBackground(plots[i].getColor());
					gc.setForeground(setup.foregroundColor);
					gc.setLineStyle(plots[i].getLineStyle());
					gc.setLineWidth(1);
					poly[0] = x;
					poly[1] = yMin;
					poly[2] = x + setup._3DOffset;
					poly[3] = yMin;
					poly[4] = x + 2 * setup._3DOffset;
					poly[5] = yMin - setup._3DOffset;
					poly[6] = x + 2 * setup._3DOffset;
					poly[7] = yMax - setup._3DOffset;
					poly[8] = x + setup._3DOffset;
					poly[9] = yMax - setup._3DOffset;
					poly[10] = x;
					poly[11] = yMax;
					gc.fillPolygon(poly);
					gc.drawPolygon(poly);
					gc.drawLine(x, yMax, x + setup._3DOffset, yMax);
					gc.drawLine(x + setup._3DOffset, yMax, x + 2 * setup._3DOffset, yMax - setup._3DOffset);
					gc.drawLine(x + setup._3DOffset, yMax, x + setup._3DOffset, yMin);
				} else {
					// Drawn in both directions so that draw2DLine leaves its end marker at each
					// end of the bar.
					LineChart.draw2DLine(gc, setup, plots[i], x, yMax, x, yMin, true);
					LineChart.draw2DLine(gc, setup, plots[i], x, yMin, x, yMax, true);
				}
			}
		}
		gc.setAlpha(-1);
	}

	/**
	 * Counts enabled plots of type 10 in 2D, or enabled plots of type 11 with the requested
	 * dimension in 3D.
	 */
	private static int getTotalPlots(final ChartEngineSetup setup, final int dimension, final boolean in3D) {
		int total = 0;
		for (int i = 0; i < setup.plots.length; i++) {
			if (setup.plots[i].isEnable()
					&& (!in3D || setup.plots[i].getType() == 11)
					&& (in3D || setup.plots[i].getType() == 10)) {
				if (in3D && setup.plots[i].getDimension() == dimension) {
					total++;
				} else if (!in3D) {
					total++;
				}
			}
		}
		return total;
	}
}
