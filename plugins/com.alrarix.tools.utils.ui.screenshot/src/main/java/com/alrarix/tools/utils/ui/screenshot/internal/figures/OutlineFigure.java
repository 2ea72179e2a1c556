/*
 * Paints a frame around a rectangular area: bands of the widget background colour, outlineWidth
 * pixels thick, along all four edges, then a dark red rectangle just inside those bands. Child
 * figures are placed by ScreenshotToolLayout, and the border line width sets the red line's width.
 */
package com.alrarix.tools.utils.ui.screenshot.internal.figures;

import com.alrarix.tools.utils.ui.screenshot.internal.ScreenshotToolLayout;

import org.eclipse.draw2d.Figure;
import org.eclipse.draw2d.Graphics;
import org.eclipse.draw2d.LineBorder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;

public class OutlineFigure extends Figure {

    private int outlineWidth = 14;

    public OutlineFigure() {
        setBorder(new LineBorder(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW)));
        setLayoutManager(new ScreenshotToolLayout());
    }
    
    @Override
    protected void paintFigure(Graphics graphics) {
        // Draw the outline
        graphics.setBackgroundColor(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        // The bands go top, left, right, bottom, so the corners are filled twice. A band wider
        // than half the figure overlaps the band opposite it.
        graphics.fillRectangle(0, 0, bounds.width, outlineWidth);
        graphics.fillRectangle(0, 0, outlineWidth, bounds.height);
        graphics.fillRectangle(bounds.width - outlineWidth, 0, outlineWidth, bounds.height);
        graphics.fillRectangle(0, bounds.height - outlineWidth, bounds.width, outlineWidth);
    
        // Draw the line around the screenshot
        int w = getBorder().getInsets(this).left;
        graphics.setForegroundColor(Display.getCurrent().getSystemColor(SWT.COLOR_DARK_RED));
        graphics.setLineStyle(SWT.LINE_SOLID);
        graphics.setLineWidth(w);
        // For example, with bounds 100x80, outlineWidth 14 and a one-pixel border, the rectangle
        // starts at (13,13) and measures 73x53.
        graphics.drawRectangle(outlineWidth - w, outlineWidth - w, bounds.width - outlineWidth * 2 + 1, bounds.height - outlineWidth * 2 + 1);
    }

    /**
     * The repaint makes the new band width show without waiting for some other change to trigger a
     * redraw.
     */
    public void setOutlineWidth(int width) {
        outlineWidth = width;
        repaint();
    }
    
    public int getOutlineWidth() {
        return outlineWidth;
    }
}
