/*
 * Stand-in for GEF draw2d, which no registry serves: only the members the screenshot window
 * calls, drawing and dispatching mouse events on a plain SWT control.
 */
package org.eclipse.draw2d.geometry;

public class Insets {
	public int top;
	public int left;
	public int bottom;
	public int right;

	/** The same inset on all four sides. */
	public Insets(int i) {
		top = left = bottom = right = i;
	}
}
