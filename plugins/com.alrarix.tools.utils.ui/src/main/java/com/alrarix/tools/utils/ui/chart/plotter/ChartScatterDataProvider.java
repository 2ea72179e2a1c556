/*
 * Serves scatter plots with the x positions to draw, through getXIterator, and the y values at x
 * positions, through getValue. Point sets are first cut to the visible range with subSetFromValue
 * and then iterated as the x of each point. Key sets are cut by an index range computed from keys
 * per x unit over the setup's XMin..XMax, and they yield plain index numbers. Unlike
 * ChartDataProvider, a point is looked up by its x with getPoint, and the key range getValue
 * returns a plain sum without averaging.
 */
package com.alrarix.tools.utils.ui.chart.plotter;

import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEnginePlot;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineSetup;
import com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineScatterDataProvider;
import com.alrarix.tools.utils.ui.chart.model.IDataSet;
import com.alrarix.tools.utils.ui.chart.model.IKeySet;
import com.alrarix.tools.utils.ui.chart.model.IPointSet;
import com.alrarix.tools.utils.ui.chart.model.KeyValue;
import com.alrarix.tools.utils.ui.chart.model.Point2D;

import java.util.Iterator;

/**
 * Chart Engine Data Provider optimized to work with scatter plots.
 */
public class ChartScatterDataProvider implements IChartEngineScatterDataProvider {
	
	/**
	 * Read only for key sets, to get the axis range from the plotter's setup.
	 */
	ChartPlotter fChart;	// reference to the ChartPlotter parent
	
	/**
	 * Yields the x of each Point2D the wrapped iterator returns, and 0 for a null element.
	 * numPoints reports the size fixed at construction.
	 */
	class Point2DSetDoubleIterator implements IChartEngineScatterDataProvider.DoubleIterator {

		private final Iterator iterator;
		private final int size;

		Point2DSetDoubleIterator(Iterator iter, int size) {
			this.iterator = iter;
			this.size = size;
		}
		
		public double next() {
			// The wrapped iterator must return Point2D objects, or the cast throws
			// ClassCastException.
			Point2D point = (Point2D)iterator.next();
			if (point != null)
				return point.getX();
			return 0;
		}

		public boolean hasNext() {
			return iterator.hasNext();
		}
		
		public int numPoints() {
			return size;
		}
		
	}
	
	/**
	 * Yields the indices 0.0, 1.0 and so on up to dataSet.size() - 1, as many as numPoints
	 * reports.
	 */
	class KeyValueSetIterator implements IChartEngineScatterDataProvider.DoubleIterator {

		private double index = 0;
		private final IKeySet dataSet;

		public KeyValueSetIterator(IKeySet dataSet) {
			this.dataSet = dataSet;
		}
		
		public boolean hasNext() {
			if (index<dataSet.size())
				return true;
			return false;
		}

		public double next() {
			// Returns the index before incrementing, so the first call gives 0.0.
			double index = this.index;
			this.index++;
			return index;
		}
		
		public int numPoints() {
			return dataSet.size();
		}
		
	}
	
	public ChartScatterDataProvider(ChartPlotter chart) {
		fChart = chart;
	}

	/* 
	 * (non-Javadoc)
	 * @see com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineScatterDataProvider#getXIterator(com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEnginePlot, double, double)
	 */
	public IChartEngineScatterDataProvider.DoubleIterator getXIterator(ChartEnginePlot plot, double xMin, double xMax) {
		// Returns null for a data set that is neither an IPointSet nor an IKeySet.
		IDataSet dataSet = ((Plot)plot).getDataSet();
		if (dataSet instanceof IPointSet) {
			IPointSet  pointSet = (IPointSet)dataSet;
			// Keeps only the points whose x lies in the requested range, so iteration and
			// numPoints cover the visible part.
			pointSet = pointSet.subSetFromValue(xMin, xMax);
			return new Point2DSetDoubleIterator(pointSet.iterator(), pointSet.size());
		} else if (dataSet instanceof IKeySet) {
			ChartEngineSetup setup = fChart.getChartEngineSetup();
			double width = (setup.XMax - setup.XMin);
			// Keys per x unit, counted from XMin. Example: 20 keys over width 10 give 2, so with XMin 0, xMin 2 and xMax 5 select
			// indices 4 to 9; the int casts truncate.
			double xPIndex = ((IKeySet)dataSet).size()/width;
			int start = (int)((xMin - setup.XMin)*xPIndex);
			int end = ((int)((xMax - setup.XMin)*xPIndex))-1;
			
			IKeySet keySet = ((IKeySet)dataSet).subSetFromIndex(start, end);
				return new KeyValueSetIterator(keySet);
		} else
			return null;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineDataProvider#getValue(com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEnginePlot, double)
	 */
	public double getValue(ChartEnginePlot cplot, double here) {
		double value = 0.0;
		Plot plot = (Plot)cplot;	
	
		IDataSet dataSet = plot.getDataSet();
		
		if (dataSet instanceof IKeySet) {
			ChartEngineSetup setup = fChart.getChartEngineSetup();
			double width = (setup.XMax - setup.XMin);
			IKeySet keyValueSet = (IKeySet)dataSet;
			double step = width/keyValueSet.size();
			// Same rounding as in ChartDataProvider: XMin 0, XMax 10 and 5 keys give step 2, and
			// here 3 gives index 2.
			int index = (int)Math.round((here - setup.XMin)/step);
			KeyValue kv = keyValueSet.getKeyValueAtIndex(index);
			if (kv != null){
				value += kv.getValue();
			}
		} else if (dataSet instanceof IPointSet) {
			IPointSet  pointSet = (IPointSet)dataSet;
			// The point is found by its x value rather than by a computed index, and its y is
			// returned as it is.
			Point2D p = pointSet.getPoint(here);
			if (p != null){
				return p.getY();
			}
		}
		return value;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.utils.ui.chart.ChartEngine.IChartEngineDataProvider#getValue(com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEnginePlot, double, double)
	 */
	public double getValue(ChartEnginePlot cplot, double start, double end) {
		double value = 0.0;
		Plot plot = (Plot)cplot;
		
		IDataSet dataSet = plot.getDataSet();
		
		
		if (dataSet instanceof IKeySet) {
			ChartEngineSetup setup = fChart.getChartEngineSetup();
			double width = (setup.XMax - setup.XMin);
			IKeySet keyValueSet = (IKeySet)dataSet;
			double step = width/keyValueSet.size();
			// End is included and the values are summed, never averaged. Example: step 2, start 2
			// and end 6 visit i = 2, 4 and 6, which are indices 1, 2 and 3.
			for (double i = start; i <= end; i+=step){
				int index = (int)Math.round((i - setup.XMin)/step);
				KeyValue kv = keyValueSet.getKeyValueAtIndex(index);
				if (kv != null) {
					value += kv.getValue();
				}
			}
			return value;
		} else if (dataSet instanceof IPointSet) {
			IPointSet  pointSet = (IPointSet)dataSet;
			// Only the point at start is read; end plays no part for point sets.
			Point2D p = pointSet.getPoint(start);
			if (p != null){
				value += p.getY();
			}
		}
		return value;
	}


}
