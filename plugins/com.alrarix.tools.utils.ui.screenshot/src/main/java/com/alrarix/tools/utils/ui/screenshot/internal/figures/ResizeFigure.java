/*
 * An image figure for one resize handle: it shows the icon for its ResizeHandleType, takes the
 * icon's size, and shows the matching SWT resize cursor while the pointer is over it. It creates
 * both an Image and a Cursor, and dispose() releases them, so its owner must call that when the
 * handle is removed.
 */
package com.alrarix.tools.utils.ui.screenshot.internal.figures;

import com.alrarix.tools.utils.ui.screenshot.internal.ResizeHandleType;
import com.alrarix.tools.utils.ui.screenshot.internal.ScreenshotUIPlugin;

import org.eclipse.draw2d.ImageFigure;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.services.IDisposable;

public class ResizeFigure extends ImageFigure implements IDisposable {

    private Image image;
    
    public final ResizeHandleType type;
    
    public ResizeFigure(ResizeHandleType type) {
        this.type = type;
        // The icon path comes from the lower-cased enum name, so NW loads
        // icons/resize/resize_nw.png.
        image = ScreenshotUIPlugin.getImageDescriptor("$nl$/icons/resize/resize_" + this.type.name().toLowerCase() + ".png").createImage(); //$NON-NLS-1$ //$NON-NLS-2$
        setSize(new Dimension(image));
        setImage(image);
        // Display.getCurrent() is null off the UI thread, so this figure must be built on it.
        setCursor(new Cursor(Display.getCurrent(), getCursorType(type)));
    }

    @Override
    public void dispose() {
        image.dispose();
        // This disposes whatever cursor is set now, so a cursor set later with setCursor replaces
        // the one made here as the thing released.
        getCursor().dispose();
    }
    
    /**
     * Each of the eight compass handles maps to its own SWT sizing cursor, and any other value
     * falls back to CURSOR_SIZEALL.
     */
    private static int getCursorType(ResizeHandleType type) {
        int cursor = SWT.CURSOR_SIZEALL;
        switch (type) {
        case NW:
            cursor = SWT.CURSOR_SIZENW;
            break;
        case N:
            cursor = SWT.CURSOR_SIZEN;
            break;
        case NE:
            cursor = SWT.CURSOR_SIZENE;
            break;
        case E:
            cursor = SWT.CURSOR_SIZEE;
            break;
        case SE:
            cursor = SWT.CURSOR_SIZESE;
            break;
        case S:
            cursor = SWT.CURSOR_SIZES;
            break;
        case SW:
            cursor = SWT.CURSOR_SIZESW;
            break;
        case W:
            cursor = SWT.CURSOR_SIZEW;
            break;
        }
        return cursor;
    }
}
