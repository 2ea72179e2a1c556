package com.alrarix.tools.utils.ui.screenshot;

import org.eclipse.swt.widgets.Shell;

/**
 * A frameless window whose outline marks the screen area to capture. Listeners are told of shell
 * activation, closing and deactivation, and receive each captured image.
 */
public interface IScreenshotWindow {
    /**
     * Opens the window.
     */
    public void open();

    /**
     * Opens the window as a child of the given shell.
     * 
     * @param parent
     *            The parent shell.
     */
    public void open(Shell parent);

    /**
     * Closes the window.
     */
    public void close();

    /**
     * Sets the value indicating if the window should close or not once a
     * screen shot has been taken.
     * 
     * @param close
     *            true to close window, false for keeping the window open.
     */
    public void setCloseOnCapture(boolean close);

    /**
     * Does nothing if the window has not been opened.
     */
    public void setVisible(boolean b);

    public boolean isVisible();

    /**
     * Adds a screen shot listener.
     */
    public void addScreenshotListener(IScreenshotListener listener);

    /**
     * Removes a screen shot listener.
     */
    public void removeScreenshotListener(IScreenshotListener listener);
}
