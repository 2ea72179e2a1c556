package com.alrarix.tools.ide.tests.utilsui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.utils.ui.chart.model.FixedPoint2DSet;
import com.alrarix.tools.utils.ui.chart.model.KeyValueSet;
import com.alrarix.tools.utils.ui.chart.model.Point2D;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;
import com.alrarix.tools.utils.ui.chart.plotter.PiePlot;
import com.alrarix.tools.utils.ui.chart.plotter.Plot;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;

/**
 * A pie chart drawn by the chart plotter, one slice per key, as the partition summary
 * draws it; its slices follow the key set's changes, also when a collector thread makes them.
 * A fixed-size point set, as the allocation overview fills it, keeps its newest points.
 */
public class ChartPlotterTest {

	@Test
	public void pieChartDrawsOneSlicePerKey() throws Exception {
		UiSupport.sync(() -> {
			Shell shell = new Shell();
			try {
				shell.setLayout(new FillLayout());
				ChartPlotter chart = new ChartPlotter(shell, SWT.NONE);
				KeyValueSet data = new KeyValueSet();
				data.addValue("System", 70); //$NON-NLS-1$
				data.addValue("Idle", 30); //$NON-NLS-1$
				new PiePlot(chart, 0x13, data);
				Plot[] plots = chart.getPlots();
				assertEquals(2, plots.length);
				shell.setSize(300, 300);
				shell.open();
				UiSupport.waitFor(() -> false, 300);
				Image image = new Image(shell.getDisplay(), chart.getSize().x, chart.getSize().y);
				GC gc = new GC(chart);
				gc.copyArea(image, 0, 0);
				gc.dispose();
				ImageData pixels = image.getImageData();
				image.dispose();
				for (Plot plot : plots)
					assertTrue(plot.getName(), contains(pixels, plot.getColor().getRGB()));
			} finally {
				shell.dispose();
			}
			return null;
		});
	}

	@Test
	public void pieChartFollowsDataChangedOffTheDisplayThread() throws Exception {
		Shell shell = UiSupport.sync(() -> new Shell());
		try {
			KeyValueSet data = new KeyValueSet();
			ChartPlotter chart = UiSupport.sync(() -> {
				ChartPlotter plotter = new ChartPlotter(shell, SWT.NONE);
				data.addValue("System", 70); //$NON-NLS-1$
				data.addValue("Idle", 30); //$NON-NLS-1$
				new PiePlot(plotter, 0x13, data);
				return plotter;
			});
			// a collector thread replaces the keys: the slices are removed and a new one added
			data.clear(false);
			data.addValue("User", 100, true); //$NON-NLS-1$
			Plot[] plots = chart.getPlots();
			assertEquals(1, plots.length);
			assertEquals("User", plots[0].getName()); //$NON-NLS-1$
		} finally {
			UiSupport.sync(() -> {
				shell.dispose();
				return null;
			});
		}
	}

	@Test
	public void fixedPointSetDropsTheOldestPointAndItsRange() {
		FixedPoint2DSet set = new FixedPoint2DSet(2);
		set.addPoint(5, 50, false);
		set.addPoint(1, 10, false);
		set.getPointAtIndex(0);
		set.addPoint(3, 30, false);
		Point2D[] points = set.getPoints();
		assertEquals(2, points.length);
		assertEquals(1, points[0].getX(), 0);
		assertEquals(3, points[1].getX(), 0);
		assertEquals(3, set.getMaxRange().getX(), 0);
		assertEquals(30, set.getMaxRange().getY(), 0);
	}

	private static boolean contains(ImageData data, RGB rgb) {
		for (int y = 0; y < data.height; y++)
			for (int x = 0; x < data.width; x++)
				if (data.palette.getRGB(data.getPixel(x, y)).equals(rgb))
					return true;
		return false;
	}
}
