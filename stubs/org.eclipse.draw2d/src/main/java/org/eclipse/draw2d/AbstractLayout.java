/*
 * Stand-in for GEF draw2d, which no registry serves: only the members the screenshot window
 * calls, drawing and dispatching mouse events on a plain SWT control.
 */
package org.eclipse.draw2d;

import org.eclipse.draw2d.geometry.Dimension;

public abstract class AbstractLayout implements LayoutManager {

	public Dimension getPreferredSize(IFigure container, int wHint, int hHint) {
		return calculatePreferredSize(container, wHint, hHint);
	}

	protected abstract Dimension calculatePreferredSize(IFigure container, int wHint, int hHint);
}
