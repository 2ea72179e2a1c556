/*
 * Moves each ResizeFigure child to the corner or edge midpoint named by its handle type, and
 * leaves other children where they are. Only locations change, so handle sizes must already be set
 * before layout runs.
 */
package com.alrarix.tools.utils.ui.screenshot.internal;

import com.alrarix.tools.utils.ui.screenshot.internal.figures.ResizeFigure;

import org.eclipse.draw2d.AbstractLayout;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Insets;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;

public class ScreenshotToolLayout extends AbstractLayout {

	/**
	 * Gap in pixels kept between a handle and the border insets.
	 */
	private static final int INDENT = 1;

	@Override
	public void layout(IFigure container) {
		for (Object child : container.getChildren()) {
			if(child instanceof ResizeFigure) {
				ResizeFigure figure = (ResizeFigure) child;
				// Assumes the container has a border; its insets are what the handles sit inside.
				Insets pi = container.getBorder().getInsets(figure);
				Rectangle pb = container.getBounds();
				Rectangle b = figure.getBounds();
				Point p = figure.getLocation().getCopy();
				switch(figure.type) {
					case NW : {
						p.x = pi.left + INDENT;
						p.y = pi.top + INDENT;
						break;
					}
					case N : {
						// Centred axes ignore insets: with width 100 and handle width 6, x = 47.
						p.x = (pb.width - b.width) / 2;
						p.y = pi.top + INDENT;
						break;
					}
					case NE : {
						// Example: width 100, handle width 6 and right inset 2 give x = 100-6-2-1
						// = 91.
						p.x = pb.width - b.width - pi.right - INDENT;
						p.y = pi.top + INDENT;
						break;
					}
					case E : {
						p.x = pb.width - b.width - pi.right - INDENT;
						p.y = (pb.height - b.height) / 2;
						break;
					}
					case SE : {
						p.x = pb.width - b.width - pi.right - INDENT;
						p.y = pb.height - b.height - pi.bottom - INDENT;
						break;
					}
					case S : {
						p.x = (pb.width - b.width) / 2;
						p.y = pb.height - b.height - pi.bottom - INDENT;
						break;
					}
					case SW : {
						p.x = pi.left + INDENT;
						p.y = pb.height - b.height - pi.bottom - INDENT;
						break;
					}
					case W : {
						p.x = pi.left + INDENT;
						p.y = (pb.height - b.height) / 2;
						break;
					}
				} 
				figure.setLocation(p);
			}
		} 
	}

	@Override
	protected Dimension calculatePreferredSize(IFigure container, int wHint, int hHint) {
		// Echoes the hints, so the preferred size is whatever the caller proposes.
		return new Dimension(wHint, hHint);
	}
}
