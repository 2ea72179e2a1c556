package com.alrarix.tools.ide.systembuilder.internal.ui.util;

import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * Some mini-utilities for general SWT and UI.
 */
public class DisplayUtil {

    /**
     * Not instantiable by clients.
     */
    private DisplayUtil() {
        super();
    }

    /**
     * Get the active shell.
     * 
     * @return the active shell, or <code>null</code> if none can be found
     */
    public static Shell getActiveShell() {
        // the active workbench window may be null, so fall back to
        // the current display's active shell in that case
        IWorkbenchWindow wBW = UIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
        // Prefers the active workbench window's shell; with no window and no display on this
        // thread the result is null.
        return wBW != null ? wBW.getShell() : (Display.getCurrent() != null ? Display.getCurrent().getActiveShell()
                                                                           : null);
    }

    /**
     * Execute a unit of work on the currently active thread or at its earliest opportunity.
     * 
     * @param run unit of work to run
     * 
     * @see Display#getCurrent()
     */
    public static void run(Runnable run) {
        // A display is current only on a UI thread: there the work runs at once, otherwise it is
        // queued and this method returns before it runs.
        if(Display.getCurrent() != null) {
            run.run();
        } else {
            Display.getDefault().asyncExec(run);
        }
    }

    /**
     * Execute a unit of work on the currently active thread or at its earliest opportunity.
     * 
     * @param run unit of work to run
     * @param context the display context of which thread to run on
     * 
     * @see Display#getCurrent()
     */
    public static void run(Widget context, Runnable run) {
        // The context must be non-null. The work runs synchronously only when the caller is
        // already on the widget's own display thread.
        if(context.getDisplay() == Display.getCurrent()) {
            // run on this thread
            run.run();
        } else {
            // run later on context's thread
            context.getDisplay().asyncExec(run);
        }
    }

}
