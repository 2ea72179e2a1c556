/*
 * Custom CTabFolder renderer that paints each tab as a flat block with its image centred above its
 * text, a vertical separator on the tab's right edge and a horizontal line under the tab row.
 * Selected tabs take the folder's selection background and all others are white. The renderer owns
 * one separator color, created in the constructor and disposed together with the folder.
 */
package com.alrarix.tools.utils.ui.jface;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolderRenderer;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;

public class TabRenderer extends CTabFolderRenderer {
    /** This is the spacing between text and image in the CTabItem. */
    private static final int TEXT_SPACING = 2;

    /**
     * Grey used for both the separator and the underline; it is released by the folder's dispose
     * listener below rather than by the renderer itself.
     */
    Color lineColor = null;

    public TabRenderer(final CTabFolder parent) {
        super(parent);
        lineColor = new Color(parent.getDisplay(), new RGB(189, 195, 200));
        parent.addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(final DisposeEvent e) {
                lineColor.dispose();
            }
        });
    }

    @Override
    protected Point computeSize(final int part, final int state, final GC gc, final int wHint, final int hHint) {
        // Every part, state and hint gets the same 100 by 76 size, which fixes the tab dimensions
        // whatever the text or image.
        return new Point(100, 56 + 20);
    }

    @Override
    protected void draw(final int part, final int state, final Rectangle bounds, final GC gc) {
        switch (part) {
        case -2:
            // line below the tabs
            gc.setForeground(lineColor);
            gc.drawLine(0, parent.getTabHeight() + 1, bounds.width, parent.getTabHeight() + 1);
            break;
        default:
            // Only part values that index an existing item are painted as tabs; any other part
            // falls through without drawing.
            if (part >= 0 && part < parent.getItemCount()) {
                CTabItem item = parent.getItem(part);
                // draw background
                if ((state & SWT.SELECTED) != 0) {
                    gc.setBackground(parent.getSelectionBackground());
                }
                else {
                    gc.setBackground(gc.getDevice().getSystemColor(SWT.COLOR_WHITE));
                }

                gc.fillRectangle(new Rectangle(bounds.x, 0, bounds.width, bounds.height));
                Point extent = gc.textExtent(item.getText());
                Image image = item.getImage();
                int imageHeight = 0;
                if (image != null && !image.isDisposed()) {
                    Rectangle r = image.getBounds();
                    // The image is drawn only when it fits strictly inside the tab; otherwise
                    // imageHeight stays 0 and the text is centred alone. For a 100x76 tab, a 32x32
                    // image and 16 pixel text, the image lands 34 pixels in from the tab's left
                    // edge and at y 14.
                    if (r.width < bounds.width && r.height < bounds.height) {
                        imageHeight = r.height;
                        int x = bounds.x + bounds.width / 2 - r.width / 2;
                        int y = bounds.height / 2 - (r.height + extent.y) / 2;
                        gc.drawImage(image, x, y);
                    }
                }
                gc.setForeground(lineColor);
                gc.drawLine(bounds.x + bounds.width - 1, 0, bounds.x + bounds.width - 1, bounds.height);
                Font gcFont = gc.getFont();
                gc.setFont(item.getFont() == null ? parent.getFont() : item.getFont());
                gc.setForeground(gc.getDevice().getSystemColor(SWT.COLOR_BLACK));
                int x = bounds.x + bounds.width / 2 - extent.x / 2;
                // The text sits below the image: with the same numbers, y = 38 - 8 + 16 + 2 = 48,
                // two pixels under the image's bottom edge at 46.
                int y = bounds.height / 2 - extent.y / 2 + imageHeight / 2 + TEXT_SPACING;
                gc.drawText(item.getText(), x, y);

                // Restores the GC font so later parts are not painted with this item's font.
                gc.setFont(gcFont);

            }
            break;
        }
    }
}
