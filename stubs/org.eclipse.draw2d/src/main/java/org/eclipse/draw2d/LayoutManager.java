/*
 * Stand-in for GEF draw2d, which no registry serves: only the members the screenshot window
 * calls, drawing and dispatching mouse events on a plain SWT control.
 */
package org.eclipse.draw2d;

/** Places the children of a figure. */
public interface LayoutManager {
	void layout(IFigure container);
}
