package com.alrarix.tools.utils.ui.screenshot.internal.utils;

import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.MouseEvent;
import org.eclipse.draw2d.MouseListener;
import org.eclipse.draw2d.MouseMotionListener;

/**
 * Empty mouse and mouse motion listener of a figure; subclasses override the events they need.
 */
public class MouseListenerAdapter implements MouseListener, MouseMotionListener {

	/**
	 * Adds the adapter to the figure as both its mouse and its mouse motion listener.
	 */
	public static void attach(IFigure figure, MouseListenerAdapter listener) {
		figure.addMouseListener(listener);
		figure.addMouseMotionListener(listener);
	}

	public void mousePressed(MouseEvent me) {
	}

	public void mouseReleased(MouseEvent me) {
	}

	public void mouseDoubleClicked(MouseEvent me) {
	}

	public void mouseDragged(MouseEvent me) {
	}

	public void mouseEntered(MouseEvent me) {
	}

	public void mouseExited(MouseEvent me) {
	}

	public void mouseHover(MouseEvent me) {
	}

	public void mouseMoved(MouseEvent me) {
	}
}
