/*
 * Supplies a scatter chart engine with x iterators and y values for a plot's data set. Point sets
 * are read by their own x coordinates, and key sets by position. Key set positions are found by
 * spreading the setup's XMin to XMax span evenly over the set's entries, so those lookups depend
 * on the setup held by the plotter given at construction. getXIterator narrows the data to the
 * requested x range, and the getValue methods read y values at one x or across a span.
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

public class ChartScatterDataProvider implements IChartEngineScatterDataProvider {

	
	ChartPlotter fChart;

	public ChartScatterDataProvider( ChartPlotter chart ) {
		fChart =  chart;
	}
	
	
	/**
	 * Walks a point set and yields each point's x coordinate, or 0.0 for a null element; numPoints
	 * returns the size given at construction without counting.
	 */
	class Point2DSetDoubleIterator implements DoubleIterator {
		
		private final Iterator iterator;
		private final int size;

		Point2DSetDoubleIterator( final Iterator iter, final int size ) {
			this.iterator = iter;
			this.size = size;
		}
		public double next() {
			Point2D point = (Point2D) iterator.next();
			if( point != null)
				return point.getX();
			return 0.0;
		}
		public boolean hasNext() {
			return this.iterator.hasNext();
		}
		public int numPoints() {
			return this.size;
		}
	}

	
	
	/**
	 * Yields a key set's positions 0, 1, 2 and so on as doubles, so a key set's x values are entry
	 * indices within the subset it wraps.
	 */
	class KeyValueSetIterator implements DoubleIterator {
		
		private double index = 0;

		private final IKeySet dataSet;

		public KeyValueSetIterator( IKeySet dataSet ) {
			this.dataSet = dataSet;
		}

		public boolean hasNext() {
			if( this.index < this.dataSet.size() ) {
				return true;
			}
			return false;
		}

		public double next() {
			double index = this.index;
			this.index++;
			return index;
		}

		public int numPoints() {
			return this.dataSet.size();
		}
	}
	

	
	
	/**
	 * Point sets narrow the range by value through subSetFromValue, key sets by converted indices
	 * through subSetFromIndex; any other data set kind returns null.
	 */
	public DoubleIterator getXIterator( final ChartEnginePlot plot, double xMin, double xMax ) {
		IDataSet dataSet = ((Plot)plot).getDataSet();
		if( dataSet instanceof IPointSet )
		{
			IPointSet pointSet = (IPointSet) dataSet;
			pointSet = pointSet.subSetFromValue( xMin, xMax );
			return new Point2DSetDoubleIterator( pointSet.iterator(), pointSet.size() ); 
		}
		else if (dataSet instanceof IKeySet)
		{
			// map the x range onto indices into the key set
			final ChartEngineSetup setup = fChart.getChartEngineSetup();
			double width  = setup.XMax - setup.XMin;
			// Entries per x unit. Example: 20 keys over a width of 10 gives 2, so with an axis
			// minimum of 0, xMin 2 and xMax 5 select indices 4 through 9.
			final double x_rat = ((IKeySet)dataSet).size() / width;
			// The int casts truncate toward zero, so an xMin below the setup's XMin can give a
			// negative start index.
			int start = (int)((xMin - setup.XMin) * x_rat);
			int end = (int)((xMax - setup.XMin) * x_rat) - 1;
			IKeySet keySet = ((IKeySet)dataSet).subSetFromIndex(start, end );
			return new KeyValueSetIterator( keySet );
		}
		return null;
	}

	/**
	 * Get the value of the plot at the given x value.
	 */
	public double getValue(ChartEnginePlot cplot, double here) {
		double value = 0.0;
		Plot plot = (Plot) cplot;
		IDataSet dataSet = plot.getDataSet();
		if (dataSet instanceof IKeySet) {
			ChartEngineSetup setup = fChart.getChartEngineSetup();
			double width  = setup.XMax - setup.XMin;
			IKeySet keyValueSet = (IKeySet) dataSet;			
			// Example: an axis from 0 to 10 with 5 keys gives a step of 2, so here = 3 maps to
			// 1.5, which Math.round turns into index 2.
			double step = width / keyValueSet.size();
			int index = (int) Math.round((here - setup.XMin) / step);
			// clip here ?
			KeyValue kv = keyValueSet.getKeyValueAtIndex( index );
			if (kv != null)
				value += kv.getValue();
		} else if (dataSet instanceof IPointSet) {
			IPointSet pointSet = (IPointSet) dataSet;
			
			// Point sets are looked up by the x value itself through getPoint, with no step
			// mapping.
			Point2D p = pointSet.getPoint( here );
			if (p != null)
				return p.getY();
		}
		return value;
	}

	/**
	 * Get the summed values between two x values for a key set, or the value at the start for a point set.
	 */
	public double getValue(ChartEnginePlot cplot, double start, double end) {
		double value = 0.0;
		Plot plot = (Plot) cplot;
		IDataSet dataSet = plot.getDataSet();

		if (dataSet instanceof IKeySet) {
			ChartEngineSetup setup = fChart.getChartEngineSetup();
			double width  = setup.XMax - setup.XMin;
			IKeySet keyValueSet = (IKeySet) dataSet;			
			double step = width / keyValueSet.size();
			// The loop includes end: with step 2, start 0 and end 4 visit 0, 2 and 4, adding the
			// values at indices 0, 1 and 2 without averaging.
			for (double i = start; i <= end; i+= step)
			{
				int index = (int) Math.round((i - setup.XMin) / step);
				KeyValue kv = keyValueSet.getKeyValueAtIndex( index );
				if (kv != null)
					value += kv.getValue();
			}
			return value;
		}
		else if (dataSet instanceof IPointSet) {
			IPointSet pointSet = (IPointSet) dataSet;
			// For point sets only start is read, and end plays no part.
			Point2D p = pointSet.getPoint( start );
			if (p != null)
				value += p.getY();
		}
			
		return value;
	}
}
