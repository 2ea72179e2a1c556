/*
 * Holds the state of one character position in the terminal frame buffer: the character, a
 * selected flag, and foreground and background colors. The colors are display system colors and
 * default to white on black. clear blanks the character and selection but keeps the colors.
 */
package com.alrarix.tools.ide.console.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * A container for all the information of a single terminal cell.
 */
public class TerminalCell {
    
    /**
     * Starts as a space so that a new cell draws as blank.
     */
    public char character = ' ';
    public boolean selected = false;
    private Color foreground = Display.getDefault().getSystemColor(
            SWT.COLOR_WHITE);
    private Color background = Display.getDefault().getSystemColor(
            SWT.COLOR_BLACK);

    /**
     * Create a new Terminal Cell
     */
    public TerminalCell() {
    }
    
    public Color getForeground() {
        return foreground;
    }

    public Color getBackground() {
        return background;
    }

    /**
     * Takes an SWT system color constant such as SWT.COLOR_RED. System colors belong to the
     * display, so this cell never disposes them.
     */
    public void setForeground(int color) {
        foreground = Display.getDefault().getSystemColor(color);
    }

    public void setBackground(int color) {
        background = Display.getDefault().getSystemColor(color);
    }    
    
    /** 
     * Clear this cell
     */
    public void clear() {
        character = ' ';
        selected = false;
    }
}
