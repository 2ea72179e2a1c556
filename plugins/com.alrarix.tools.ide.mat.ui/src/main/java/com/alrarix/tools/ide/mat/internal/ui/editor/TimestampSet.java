package com.alrarix.tools.ide.mat.internal.ui.editor;

import com.alrarix.tools.utils.ui.chart.model.Point2D;
import com.alrarix.tools.utils.ui.chart.model.Point2DSet;

/**
 * A point set whose points carry a timestamp in addition to x and y.
 */
public class TimestampSet extends Point2DSet {

	
	/**
	 * A time point is a point with a time stamp
	 */
	public static class TimePoint extends Point2D {
		/**
		 * Package-private. It is read through getTimestamp and does not affect the x or y
		 * coordinates.
		 */
		long timestamp;
		
		/**
		 * Creates a new time point for the given coordinates
		 * @param x 
		 * @param y 
		 * @param ts 
		 */
		public TimePoint(double x, double y, long ts) {
			super(x,y);
			this.timestamp = ts;
		}
		
		/**
		 * @return Returns the timestamp
		 */
		long getTimestamp() {
			return timestamp;
		}
	}

	
	/**
	 * Adds a new time point
	 * @param x 
	 * @param y 
	 * @param ts 
	 */
	public void addPoint(double x, double y, long ts) {
		// Adds the point with notify false.
		addPoint(x,y,ts,false);
	}

	/**
	 * Adds a new time point
	 * @param x 
	 * @param y 
	 * @param ts 
	 * @param notify 
	 */
	public void addPoint(double x, double y, long ts, boolean notify) {
		TimePoint p = new TimePoint(x,y,ts);
		addPoint(p,notify);
	}

}
