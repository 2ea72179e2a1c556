/*
 * Stand-in for GEF draw2d, which no registry serves: only the members the screenshot window
 * calls, drawing and dispatching mouse events on a plain SWT control.
 */
package org.eclipse.draw2d;

public interface MouseListener {
	void mousePressed(MouseEvent me);

	void mouseReleased(MouseEvent me);

	void mouseDoubleClicked(MouseEvent me);
}
