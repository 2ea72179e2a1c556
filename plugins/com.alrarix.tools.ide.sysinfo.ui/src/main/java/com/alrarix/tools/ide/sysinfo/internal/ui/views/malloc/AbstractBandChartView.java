/*
 * Draws a time chart of per-bin malloc statistics for the selected target element, using point
 * sets that subclasses make in createSets, one call per bin. createControl must run first: it
 * builds the plotter, a time slider and a scroll-lock toggle. Each update call then rebuilds the
 * point sets when the element changes and sets a two-minute x window over the newest samples. It
 * also moves the slider and rescales y, unless scroll lock is on. The slider listener, update and
 * adjustYScale all share fPointsSetList, firstUpdateTime and the plotter's current x range.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui.views.malloc;

import com.alrarix.tools.ide.sysinfo.internal.ui.SysInfoPlugin;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IDataPoint;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetDataSet;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.RefreshIndex;
import com.alrarix.tools.utils.target.MallocBinData;
import com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineLabelProvider;
import com.alrarix.tools.utils.ui.chart.model.DataSet;
import com.alrarix.tools.utils.ui.chart.model.IPointSet;
import com.alrarix.tools.utils.ui.chart.plotter.ChartPlotter;
import com.alrarix.tools.utils.ui.chart.plotter.Plot;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Slider;

public abstract class AbstractBandChartView extends AbstractMallocViewBlock {
	/**
	 * Formats chart labels: x values are treated as epoch milliseconds and shown as HH:mm:ss, and
	 * y values are shown as whole numbers.
	 */
	public static class ChartLabelProvider implements IChartEngineLabelProvider {
		
		
		/**
		 * One formatter shared by every instance; it formats in the JVM default time zone.
		 */
		private static final SimpleDateFormat fmt = new SimpleDateFormat ("HH:mm:ss");
		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineLabelProvider#getXValueGridLabel(double)
		 */
		public String getXValueGridLabel(double xvalue) {
			return fmt.format(new Date ((long) xvalue));
		}
		
		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineLabelProvider#getXValueLabel(double)
		 */
		public String getXValueLabel(double xvalue) {
			return fmt.format(new Date ((long) xvalue));
		}
		
		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineLabelProvider#getYValueGridLabel(double)
		 */
		public String getYValueGridLabel(double yvalue) {
			// The cast truncates toward zero, so 12.9 becomes "12".
			return Long.toString((long) yvalue);
		}
		
		/* (non-Javadoc)
		 * @see com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineLabelProvider#getYValueLabel(double)
		 */
		public String getYValueLabel(double yvalue) {
			return Long.toString((long) yvalue);
		}
	}
	protected ChartPlotter fPlotter;
	private Slider fTimeControl;
	/**
	 * Null until the first update for an element. It then holds every point set from createSets,
	 * in bin order, and adjustYScale and the same-range refresh loop read it.
	 */
	private ArrayList fPointsSetList;
	private ITargetDataElement fElement;
	/**
	 * Set by the toggle button; while true, update leaves the x range, the slider position and the
	 * flag pole where they are.
	 */
	private boolean scrollLock = false;
	/**
	 * Time in milliseconds of the data set's first sample; the slider's selection is an offset
	 * from it.
	 */
	private long firstUpdateTime;
	// 2 Minutes
	private final static int GRAPH_WINDOWS_SIZE = 60 * 2 * 1000;
	
	
	/**
	 * Two-column grid: the plotter spans both columns, and the slider fills the row below with the
	 * scroll-lock button to its right.
	 */
	public void createControl(Composite parent) {
		Composite comp = new Composite (parent, SWT.NONE);
		GridLayout layout = new GridLayout ();
		layout.numColumns = 2;
		comp.setLayout(layout);

		fPlotter = new ChartPlotter (comp, SWT.NONE);
		fPlotter.setNoPlotMessage("Select a process in target navigator");
		fPlotter.showLegend(true);
		fPlotter.showDataLabels(true);
		fPlotter.showXGridLabels(true);
		fPlotter.showXLabel(true);
		fPlotter.setZoomOnSelection(false);
		fPlotter.showXGrids(true);
		fPlotter.showYGrids(true);
		fPlotter.showYLabel(true);
		fPlotter.setXLabel ("Time");
		fPlotter.setChartAreaBackgroundColor(Display.getDefault().getSystemColor(SWT.COLOR_WHITE).getRGB());
		fPlotter.getChartEngineSetup().labelProvider = new ChartLabelProvider();
		GridData gd = new GridData ();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		gd.horizontalSpan = 2;
		fPlotter.setLayoutData(gd);
		fPlotter.getChartEngine().enableSelection(false);

		// Slider units are milliseconds; the thumb covers one window of 120000 ms, so maximum
		// minus thumb is the latest start the user can drag to.
		fTimeControl = new Slider (comp, SWT.HORIZONTAL);
		gd = new GridData ();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		fTimeControl.setLayoutData(gd);
		fTimeControl.setIncrement(1000);
		fTimeControl.setPageIncrement(GRAPH_WINDOWS_SIZE);
		fTimeControl.setMaximum(GRAPH_WINDOWS_SIZE);
		fTimeControl.setThumb(GRAPH_WINDOWS_SIZE);
		fTimeControl.addSelectionListener (new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				// The window starts at the slider offset past the first sample; the extra 1000 ms
				// on the end matches the margin that update uses.
				long firstUpdate = fTimeControl.getSelection() + firstUpdateTime;
				long lastUpdate = firstUpdate + GRAPH_WINDOWS_SIZE;
				fPlotter.setXMinMax(firstUpdate, lastUpdate + 1000);
				adjustYScale();
			}
		});
		
		Button scrollLockButton = new Button (comp, SWT.TOGGLE);
		gd = new GridData ();
		scrollLockButton.setLayoutData(gd);
		URL url = SysInfoPlugin.getDefault().getBundle().getEntry("icons/scroll_lock.gif");
		ImageDescriptor desc = ImageDescriptor.createFromURL(url);
		final Image scrollLockImage = desc.createImage();
		scrollLockButton.setImage(scrollLockImage);
		// The image is created here, so it is freed when the button goes away.
		scrollLockButton.addDisposeListener(new DisposeListener () {
			public void widgetDisposed(DisposeEvent e) {
				scrollLockImage.dispose();
			}
		});
		scrollLockButton.setToolTipText("Scroll Lock");
		scrollLockButton.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				scrollLock = ((Button) e.widget).getSelection();
			}
		});
		
		// Clearing the element makes the next update treat any input as new and reset the plot.
		fElement = null;
		setControl(comp);
	}

	public AbstractBandChartView(String title) {
		super(title);
	}
	
	/**
	 * Called on each data refresh; a null element only clears the chart.
	 */
	public void update(ITargetDataElement element) {
		// A different element invalidates the plots and point sets, which are rebuilt further down
		// from the new element's bins.
		if (fElement == null || !fElement.equals(element)) {
			fPlotter.removeAll();
			fElement = element;
			fPointsSetList = null;
		}
	
		if (fElement == null)
			return;
		
		// No bin statistics means nothing to chart; the plotter stays empty.
		MallocBinData[] bins = ProcessHelper.getMallocBinStats(fElement);
		if (bins == null)
			return;
		ITargetDataSet dataSet = element.getDataSet(IDataKeyList.procMallocBinStats);
		firstUpdateTime = dataSet.getFirstIndex().getTime();
		long lastUpdate = dataSet.getLastIndex().getTime();
		long firstUpdate = lastUpdate - GRAPH_WINDOWS_SIZE;
		
		IDataPoint[] points = dataSet.getDataPoints(new RefreshIndex (firstUpdate), dataSet.getLastIndex());
		// The window starts 10 ms before the oldest sample fetched in the last two minutes, so
		// that sample is not on the left edge.
		firstUpdate = points[0].getIndex().getTime() - 10;
		// A young history (one sample, or data that began within the window and has more than one
		// point) is drawn from its start, so the chart fills from the left. Otherwise the window
		// ends at the newest sample: with the first sample at 0 and the last at 300000, it spans
		// 180000 to 301000.
		if (firstUpdateTime == lastUpdate || (firstUpdateTime > lastUpdate - GRAPH_WINDOWS_SIZE && points.length > 1)) {
			lastUpdate = firstUpdate + GRAPH_WINDOWS_SIZE;
		} else {
			firstUpdate = lastUpdate - GRAPH_WINDOWS_SIZE;
		}
		
		long currentIndex = element.getCurrentIndex(IDataKeyList.procMallocBinStats).getTime();
		
		// The first update for an element makes one group of point sets per bin.
		if (fPointsSetList == null) {
			fPointsSetList = new ArrayList ();
			for (int i = 0; i < bins.length; i++) {
				fPointsSetList.addAll(Arrays.asList(createSets(dataSet, i)));
			}
			// refresh data immediately on first data set
			fPlotter.setXMinMax(firstUpdate, lastUpdate + 1000);
		} else {
			// in case of timestamp update or the same data set update
			// we don't want to refresh x range
			if (fPlotter.getCurrentXMin() == firstUpdate &&
					fPlotter.getCurrentXMax() == lastUpdate + 1000)
			{
				// same data, just force refresh
				for (int i = 0; i < fPointsSetList.size(); i++) {
					((DataSet)fPointsSetList.get(i)).fireChangeEvent();
				}
			} else if (!scrollLock) {
				fPlotter.setXMinMax(firstUpdate, lastUpdate + 1000);
			}
		}
		// Runs after the x range is settled because it scales y to the points inside that range.
		adjustYScale();
		
		// the slider starts when Now starts
		fTimeControl.setMaximum((int) (lastUpdate - firstUpdateTime));
		if (!scrollLock) {
			fTimeControl.setSelection((int) (lastUpdate - firstUpdateTime));
			fPlotter.showFlagPole(currentIndex);
		}
		fPlotter.asyncRefresh();
	}

	/**
	 * Gathers y extremes across all point sets, each cut to the visible x range; yMin never goes
	 * above 0 and yMax never below 0.
	 */
	protected void adjustYScale() {
		// find the max y so we know how to adjust the scale
		double yMax = 0, yMin = 0;
		if (fPointsSetList == null)
			return;
		for (int i = 0; i < fPointsSetList.size(); i++) {
			IPointSet pointSet = (IPointSet) fPointsSetList.get(i);
			pointSet = pointSet.subSetFromValue(fPlotter.getCurrentXMin(), fPlotter.getCurrentXMax());
			yMax = Math.max(pointSet.getMaxRange().getY(), yMax);
			yMin = Math.min(pointSet.getMinRange().getY(), yMin);
		}
		double newyMax = yMax + (0.1 * yMax);
		// Adds 10% headroom, then rounds up past the next multiple of 10: 45 becomes 49.5 and then
		// 50, 50 becomes 55 and then 60, and 0 becomes 10.
		yMax = newyMax - (newyMax % 10.0 - 10.0);
		fPlotter.setYMinMax(yMin, yMax);
	}
	
	abstract protected MallocBinPointSet[] createSets(ITargetDataSet dataSet, int binNum);


	/**
	 * Sets the same chart type on every non-null plot; the value is passed to Plot.setType
	 * unchanged.
	 */
	protected void changeChartType(int type) {
		// apply the chart type to every plot
		Plot[] plots = fPlotter.getPlots();
		for (int i = 0; i < plots.length; i++) {
			if (plots[i] == null)
				continue;
			plots[i].setType(type);
		}
	}

}
