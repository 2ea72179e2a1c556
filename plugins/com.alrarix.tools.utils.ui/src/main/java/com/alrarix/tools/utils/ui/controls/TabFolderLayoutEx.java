/*
 * Lays out a composite holding a tab folder and other controls. The folder fills the client area,
 * and every other child is placed over the folder's client area, inset by the margins. Only
 * topControl is visible, and it is raised above the folder. Size is computed from the largest
 * non-folder child plus margins and the folder's trim.
 */
package com.alrarix.tools.utils.ui.controls;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.custom.CTabFolder;

/**
 * layout that places the controls over the tab folder's client area and
 * shows only the top control
 * 
 */

public class TabFolderLayoutEx  extends Layout {

    public int marginWidth = 0;
    public int marginHeight = 0;
    /**
     * The only non-folder child left visible by layout.
     */
    public Control topControl;

    /**
     * Null until set. layout then returns early, and computeSize leaves out the trim.
     */
    private CTabFolder folder;

    public TabFolderLayoutEx() {}

    public TabFolderLayoutEx(CTabFolder folder) {
        setFolder(folder);
    }

    public void setFolder(CTabFolder folder) {
        this.folder = folder;
    }
    public CTabFolder getFolder() {
       return folder;
    }
    /**
     * Example: children of 100x50 and 80x70 with 5-pixel margins and no hints give 110x80, and the
     * folder's trim is then added to that.
     */
    protected Point computeSize(Composite composite, int wHint, int hHint, boolean flushCache) {
        Control[] children = composite.getChildren();

        int maxWidth = 0;
        int maxHeight = 0;
        for (int i = 0; i < children.length; i++) {
            if (children[i] != folder) {
                Point size = children[i].computeSize(wHint, hHint, flushCache);
                maxWidth = Math.max(size.x, maxWidth);
                maxHeight = Math.max(size.y, maxHeight);
            }
        }

        // A given hint replaces the measured child size on that axis.
        int width = (wHint == SWT.DEFAULT) ? maxWidth : wHint;
        int height = (hHint == SWT.DEFAULT) ? maxHeight : hHint;
        if ( folder != null) {
            // computeTrim adds the space the folder needs for its tabs and border around that
            // client size.
            Rectangle rect = folder.computeTrim(0, 0, width + 2 * marginWidth, height + 2 * marginHeight);
            return new Point(rect.width, rect.height);
        }
        return new Point( width + 2 * marginWidth, height + 2 * marginHeight);
    }

    protected void layout(Composite composite, boolean flushCache) {
        if (folder == null) return;
        Control[] children = composite.getChildren();
        // hide all the children except our folder and the top control
        Rectangle rect = composite.getClientArea();
        folder.setBounds(rect);
        // Example: with a folder client area at (2, 20) of 200x100 and margins of 5, each child
        // gets (7, 25) and 190x90.
        Rectangle rectTab = folder.getClientArea();
        rectTab.x += marginWidth;
        rectTab.y += marginHeight;
        rectTab.width -= 2 * marginWidth;
        rectTab.height -= 2 * marginHeight;
        for (int i = 0; i < children.length; i++) {
            if (children[i] == folder) children[i].setVisible(true);
            else {
                children[i].setBounds(rectTab);
                children[i].setVisible(children[i] == topControl);
            }
        }
        // Raising the top control in z-order lets it paint over the folder it overlaps.
        if( topControl != null) topControl.moveAbove(folder); 

    }

    public void setTopControl(Control control) {
        // The previous control is hidden at once unless it was disposed. The new control must not
        // be null.
        if (topControl != null && !topControl.isDisposed())
            topControl.setVisible(false);
        topControl = control;
        topControl.setVisible(true);
        if ( folder != null) {
            // Without a folder, the control is only made visible, and it is raised once a layout
            // runs with a folder set.
            topControl.moveAbove(folder);
        }
    }

}
