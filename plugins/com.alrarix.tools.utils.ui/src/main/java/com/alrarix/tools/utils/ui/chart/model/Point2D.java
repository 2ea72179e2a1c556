package com.alrarix.tools.utils.ui.chart.model;

/**
 * A point of a chart. Points are ordered by x, then by y, which is the order Point2DSet sorts
 * and searches them in.
 */
public class Point2D implements Comparable<Point2D> {

	private final double x;

	private final double y;

	public Point2D(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public double getX() {
		return x;
	}

	public double getY() {
		return y;
	}

	public int compareTo(Point2D other) {
		int cmp = Double.compare(x, other.x);
		return cmp != 0 ? cmp : Double.compare(y, other.y);
	}
}
