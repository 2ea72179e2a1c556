/*
 * Stand-in for GEF draw2d, which no registry serves: only the members the screenshot window
 * calls, drawing and dispatching mouse events on a plain SWT control.
 */
package org.eclipse.draw2d;

public interface MouseMotionListener {
	void mouseDragged(MouseEvent me);

	void mouseEntered(MouseEvent me);

	void mouseExited(MouseEvent me);

	void mouseHover(MouseEvent me);

	void mouseMoved(MouseEvent me);
}
