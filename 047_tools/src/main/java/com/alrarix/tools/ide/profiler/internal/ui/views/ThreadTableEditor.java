/*
 * Paints a thread's share of all profiler samples as a filled bar in a table cell. The editor is
 * tied to one TableItem and reads the thread from the item's data on each repaint, so the bar
 * follows the latest counts. It creates its own fill color and disposes of it along with the
 * editor.
 */
package com.alrarix.tools.ide.profiler.internal.ui.views;

import com.alrarix.tools.ide.profiler.core.IProfilerThreadInfo;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.TableItem;

public class ThreadTableEditor extends APainterTableEditor 
{

    private final Color fill_color; 

    /**
     * @param item table item of the thread whose share of samples is drawn
     */
    public ThreadTableEditor(final TableItem item) {
        super(item, 2);
        // The color is made per editor from the item's display and is owned by this editor;
        // dispose releases it before the base class is disposed.
        fill_color = new Color(item.getDisplay(),200,0,0);
    }

    /** Disposes the fill color along with the editor. */
    public void dispose() {
    	fill_color.dispose();
        super.dispose();
    }

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.profiler.internal.ui.views.APainterTableEditor#paintControl(org.eclipse.swt.events.PaintEvent)
     */
    public void paintControl(final PaintEvent e) {
        final TableItem item = getItem();
        if(item.isDisposed()) return;
        final Rectangle bounds;

        final IProfilerThreadInfo thread = (IProfilerThreadInfo)item.getData();

        float c = thread.getSampleCount(); 
        float t = thread.getProfiler().getSampleCountTotal();
        // The share is cut down to a whole percent, for example 37 of 200 samples gives 18.5,
        // stored as 18.
        final long percent = (long)(((c)/(t))*100.0);

        bounds = getClientArea();
        e.gc.setBackground(item.getBackground());
        e.gc.setForeground(item.getForeground());
        e.gc.fillRectangle(bounds);
        // The bar width scales the cell width by that percent, minus one, for example 200 * 0.18 -
        // 1 = 35; the height loses six pixels and y moves down three, leaving a three-pixel margin
        // above and below.
        bounds.width = (int)(bounds.width*(percent/100.0))-1;
        bounds.height -=6;
        bounds.y += 3;
        // Bars of width 1 or less are not drawn, so a very small share leaves only the cleared
        // background.
        if(bounds.width>1) {
		e.gc.setBackground(fill_color);
		e.gc.fillRectangle(bounds);
            
		e.gc.drawRectangle(bounds);
	}
    }
}
