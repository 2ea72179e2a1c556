package com.alrarix.tools.ide.profiler.internal.ui.views;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.TableItem;

/**
 * This is the base class for a TableEditor. It creates a Canvas added to 
 * the table editor, listens to paint events. It needs redefine the method
 * paintControl(PaintEvent). 
 *
 */
public abstract class APainterTableEditor extends TableEditor implements PaintListener
{
    private final Canvas canvas;
    private final TableItem item;  
    /**
     * Create an table editor on an item.
     * @param item - the item belongs to..
     * @param columNum - the sub-item (column number) belongs to.
     */
    public APainterTableEditor(TableItem item, int columNum)
    {
        // The canvas is parented to the table rather than the item, because a TableEditor can only
        // place controls that are children of its table.
        super (item.getParent());
        this.item = item;
        // The canvas fills the whole cell width, left-aligned.
        horizontalAlignment = SWT.LEFT;
        grabHorizontal = true;
        canvas = new Canvas(item.getParent(),0);
        canvas.addPaintListener(this);
        setEditor(canvas,item,columNum);
    }
    /**
     * Disposes the canvas first, so the painted control goes away together with the editor.
     */
    public void dispose() {
        canvas.dispose();
        super.dispose();
    }
    protected Rectangle getClientArea() 
    {
        // Re-binding to the item lays the canvas out to the cell's current bounds before its
        // client area is read.
        setItem(item);
        return canvas.getClientArea();
    }
    abstract public void paintControl(PaintEvent e);
}
