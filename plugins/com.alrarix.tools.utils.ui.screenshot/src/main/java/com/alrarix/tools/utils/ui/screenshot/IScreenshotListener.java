package com.alrarix.tools.utils.ui.screenshot;

import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;

/**
 * This interface mirrors the SWT ShellListener callbacks of the screenshot
 * window and adds a callback notifying clients that a screenshot was captured.
 * 
 */
public interface IScreenshotListener {

    /**
     * The shell was activated.
     */
    public void shellActivated(ShellEvent event);

    /**
     * The shell was closed.
     */
    public void shellClosed(ShellEvent event);

    /**
     * The shell was deactivated.
     */
    public void shellDeactivated(ShellEvent event);

    /**
     * A screenshot has been captured.
     */
    public void screenshotCaptured(Image image);
}
