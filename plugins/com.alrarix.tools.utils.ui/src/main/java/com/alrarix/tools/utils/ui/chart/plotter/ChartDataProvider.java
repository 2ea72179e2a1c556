/*
 * Maps a chart x position onto one element of a plot's data set and returns that element's y
 * value, for key sets and point sets. Both getValue overloads split the axis width XMax - XMin,
 * read from the owning ChartPlotter's setup, into equal steps, and turn the offset from XMin into
 * an index by rounding. The range overload walks from start toward end in those steps and adds up
 * what it finds. It divides the sum by k only when more than one step left a nonzero running sum.
 * getInitialValue reads the first element only, and data sets of any other kind give 0.
 */
package com.alrarix.tools.utils.ui.chart.plotter;

import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEnginePlot;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineSetup;
import com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineDataProvider;
import com.alrarix.tools.utils.ui.chart.model.IDataSet;
import com.alrarix.tools.utils.ui.chart.model.IKeySet;
import com.alrarix.tools.utils.ui.chart.model.IPointSet;
import com.alrarix.tools.utils.ui.chart.model.KeyValue;
import com.alrarix.tools.utils.ui.chart.model.Point2D;

import java.text.DecimalFormat;

/**
 * <pre><span style="font-family:verdana;font-size:8pt">
 * Implements functions for managing data (init and values)
 * </span></pre>
 * 
 * @see com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineDataProvider
 */
public class ChartDataProvider implements IChartEngineDataProvider {
	
	protected DecimalFormat fDecimalFormat;
	protected ChartPlotter fChart;	// reference to the ChartPlotter parent

	protected boolean fIgnoreZeroValues = false;

	public ChartDataProvider(ChartPlotter chart) {
		fChart = chart;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineDataProvider#getInitialValue(com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEnginePlot)
	 */
	public double getInitialValue(ChartEnginePlot plot) {
		// Stays 0 when the data set is neither an IKeySet nor an IPointSet, or when its first
		// element is missing.
		double value = 0;
		IDataSet dataSet = ((Plot)plot).getDataSet();
		if (dataSet instanceof IKeySet) {
			IKeySet keyValueSet = (IKeySet)dataSet;
			// The key set is read by the key found at index 0, not by an index lookup.
			Comparable valueKey = keyValueSet.getKey(0);
			KeyValue kv= keyValueSet.getKeyValue(valueKey);
			if (kv != null){
				value = kv.getValue(); 
			}
		} else if (dataSet instanceof IPointSet) {
			IPointSet  pointSet = (IPointSet)dataSet;
			Point2D p = pointSet.getPointAtIndex(0);
			if (p != null){
				value = p.getY(); 
			}
		}
		return value;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineDataProvider#getValue(com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEnginePlot, double)
	 */
	public double getValue(ChartEnginePlot cplot, double here) {
		double value = 0.0;
		int k = 0;
		Plot plot = (Plot)cplot;
		ChartEngineSetup setup = fChart.getChartEngineSetup();
		double step = 0;
	
		IDataSet dataSet = plot.getDataSet();
		
		double width = (setup.XMax - setup.XMin);
		
		if (dataSet instanceof IKeySet) {
			IKeySet keyValueSet = (IKeySet)dataSet;
			// One step per key. Example: XMin 0, XMax 10 and 5 keys give step 2, so here 3 becomes
			// 1.5, which rounds to index 2.
			step = width/keyValueSet.size();
			int index = (int)Math.round((here - setup.XMin)/step);
			KeyValue kv = keyValueSet.getKeyValueAtIndex(index);
			if (kv != null){
				value += kv.getValue();
				// k counts the running sum, not the element, so a zero element added after a
				// nonzero one still counts.
				if (value != 0)
					k++;
			}
		} else if (dataSet instanceof IPointSet) {
			IPointSet  pointSet = (IPointSet)dataSet;
			// The width is divided by size when the axis holds zero (XMin <= 0 < XMax), and by
			// size - 1 otherwise. Example: 10 points over XMin 1 to XMax 11 give size 9 and step
			// 10/9.
			int size = (setup.XMin <= 0 && setup.XMax > 0)?pointSet.size():pointSet.size() - 1;
			// Keeps the divisor positive for empty or one-point sets, so the step is then the
			// whole width.
			size = (size <= 0)?1:size;
			step = width/size;
			int j = (int)Math.round((here - setup.XMin)/step);
			Point2D p = pointSet.getPointAtIndex(j);
			if (p != null){
				value += p.getY();
				if (value != 0)
					k++;
			}	
		}

		// With k of 0 or 1 the single value or 0 is returned unchanged.
		if (k > 1){
			value = value / k; 
		}
		return value;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineDataProvider#getValue(com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEnginePlot, double, double)
	 */
	public double getValue(ChartEnginePlot cplot, double start, double end) 
	{
		double value = 0.0;
		int k = 0;
		Plot plot = (Plot)cplot;
		ChartEngineSetup setup = fChart.getChartEngineSetup();
		double step = 0;
		
		IDataSet dataSet = plot.getDataSet();
		double width = (setup.XMax - setup.XMin);
		
		if (dataSet instanceof IKeySet) {
			IKeySet keyValueSet = (IKeySet)dataSet;
			step = width/keyValueSet.size();
			// Equal bounds read exactly one element, at the rounded index of start.
			if (start!=end){
				// End is excluded. Example: XMin 0, step 2, start 2 and end 6 visit i = 2 and 4,
				// so indices 1 and 2, and average them when both running sums are nonzero.
				for (double i = start; i < end; i+=step){
					int index = (int)Math.round((i - setup.XMin)/step);
					KeyValue kv = keyValueSet.getKeyValueAtIndex(index);
					if (kv != null){
						value += kv.getValue();
						if (value != 0)
							k++;
					}
					// A step of zero or less (width <= 0) would never advance i, so the loop stops
					// after its first pass.
					if (step > 0)
						continue;
					break;
				}
			} else {
				int index = (int)Math.round((start - setup.XMin)/step);
				KeyValue kv = keyValueSet.getKeyValueAtIndex(index);
				if (kv != null){
					value += kv.getValue();
					if (value != 0)
						k++;
				}
			}
		} else if (dataSet instanceof IPointSet) {
			IPointSet  pointSet = (IPointSet)dataSet;
			int size = (setup.XMin <= 0 && setup.XMax > 0)?pointSet.size():pointSet.size() - 1;
			size = (size <= 0)?1:size;
			step = width/size;
			if (start!=end){
				int imax = pointSet.size() -1;
				for (double i = start; i < end; i+=step){
									
					int j = (int)Math.round((i - setup.XMin)/step);
					// Clamps the rounded index to the last point, because rounding near end can
					// land one past it.
					j = Math.min(j, imax);
					Point2D p = pointSet.getPointAtIndex(j);
					if (p != null){
						value += p.getY();
						if (value != 0)
							k++;
					}	
					if (step > 0)
						continue;
					break;
				}
			}
			else {
				int j = (int)Math.round((start - setup.XMin)/step);
				
				Point2D p = pointSet.getPointAtIndex(j);
				if (p != null){
					value += p.getY();
					if (value != 0)
						k++;
				}	
			}
		}

		if (k > 1){
			value = value / k; 
		}
		return value;
	}
	
	public void ignoreZeroValuesWhenScaling(boolean ignore) {
		fIgnoreZeroValues = ignore;

	}
}
